/*
 * Shows study history rows, each with a title, a formatted study date and a remote image whose
 * address is built from the item's video id and loaded with Glide. Taps on the row container and
 * on the script button are passed to StudyHistoryAdapterListener with the position captured at
 * bind time. Touching the image plays a short fade-in but does not consume the touch, and long
 * presses on the row root are absorbed. The constructor stores the caller's list and listener
 * directly.
 */
package com.talneza.evdtenmineng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.custom.DateHelper;
import com.talneza.evdtenmineng.model.StudyHistoryItem;

import java.util.List;

public class StudyHistoryAdapter extends RecyclerView.Adapter<StudyHistoryAdapter.MyViewHolder> {

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_history_list_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StudyHistoryAdapter.MyViewHolder holder, int position) {
        StudyHistoryItem studyHistoryItem = studyHistoryList.get(position);
        holder.title.setText(studyHistoryItem.getTitle());
        holder.studyDate.setText(DateHelper.getDateString(studyHistoryItem.getStudy_date()));
        // Glide is bound to the adapter's context, and requestOptions writes only the decoded
        // resource to the disk cache, not the original download.
        Glide.with(mContext)
                .load("https://images-cdn.example/images/main/" + studyHistoryItem.getYoutube_video_id() + ".jpg")
                .apply(requestOptions)
                .into(holder.mainImage);
        applyClickEvents(holder, position);


    }

    /**
     * Each bind sets new listeners that replace the ones left on a recycled holder, so a tap
     * reports the position of the item bound most recently.
     */
    private void applyClickEvents(MyViewHolder holder, final int position) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRowClicked(position);
            }
        });

        holder.script.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScriptBtnClicked(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return studyHistoryList.size();
    }

    /**
     * Keeps the row's views and registers itself as the long-click listener on the row root.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        private TextView title;
        private TextView studyDate;
        private ImageView mainImage;
        private Button script;
        private RelativeLayout container;

        private MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.sh_list_title);
            studyDate = view.findViewById(R.id.sh_list_study_date);
            mainImage = view.findViewById(R.id.sh_list_image);
            script = view.findViewById(R.id.sh_list_script_button);
            container = view.findViewById(R.id.sh_container);
            // Because onLongClick returns true, a long press on the root counts as handled.
            view.setOnLongClickListener(this);

            // Runs for every touch event the image receives, so each down, move or up event
            // restarts the animation. Alpha goes from 0.3 to 1.0 over 1000 ms and slows toward the
            // end.
            mainImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Animation alpha = new AlphaAnimation(0.3f, 1.0f);
                    alpha.setInterpolator(new DecelerateInterpolator());
                    alpha.setDuration(1000);

                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(alpha);


                    v.startAnimation(animationSet);

                    // Returning false leaves the event unconsumed, so the image's normal touch and
                    // click handling still runs.
                    return false;
                }
            });
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    private Context mContext;
    private List<StudyHistoryItem> studyHistoryList;
    private StudyHistoryAdapterListener listener;
    private RequestOptions requestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    public StudyHistoryAdapter(Context context, List<StudyHistoryItem> studyHistoryList, StudyHistoryAdapterListener listener) {
        this.mContext = context;
        this.studyHistoryList = studyHistoryList;
        this.listener = listener;
    }

    /**
     * Implemented by the screen that owns the list. Positions refer to the list passed to the
     * constructor.
     */
    public interface StudyHistoryAdapterListener {
        void onRowClicked(int position);
        void onScriptBtnClicked(int position);
    }
}
