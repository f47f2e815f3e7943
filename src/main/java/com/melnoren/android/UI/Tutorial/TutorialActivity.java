/*
 * Shows a sequence of tutorial images one page at a time, with next and back buttons and a close
 * icon. The drawable ids come from the "res_array" intent extra that TutorialManager.show puts in.
 * If that extra is absent, a single built-in image is used. Each move changes currentIndex and
 * then calls updateWidgets, which swaps in a fresh TutorialContentFragment and restyles the
 * buttons. Pressing next on the last page finishes the activity.
 */
package com.melnoren.android.UI.Tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melnoren.android.R;
import com.melnoren.android.UI.Model.CPABaseActivity;

public class TutorialActivity extends CPABaseActivity implements View.OnClickListener {

    private final static String LOG_TAG = "TutorialActivity";
    private final static int ANIMATION_DURATION_TIME = 100;
    private final static float SCREEN_PART_PERCENT_TO_SWIPE = 0.4f;

    Button nextButton;
    Button backButton;

    int[] images = null;
    int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);


        if (getIntent() != null && getIntent().getExtras() != null) {
            images = getIntent().getExtras().getIntArray("res_array");
        }
        // This covers both a missing extras bundle and a "res_array" value that is absent or not
        // an int array, so images is never null below.
        if (images == null) {
            images = new int[]{R.drawable.men_driver};
        }

        nextButton = (Button) findViewById(R.id.nextButton);
        backButton = (Button) findViewById(R.id.backButton);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.closeImageView).setOnClickListener(this);
        updateWidgets();


    }

    @Override
    protected void processEmptyUserInfo() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeImageView:
                close();
                break;
            case R.id.backButton:
                previous();
                break;
            case R.id.nextButton:
                next();
                break;
        }
    }

    void next() {
        // On the last page, next finishes the activity instead of advancing; updateWidgets still
        // runs afterwards for the unchanged index.
        if (currentIndex < images.length - 1) {
            currentIndex += 1;
        } else {
            close();
        }
        updateWidgets();
    }

    void previous() {
        if (currentIndex > 0) {
            currentIndex -= 1;
        }
        updateWidgets();
    }

    void close() {
        finish();
    }

    /**
     * Every call replaces the page fragment with a fade. With 3 images, index 0 shows the next
     * text with back hidden, index 1 shows next with back visible, and index 2 shows the end text
     * with back hidden again. With a single image, index 0 is already the last page.
     */
    void updateWidgets() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.fragment_container, TutorialContentFragment.newInstance(images[currentIndex])
                ).commit();

        if (currentIndex == images.length - 1) {
            nextButton.setText(R.string.cpa_end_button_text);
            backButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setText(R.string.cpa_next_button_text);
            if (currentIndex>0){
                backButton.setVisibility(View.VISIBLE);
            }else {
                backButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The back key only steps back one page; on the first page it redraws the same page and does
     * not leave, so leaving goes through the close icon or next on the last page.
     */
    @Override
    public void onBackPressed() {
        previous();
    }

    /**
     * Both ways out (the close icon and next on the last page) come through here, so both get the
     * fade transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

}
