/*
 * Untitled popup that resets the stored launch counter when it opens. Its close button shows a
 * thanks toast at the top of the screen and finishes the popup.
 */
package com.solvoza.volumeinnotification;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class FeedbackPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; once content is set, the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_popup);

        // The reset runs on every creation, whether or not the user later taps close. commit
        // writes synchronously.
        MyApplication.defaultPreferences.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(FeedbackPopupActivity.this, FeedbackPopupActivity.this.getString(R.string.txt_Thanks), Toast.LENGTH_LONG);
                // Gravity.TOP with zero x and y offsets pins the toast to the top edge instead of
                // its default position.
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                FeedbackPopupActivity.this.finish();
            }
        });
    }
}
