/*
 * Lists every promoted app from AdsManager in a single-column RecyclerView through AdsAdapter,
 * with a close button that finishes the screen.
 */
package com.solvoza.volumeinnotification.marketing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solvoza.volumeinnotification.R;

import java.util.ArrayList;

public class ListAdsActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView appList;
    private ImageView closeView;
    SharedPreferences prefs;

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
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

        setContentView(R.layout.lib_list_ads_activity);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        closeView = findViewById(R.id.imgClose);
        closeView.setOnClickListener(this);

        appList = findViewById(R.id.viewAppList);
        // Reads the static list loaded by AdsManager, so an AdsManager must have been created
        // earlier for the adapter to have data.
        ArrayList<AppInfo> apps = AdsManager.getApps();

        AdsAdapter adapter = new AdsAdapter(apps, ListAdsActivity.this);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip some
        // layout passes.
        appList.setHasFixedSize(true);
        // A grid with one span lays the rows out as a plain vertical list.
        appList.setLayoutManager(new GridLayoutManager(this, 1));

        appList.setAdapter(adapter);
    }
}
