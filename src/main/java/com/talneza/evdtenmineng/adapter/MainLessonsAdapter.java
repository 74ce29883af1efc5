/*
 * Binds lesson entries into cards that are either a new lesson or a review, choosing the label,
 * visible controls and click handlers from each item's StudyMode. New lessons show level, category
 * and a close button, plus a pass button routed to MainActivity when the item raises a horror
 * alert. Reviews hide all of these and label the card by review type. Each card's image is loaded
 * with Glide from a URL built from the item's YouTube id. Row taps and close taps go to the
 * LectureAdapterListener, while the pass button calls MainActivity directly with the id stored in
 * the holder at bind time.
 */
package com.talneza.evdtenmineng.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.activity.MainActivity;
import com.talneza.evdtenmineng.activity.VideoActivity;
import com.talneza.evdtenmineng.model.MainLessonsItem;

import java.util.List;

public class MainLessonsAdapter extends RecyclerView.Adapter<MainLessonsAdapter.MyViewHolder> {
    private Context mContext;
    private List<MainLessonsItem> mainLessonsItems;


    private LectureAdapterListener listener;
    /**
     * RESOURCE keeps the decoded, transformed image on disk rather than the original download; one
     * options object serves every bind.
     */
    private RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    public class MyViewHolder extends RecyclerView.ViewHolder {
        String tag = MyViewHolder.class.getSimpleName();
        private TextView newReview;
        private TextView title;
        private TextView studyDate;
        private RelativeLayout lectureContainer;
        private ImageView mainImage;
        private Button horrorPassBtn;
        private ImageButton closeBtn;
        private TextView level;
        private TextView category;
        /**
         * Set on every bind so listeners created once per holder act on the currently bound item.
         */
        private String dbKey;
        private String youtubeId;

        private MyViewHolder(View view) {
            super(view);
            newReview = view.findViewById(R.id.main_lecture_list_new_review);
            title = view.findViewById(R.id.main_lecture_list_title);
            studyDate = view.findViewById(R.id.main_lecture_list_study_date);
            mainImage = view.findViewById(R.id.main_lecture_list_image);
            lectureContainer = view.findViewById(R.id.main_lecture_container);
            horrorPassBtn = view.findViewById(R.id.main_lecture_list_horror_pass_button);
            closeBtn = view.findViewById(R.id.main_lecture_list_close_button);
            level = view.findViewById(R.id.main_lecture_list_new_level);
            category = view.findViewById(R.id.main_lecture_list_new_category);

            final Animation animation = new AlphaAnimation(0.3f, 1.0f); // Fade in from partly transparent to fully visible
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000); // animation duration in milliseconds

            // Each holder builds its own animation set once, and every touch on the image replays
            // it.
            AnimationSet animGroup = new AnimationSet(false);
            animGroup.addAnimation(animation);

            mainImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    view.startAnimation(animGroup);
                    // Returning false leaves the touch unconsumed, so the event still reaches
                    // other handlers on the image.
                    return false;
                }
            });

            horrorPassBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pass button works only when the adapter's context is MainActivity;
                    // otherwise its taps do nothing.
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).clickedHorrorPassBtn(youtubeId);
                    }
                }
            });
        }
    }

    public MainLessonsAdapter(Context context, List<MainLessonsItem> mainLessonsItems, LectureAdapterListener listener) {
        this.mContext = context;
        this.mainLessonsItems = mainLessonsItems;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_lecture_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        MainLessonsItem item = mainLessonsItems.get(position);
        holder.dbKey = item.getDb_key();
        holder.youtubeId = item.getYoutube_id();

        // Stays null for review types other than 0, 1, 2 and 100, which leaves the label empty.
        String newReviewTxt = null;
        VideoActivity.StudyMode studyMode = item.getStudyMode();

        if(studyMode == VideoActivity.StudyMode.NEW_LESSON) {
            holder.closeBtn.setVisibility(View.VISIBLE);
            holder.level.setVisibility(View.VISIBLE);
            holder.category.setVisibility(View.VISIBLE);
            SharedPreferences sp = mContext.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);
            // The label uses the current day count from preferences (default 1), not a value
            // stored in the item, so every new-lesson row shows the same number.
            int curTrackingDate = sp.getInt("cntDays", 1);
            newReviewTxt = "신규: 레슨 " + curTrackingDate;
            boolean isHorrorAlert = item.isHorror_alert();
            // The pass button appears only for items flagged with a horror alert and is hidden
            // otherwise, because a recycled holder may still show it.
            if(isHorrorAlert) {
                holder.horrorPassBtn.setVisibility(View.VISIBLE);
            } else {
                holder.horrorPassBtn.setVisibility(View.INVISIBLE);
            }

            holder.level.setText(item.getLevel());
            String categoryStr = item.getCategory();
            // Puts a space after each comma in the category list: "a,b" becomes "a, b".
            if (categoryStr.contains(","))
                categoryStr = categoryStr.replace(",", ", ");

            holder.category.setText(categoryStr);


        } else {
            // Every new-lesson control is hidden here because a recycled holder may have last
            // shown a new lesson.
            holder.closeBtn.setVisibility(View.INVISIBLE);
            holder.level.setVisibility(View.INVISIBLE);
            holder.category.setVisibility(View.INVISIBLE);
            holder.horrorPassBtn.setVisibility(View.INVISIBLE);
            int reviewType = item.getReviewType();
            if(reviewType == 0) {
                newReviewTxt = "복습: 단기기억";
            } else if(reviewType == 1) {
                newReviewTxt = "복습: 장기기억1";
            } else if(reviewType == 2) {
                newReviewTxt = "복습: 장기기억2";
            } else if(reviewType == 100) {
                newReviewTxt = "복습 레슨 예시";
            }

        }


        holder.newReview.setText(newReviewTxt);

        // The study date is hidden on every row, whatever the mode.
        holder.studyDate.setVisibility(View.INVISIBLE);

        holder.title.setText(item.getTitle());
        // The image URL is formed by inserting the item's YouTube id into a fixed JPEG path.
        Glide.with(mContext)
                .load(String.format("https://cdn.example/images/main/%s.jpg", item.getYoutube_id()))
                .apply(requestOptions)
                .into(holder.mainImage);


        applyClickEvents(holder, position, item.getStudyMode(), item.getYoutube_id());
    }

    private void applyClickEvents(MyViewHolder holder, final int position, VideoActivity.StudyMode studyMode, String youtubeId) {
        holder.lectureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRowClicked(position);
            }
        });

        // The close listener is set only for new lessons and is not cleared for reviews, where the
        // button is invisible anyway.
        if(studyMode == VideoActivity.StudyMode.NEW_LESSON)
            holder.closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // youtubeId is the value captured when the row was bound.
                    listener.onMainItemCloseBtnClicked(youtubeId);
                }
            });
    }


    @Override
    public int getItemCount() {
        return mainLessonsItems.size();
    }

    /**
     * Implemented by the screen hosting the list; onRowClicked receives the position captured at
     * bind time.
     */
    public interface LectureAdapterListener {
        void onRowClicked(int position);
        void onMainItemCloseBtnClicked(String youtubeId);
    }
}
