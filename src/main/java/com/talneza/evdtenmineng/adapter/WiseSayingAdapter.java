/*
 * Lists wise sayings, each a single string in which the words before the first newline become
 * tappable spans and the text after it is shown plain. A word tap sends that word to
 * WiseSayingAdapterListener, and the share button sends the row's bind-time position. The
 * constructor keeps the list of strings and the listener by reference.
 */
package com.talneza.evdtenmineng.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneza.evdtenmineng.R;

import java.util.List;

public class WiseSayingAdapter extends RecyclerView.Adapter<WiseSayingAdapter.MyViewHolder> {
    private String tag = "WiseSayingAdapter";

    private Context mContext;
    private List<String> wiseSayingList;
    private WiseSayingAdapterListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        private TextView wiseSayingTextView;
        private RelativeLayout wiseSayingContainer;
        private ImageButton wiseSayingShareButton;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            wiseSayingTextView = itemView.findViewById(R.id.wise_saying_list_textview);

            wiseSayingTextView.setMovementMethod(LinkMovementMethod.getInstance());
            wiseSayingContainer = itemView.findViewById(R.id.wise_saying_container);
            wiseSayingShareButton = itemView.findViewById(R.id.wise_saying_list_share_button);

        }

        /**
         * Plays the standard long-press haptic feedback and returns true to mark the press as
         * handled.
         */
        @Override
        public boolean onLongClick(View v) {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }
    /**
     * Word-link span: yellow text from colorYellow, with no super call, so there is no default
     * underline. Each bound word overrides the empty onClick.
     */
    class MyClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.colorYellow));
        }

        @Override
        public void onClick(View widget) {

        }
    }

    public WiseSayingAdapter(Context mContext, List<String> wiseSayingList, WiseSayingAdapterListener listener) {
        this.mContext = mContext;
        this.wiseSayingList = wiseSayingList;

        this.listener = listener;
    }

    @Override
    public WiseSayingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wise_saying_list_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WiseSayingAdapter.MyViewHolder holder, final int position) {
        // Every entry must contain '\n'. Without one, indexOf returns -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        final String str = wiseSayingList.get(position);
        // only the first line gets clickable words
        String eng = str.substring(0, str.indexOf('\n'));

        // The spans are set on the full string but their offsets come only from the first line.
        // For "Be kind\n..." they cover 0-2 and 3-7, and nothing after the newline is linked.
        SpannableString spString = new SpannableString(str);
        // Each word moves the start by its length plus one space, which keeps later offsets
        // aligned with the first line.
        int startIndexOfLink = 0;
        String [] words = eng.split(" ");
        for (int s=0; s<words.length; s++) {
            final int endIndexOfLink = startIndexOfLink + words[s].length();
            final String finalWord = words[s];

            spString.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onWordClicked(finalWord);
                }
            }, startIndexOfLink, endIndexOfLink, 0);
            startIndexOfLink = startIndexOfLink + words[s].length() + 1;

        }

        // SPANNABLE keeps the spans attached to the text so LinkMovementMethod can dispatch taps
        // to them.
        holder.wiseSayingTextView.setText(spString, TextView.BufferType.SPANNABLE);

        holder.wiseSayingShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWiseSayingShareButtonClickied(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return wiseSayingList.size();
    }

    /**
     * Callbacks come from the row click handlers. Share calls receive the position captured at
     * bind time.
     */
    public interface WiseSayingAdapterListener {
        void onWordClicked(String word);
        void onWiseSayingShareButtonClickied(int position);
    }

}
