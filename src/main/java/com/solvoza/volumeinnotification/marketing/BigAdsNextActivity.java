/*
 * Shows one randomly picked promoted app full screen with its icon, titles, long description and
 * banner, plus a store button and a close button. onCreate hides the title bar, sets the layout,
 * wires the views and then fills them, in that order.
 */
package com.solvoza.volumeinnotification.marketing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvoza.volumeinnotification.IntentHelper;
import com.solvoza.volumeinnotification.R;

public class BigAdsNextActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView titleView, subtitleView, descriptionView;
    private ImageView iconView, bannerView, playStoreView, closeView;
    private AppInfo currentApp;

    private void initViews() {
        descriptionView = findViewById(R.id.txtSortDescription);
        titleView = findViewById(R.id.txtAppTitle);
        subtitleView = findViewById(R.id.txtAppSubTitle);
        iconView = findViewById(R.id.imgAppIcon);
        bannerView = findViewById(R.id.imgBanner);
        playStoreView = findViewById(R.id.viewPlaystore);
        playStoreView.setOnClickListener(this);
        closeView = findViewById(R.id.imgClose);
        closeView.setOnClickListener(this);
    }

    public void showCurrentAd() {
        currentApp = AdsManager.getRandomApp();
        if(currentApp != null) {
            // Glide loads are skipped for empty URLs, which leaves the view as the layout set it.
            if(currentApp.getIconUrl().length() > 0)
                Glide.with(this).load(currentApp.getIconUrl()).into(iconView);
            titleView.setText(currentApp.getName());
            subtitleView.setText(currentApp.getDescription());
            descriptionView.setText(currentApp.getLongDescription());
            if(currentApp.getHeaderImage1().length() > 0)
                Glide.with(this).load(currentApp.getHeaderImage1()).into(bannerView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.viewPlaystore:
                // Opens the listing for the app chosen in showCurrentAd, passing its domain name
                // as the package id.
                IntentHelper.openMarketListing(currentApp.getDomainName(), this);
                break;
            case R.id.imgClose:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Don't display title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature must be requested before setContentView, because the window rejects
        // feature requests once content is added.
        setContentView(R.layout.lib_banner_scroll_activity);

        initViews();
        // Runs after initViews because it writes into the views found there.
        showCurrentAd();
    }
}
