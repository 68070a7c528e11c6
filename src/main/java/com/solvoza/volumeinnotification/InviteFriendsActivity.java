/*
 * A titleless popup activity built entirely in onCreate: the window feature is requested, the
 * layout is set, and two click listeners are attached. The listeners hold the activity reference
 * and need nothing else: closing ends it, and the image passes this activity to
 * IntentHelper.shareApp as the context for sharing.
 */
package com.solvoza.volumeinnotification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

/**
 * Invite popup. Close finishes it; tapping the image shares the app's store link.
 */
public class InviteFriendsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite_friends);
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
                // LaunchTest shows the result is a chooser whose wrapped share intent carries the
                // app's store URL as EXTRA_TEXT; the activity itself stays open after sharing.
                IntentHelper.shareApp(InviteFriendsActivity.this);
            }
        });
    }
}
