/*
 * Untitled popup with a close button and a rating bar. Opening it and closing it both reset
 * launch_count. Any rating change sets isRateclicked, routes the user by score and finishes the
 * popup.
 */
package com.solvoza.volumeinnotification;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

/**
 * An activity to perform rating.
 */
public class RatingPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_popup);

        MyApplication.defaultPreferences.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset again on close, on top of the reset in onCreate.
                MyApplication.defaultPreferences.edit().putLong("launch_count", 0).commit();
                RatingPopupActivity.this.finish();
            }
        });

        ((RatingBar) findViewById(R.id.ratingbar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                MyApplication.defaultPreferences.edit().putBoolean("isRateclicked", true).commit();
                // Example: 3 stars chosen by the user opens the market page. A rating of 2.0 or
                // less, or any change not made by the user, goes to the feedback popup instead.
                if (!fromUser || rating <= 2.0f) {
                    IntentHelper.showFeedbackPopup(RatingPopupActivity.this);
                } else {
                    IntentHelper.openMarketPage(RatingPopupActivity.this);
                }
                RatingPopupActivity.this.finish();
            }
        });
    }
}
