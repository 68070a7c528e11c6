/*
 * Shows a feedback popup that zeroes the stored launch counter as soon as it opens, and that
 * closes with a thank-you toast placed at the top of the screen.
 */
package com.solvoza.volumeinnotification.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.solvoza.volumeinnotification.MyApplication;
import com.solvoza.volumeinnotification.R;

public class FeedbackPopupActivity  extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_popup);
        // commit writes to storage synchronously and returns once the write is done.
        MyApplication.defaultPreferences.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.invite_friends_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(FeedbackPopupActivity.this, getString(R.string.txt_Thanks), Toast.LENGTH_LONG);
                // TOP gravity with zero offsets puts the toast at the top edge instead of its
                // default position.
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                finish();
            }
        });
    }
}
