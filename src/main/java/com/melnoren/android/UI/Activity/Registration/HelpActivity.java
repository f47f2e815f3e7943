/*
 * Shows a four-page image tutorial before sign-up, with driver or passenger images and title
 * chosen by the registration info's type. A ViewPager holds one ImageView per page, and a row of
 * four indicator views marks the current page, refreshed on each page change. The next button
 * moves one page forward; on the last page it tracks a tutorial_end event in Mixpanel and opens
 * SignUpBaseActivity. The skip button opens that screen from any page and is hidden on the last
 * page, where the next button shows the sign-up text.
 */
package com.melnoren.android.UI.Activity.Registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.melnoren.android.UI.Model.RegistrationActivity;

public class HelpActivity extends RegistrationActivity {

    private static final String LOG_TAG = "HelpActivity";
    /**
     * Must equal both the indicator count and images.length, because both index the same pager
     * positions.
     */
    final int PAGES_COUNT = 4;
    Button buttonNext;
    Button skipButton;
    ViewPager viewPager;
    View[] indicators;
    private int[] images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        buttonNext = (Button) findViewById(R.id.button_next);
        skipButton = (Button) findViewById(R.id.skipButton);

        buttonNext.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // Must run before initializeImageSlider, because the adapter's getCount reads images.
        initialDriverOrPassengerImages();
        initializeImageSlider();
        initializePageIndicator();

        // Needs both the indicators and the pager set up above; the pager starts on page 0, so the
        // first indicator is selected.
        updateIndicator();
    }

    private void initializeImageSlider() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                // Reads the pager's current item rather than position; with four images the last
                // page is index 3.
                if (viewPager.getCurrentItem() == images.length - 1) {
                    skipButton.setVisibility(View.INVISIBLE);
                    buttonNext.setText(R.string.cpa_sign_up_button_text);
                    // The selected state is cleared again on every other page.
                    buttonNext.setSelected(true);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    buttonNext.setText(R.string.cpa_next_button_text);
                    buttonNext.setSelected(false);
                }
                updateIndicator();
            }
        });
    }

    void updateIndicator() {
        // Clears every indicator before selecting the current one, so exactly one is selected.
        for (int i = 0; i < PAGES_COUNT; i++) {
            indicators[i].setSelected(false);
        }
        indicators[viewPager.getCurrentItem()].setSelected(true);
    }

    private void initializePageIndicator() {
        // Indexed by pager position, so shape1 to shape4 must follow the page order.
        indicators = new View[PAGES_COUNT];

        indicators[0] = findViewById(R.id.shape1);
        indicators[1] = findViewById(R.id.shape2);
        indicators[2] = findViewById(R.id.shape3);
        indicators[3] = findViewById(R.id.shape4);
    }

    private void initialDriverOrPassengerImages() {
        // Only types 0 and 1 set images and the title.
        switch (getInfo().getType()) {
            case 0: { // driver
                setTitle(R.string.cpa_sign_up_as_driver_title_text);
                images = new int[]{R.drawable.driver_1, R.drawable.driver_2, R.drawable.driver_3, R.drawable.driver_4};
                break;
            }
            case 1: { // passenger
                setTitle(R.string.cpa_sign_up_as_passenger_title_text);
                images = new int[]{R.drawable.passenger_1, R.drawable.passenger_2, R.drawable.passenger_3, R.drawable.passenger_4};
                break;
            }
        }
    }

    @Override
    protected void processEmptyUserInfo() {

    }

    @Override
    public void onClick(View v) {
        // The base class handles each click before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.skipButton: {
                // Skipping does not track the tutorial_end event.
                Intent intent = new Intent(this, SignUpBaseActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.button_next: {
                // On page 3, the last of four, this ends the tutorial; on any other page it
                // scrolls one page forward with animation.
                if (viewPager.getCurrentItem() == PAGES_COUNT - 1) {
                    MixpanelHelper.trackEvent("tutorial_end");

                    Intent intent = new Intent(this, SignUpBaseActivity.class);
                    startActivity(intent);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }

            }
            break;
        }

    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Follows images, so the page count is whatever the selected type set.
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own ImageView, so a view matches only itself.
            return view instanceof ImageView && view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each instantiation and removed in destroyItem, so page views
            // are not reused.
            final ImageView imageView = new ImageView(getApplicationContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(images[position]);

            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }

    }

}
