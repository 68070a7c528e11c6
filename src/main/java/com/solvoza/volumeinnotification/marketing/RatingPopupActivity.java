/*
 * Shows a rating popup that resets the stored launch counter and then routes by the chosen rating.
 * More than two stars goes to the store page, and anything else goes to the feedback popup.
 */
package com.solvoza.volumeinnotification.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RatingBar;

import com.solvoza.volumeinnotification.IntentHelper;
import com.solvoza.volumeinnotification.MyApplication;
import com.solvoza.volumeinnotification.R;

public class RatingPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_popup);
        // The counter is reset on open and again on close, so it is zero however the popup is
        // left.
        MyApplication.defaultPreferences.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.invite_friends_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.defaultPreferences.edit().putLong("launch_count", 0).commit();
                finish();
            }
        });

        RatingBar ratingBar = findViewById(R.id.ratingbar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Recorded for every rating change, before the branch below.
                MyApplication.defaultPreferences.edit().putBoolean("isRateclicked", true).commit();
                // Strictly greater than 2: a user rating of 2.5 or 3 opens the store, while 2
                // opens feedback. A change not made by the user also goes to feedback.
                if (fromUser && rating > 2) {
                    IntentHelper.openMarketPage(RatingPopupActivity.this);
                } else {
                    IntentHelper.showFeedbackPopup(RatingPopupActivity.this);
                }
                finish();
            }
        });
    }
}
