/*
 * Hosts the help walkthrough: it tints the status and navigation bars with the accent colour on
 * Lollipop and later, inflates a container layout and puts an IntroFragment into it. Pressing Back
 * or the fragment's skip button both show the rating popup and then finish the activity.
 */
package com.solvoza.volumeinnotification.introlib;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.solvoza.volumeinnotification.IntentHelper;
import com.solvoza.volumeinnotification.MyApplication;
import com.solvoza.volumeinnotification.R;

public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bar colour setters exist only from Lollipop (API 21), so older versions keep their
        // default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // This flag lets the window draw the bar backgrounds, which the two colour calls need
            // in order to show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        setContentView(R.layout.activity_intro);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, IntroFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        IntentHelper.showRatingPopup(MyApplication.currentActivity);
        finish();
    }
}
