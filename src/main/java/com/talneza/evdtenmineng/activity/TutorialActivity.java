/*
 * Shows a swipeable tutorial of four images with a row of dot indicators, then starts MainActivity
 * and passes its result back to whoever started the tutorial. onCreate builds the pager and one
 * dot per adapter page, and the activity listens for page changes so it can move the highlighted
 * dot. Reaching the last page reveals the next button after half a second. Pressing next starts
 * MainActivity for a result and, half a second later, removes the pager's views. onActivityResult
 * then either finishes with RESULT_OK or recreates the activity.
 */
package com.talneza.evdtenmineng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;

public class TutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String tag = TutorialActivity.class.getSimpleName();
    private ViewPager viewPager;
    private LinearLayout pager_indicator;
    /**
     * Equals the adapter's page count; it is set once in onCreate and bounds the loop in
     * onPageSelected.
     */
    private int dotsCount;
    private ImageView[] dots;
    private ImageButton nextButton;
    /**
     * Request code passed when starting MainActivity; onActivityResult does not compare against
     * it.
     */
    private final int REQUEST_ACT = 9001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        nextButton = findViewById(R.id.tutorial_btn_next);
        viewPager = findViewById(R.id.tutorial_view_pager);

        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        pager_indicator = findViewById(R.id.tutorial_viewPagerCountDots);
        // Read from the adapter so the dot count matches the page count; adding an image to
        // mImages adds a dot.
        dotsCount = adapter.getCount();
        dots = new ImageView[dotsCount];


        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.tutorial_nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // setMargins takes raw pixels, not dp, so the 4-pixel gap on each side looks smaller
            // on denser screens.
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        // Page 0 is shown first without onPageSelected being called for it, so its dot is
        // highlighted here by hand; this needs at least one page.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.tutorial_selecteditem_dot));

        nextButton.setOnClickListener(clickNextButton);


        App.makeStatusNavigationBarBlack(this);
    }

    View.OnClickListener clickNextButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent mainIntent = new Intent(TutorialActivity.this, MainActivity.class);
            // Starts MainActivity for a result instead of finishing, so onActivityResult decides
            // whether the tutorial closes.
            TutorialActivity.this.startActivityForResult(mainIntent, REQUEST_ACT);

            final Handler handler = new Handler();
            // After 500 ms the pager's children and every view in its parent are removed, and the
            // field is cleared.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        viewPager.removeAllViews();
                        ((ViewGroup) viewPager.getParent()).removeAllViews();
                        viewPager = null;
                    }
                    catch (Exception e) {
                        // Exceptions during the teardown are only printed, so a second press that
                        // finds viewPager already null does not crash.
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            // The caller receives RESULT_OK with this activity's own launching intent; other
            // result codes leave the tutorial open, built again since its pager was removed.
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            recreate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset, then the selected one is highlighted, so exactly one dot is
        // highlighted after each page change.
        for (int j = 0; j < dotsCount; j++) {
            dots[j].setImageDrawable(getResources().getDrawable(R.drawable.tutorial_nonselecteditem_dot));
        }

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.tutorial_selecteditem_dot));
        // position is zero-based, so with four pages this fires at position 3. The button appears
        // 500 ms later, and no code here hides it again if the user swipes back.
        if (position + 1 == dotsCount) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Drawable ids for the tutorial pages in display order; the array's length sets both the
         * page count and the dot count.
         */
        private int[] mImages = new int[] {
                R.mipmap.new1,
                R.mipmap.new2,
                R.mipmap.new3,
                R.mipmap.new4
        };

        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = TutorialActivity.this;
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(mImages[position]);
            // Added at child index 0 and returned as the key that isViewFromObject compares
            // against.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            // The drawable is cleared before removal so the view drops its reference to the page
            // image.
            imageView.setImageDrawable(null);
            container.removeView(imageView);
        }

    }
}
