/*
 * Binds SearchedWordsItem records to rows that show a formatted study date, a title and a line of
 * searched words, with each space-separated word turned into a tappable span. Word taps go to
 * SearchedWordsHistoryAdapterListener as the word string, and edit-button taps go as the row
 * position. The constructor keeps the caller's list and listener by reference, so the caller owns
 * the list and must notify the adapter after changing it.
 */
package com.talneza.evdtenmineng.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.custom.DateHelper;
import com.talneza.evdtenmineng.model.SearchedWordsItem;

import java.util.List;

public class SearchedWordsHistoryAdapter extends RecyclerView.Adapter<SearchedWordsHistoryAdapter.MyViewHolder> {

    private String tag = "SearchedWordsHistoryAdapter";

    private Context mContext;
    private List<SearchedWordsItem> searchedWordsItemList;
    private SearchedWordsHistoryAdapterListener listener;
    private RequestOptions requestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        /**
         * Row views are looked up once when a row is inflated, so binding can reuse them without
         * calling findViewById again.
         */
        private TextView wordsTextView;
        private RelativeLayout container;
        private TextView studyDateTextView;
        private TextView titleTextView;
        private Button wordsEditButton;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            wordsTextView = itemView.findViewById(R.id.sw_list_textview);
            container = itemView.findViewById(R.id.sw_list_container);
            studyDateTextView = itemView.findViewById(R.id.sw_list_study_date);
            // LinkMovementMethod routes taps on the text to the ClickableSpans set in
            // onBindViewHolder; without it the spans would be drawn but could never be clicked.
            wordsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            titleTextView = itemView.findViewById(R.id.sw_list_title);
            wordsEditButton = itemView.findViewById(R.id.sw_list_edit_btn);



        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public SearchedWordsHistoryAdapter(Context mContext, List<SearchedWordsItem> searchedWordsItemList, SearchedWordsHistoryAdapterListener listener) {
        this.mContext = mContext;
        this.searchedWordsItemList = searchedWordsItemList;

        this.listener = listener;
    }
    /**
     * Base span for the word links. updateDrawState sets the colour to colorYellow and does not
     * call super, so the default link colour and underline are not applied.
     */
    class MyClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.colorYellow));
        }

        /**
         * Left empty on purpose: each span created in onBindViewHolder overrides it to report its
         * own word.
         */
        @Override
        public void onClick(View widget) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.searched_words_list_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final SearchedWordsItem searchedWordsItem = searchedWordsItemList.get(position);
        final String str = searchedWordsItem.getSearched_words();
        holder.studyDateTextView.setText(DateHelper.getDateString(searchedWordsItem.getStudy_date()));
        holder.titleTextView.setText(searchedWordsItem.getTitle());

        // make each space-separated word a clickable span
        SpannableString spString = new SpannableString(str);
        // startIndexOfLink is where the current word starts in str, and each pass adds the word
        // length plus one for the space. For "run fast now" the spans cover 0-3, 4-8 and 9-12. Two
        // spaces in a row give an empty word that moves the index by one, so later offsets still
        // match the text.
        int startIndexOfLink = 0;
        String [] words = str.split(" ");
        for (int s=0; s<words.length; s++) {
            final int endIndexOfLink = startIndexOfLink + words[s].length();
            // Copied into a final local so that each anonymous span captures its own word.
            final String finalWord = words[s];

            spString.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onWordClicked(finalWord);
                }
            }, startIndexOfLink, endIndexOfLink, 0);
            startIndexOfLink = startIndexOfLink + words[s].length() + 1;

        }

        holder.wordsEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the position captured when this row was bound.
                listener.onEditBtnClicked(position);
            }
        });




        // BufferType.SPANNABLE keeps the text as a Spannable, so the clickable spans stay attached
        // for LinkMovementMethod to find.
        holder.wordsTextView.setText(spString, TextView.BufferType.SPANNABLE);


    }



    @Override
    public int getItemCount() {
        return searchedWordsItemList.size();
    }


    /**
     * Implemented by the owner of the list. Both callbacks are called from click handlers on the
     * UI thread.
     */
    public interface SearchedWordsHistoryAdapterListener {
        void onWordClicked(String word);
        void onEditBtnClicked(int position);
    }
}
