/*
 * Binds saved difficult-sentence items into rows showing the added date, title and sentence, and
 * forwards taps to a listener. A row tap goes to onRowClicked. A long press on the row and a tap
 * on the delete button both go to onRowLongClicked with the same position. The delete button's
 * visibility follows the deleteButtonEnabled flag of the hosting
 * DifficultSentencesHistoryActivity, read at bind time, so a change to the flag shows only after
 * rows are rebound.
 */
package com.talneza.evdtenmineng.adapter;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.activity.DifficultSentencesHistoryActivity;
import com.talneza.evdtenmineng.custom.DateHelper;
import com.talneza.evdtenmineng.model.DifficultSentencesItem;

import java.util.List;

public class DifficultSentencesHistoryAdapter extends RecyclerView.Adapter<DifficultSentencesHistoryAdapter.MyViewHolder> {

    private String tag = DifficultSentencesHistoryAdapter.class.getSimpleName();
    private List<DifficultSentencesItem> difficultSentencesItemList;
    private DifficultSentencesHistoryAdapterListener listener;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        private TextView sentenceTextView;
        private TextView addedDateTextView;
        private TextView titleTextView;
        private RelativeLayout container;
        private ImageButton deleteButton;

        public MyViewHolder(View view) {
            super(view);
            sentenceTextView = view.findViewById(R.id.ds_list_sentence_textview);
            container = view.findViewById(R.id.ds_list_container);
            addedDateTextView = view.findViewById(R.id.ds_list_added_date);
            titleTextView = view.findViewById(R.id.ds_list_title);
            deleteButton = view.findViewById(R.id.ds_list_delete_button);
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }


    public DifficultSentencesHistoryAdapter(Context context, List<DifficultSentencesItem> difficultSentencesItemList,
                                            DifficultSentencesHistoryAdapterListener listener) {
        this.mContext = context;
        this.difficultSentencesItemList= difficultSentencesItemList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.difficult_sentences_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position indexes the list as it was handed in, so changes to that list must be followed
        // by a notify call.
        DifficultSentencesItem item = difficultSentencesItemList.get(position);

        // The stored added date is turned into display text by DateHelper.
        holder.addedDateTextView.setText(DateHelper.getDateString(item.getAdded_date()));
        holder.titleTextView.setText(item.getTitle());
        holder.sentenceTextView.setText(item.getSentence());
        // The cast requires the adapter to be built with DifficultSentencesHistoryActivity as its
        // context; any other context throws ClassCastException here.
        holder.deleteButton.setVisibility(((DifficultSentencesHistoryActivity)mContext).deleteButtonEnabled ? View.VISIBLE : View.INVISIBLE);

        applyClickEvents(holder, position);

    }

    /**
     * Listeners are replaced on every bind, so a recycled holder reports the position it was last
     * bound to. That position is captured at bind time and stays fixed until the row is bound
     * again.
     */
    private void applyClickEvents(MyViewHolder holder, final int position) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRowClicked(position);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRowLongClicked(position);
                // Returning true consumes the long press so the container's click listener does
                // not also fire.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes through the same callback as a long press, so the listener cannot
                // tell the two apart.
                listener.onRowLongClicked(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return difficultSentencesItemList.size();
    }

    /**
     * Implemented by the screen that owns the list; every position it receives is the position
     * captured at bind time.
     */
    public interface DifficultSentencesHistoryAdapterListener {
        void onRowClicked(int position);
        void onRowLongClicked(int position);
    }
}
