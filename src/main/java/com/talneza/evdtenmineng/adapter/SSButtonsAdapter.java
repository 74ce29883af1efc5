/*
 * Shows a list of words as tappable text buttons and reports taps and long presses to a listener.
 * A tap passes both the bound position and the holder. A long press reports only the position and
 * plays long-press haptic feedback. Long presses are wired twice: the whole item view uses the
 * holder's current adapter position, and the text view uses the position captured at bind time.
 */
package com.talneza.evdtenmineng.adapter;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneza.evdtenmineng.R;

import java.util.List;

public class SSButtonsAdapter extends RecyclerView.Adapter<SSButtonsAdapter.MyViewHolder> {

    private List<String> words;

    private SSButtonsAdapterListener listener;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView txtView;
        public MyViewHolder(View view) {
            super(view);
            txtView = view.findViewById(R.id.video_ss_button_txtView);
            // Covers long presses on the item area outside the text view; getAdapterPosition
            // returns NO_POSITION (-1) for an item that was just removed.
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }


    public SSButtonsAdapter(Context context, List<String> words, SSButtonsAdapterListener listener) {
        this.mContext = context;
        this.words = words;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_video_ss_button_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String w = words.get(position);
        holder.txtView.setText(w);
        // Visibility is reset on every bind, so a recycled holder always shows its word.
        holder.txtView.setVisibility(View.VISIBLE);

        applyClickEvents(holder, position);

    }

    private void applyClickEvents(final MyViewHolder holder, final int position) {
        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the holder lets the listener change this row's views directly.
                listener.onRowClicked(position, holder);
            }
        });

        // A long press on the text view reaches this listener before the item view's, so presses
        // on the text report the bound position.
        holder.txtView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRowLongClicked(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    /**
     * Implemented by the screen showing the words; each position refers to the words list passed
     * to the constructor.
     */
    public interface SSButtonsAdapterListener {
        void onRowClicked(int position, SSButtonsAdapter.MyViewHolder holder);
        void onRowLongClicked(int position);
    }
}
