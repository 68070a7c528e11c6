/*
 * Untitled dialog-style screen with two actions. Buy now passes a fixed package name to
 * IntentHelper.openMarketListing; close finishes the screen.
 */
package com.solvoza.volumeinnotification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

public class UnlockDialogActivity extends AppCompatActivity {
    /**
     * Shows the unlock dialog; "buy now" opens an app's market listing.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unlock_dialog);
        findViewById(R.id.viewBuyNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is not finished here, so it is still showing when the user comes
                // back from the listing.
                IntentHelper.openMarketListing("com.example.quickvolumecontrols", UnlockDialogActivity.this);
            }
        });
        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only way the screen finishes itself; otherwise it closes only
                // through the system back action.
                UnlockDialogActivity.this.finish();
            }
        });
    }
}
