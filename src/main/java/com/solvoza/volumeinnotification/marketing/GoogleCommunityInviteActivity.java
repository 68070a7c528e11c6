/*
 * Shows an invite to an online community. The close button only finishes, while tapping the image
 * records a flag in the default preferences and then opens the community page.
 */
package com.solvoza.volumeinnotification.marketing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.solvoza.volumeinnotification.IntentHelper;
import com.solvoza.volumeinnotification.MyApplication;
import com.solvoza.volumeinnotification.R;

public class GoogleCommunityInviteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_google_community);
        // Clears any title text, in addition to the title bar turned off above.
        setTitle("");

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        findViewById(R.id.invite_friends_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is committed before the link opens, so it is stored even when the
                // browser takes over the screen.
                MyApplication.defaultPreferences.edit().putBoolean("isGPlusclicked", true).commit();
                IntentHelper.openUrl("https://plus.google.com/communities/100000000000000000000", GoogleCommunityInviteActivity.this);
            }
        });
    }
}
