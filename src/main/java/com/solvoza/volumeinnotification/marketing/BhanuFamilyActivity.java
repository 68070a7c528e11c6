package com.solvoza.volumeinnotification.marketing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solvoza.volumeinnotification.R;

import java.util.Timer;

/**
 * The developer's app family: a header slideshow, one row per promoted app and a footer with the
 * website and email links, all from PromoListAdapter.
 */
public class BhanuFamilyActivity extends AppCompatActivity {

    /**
     * Created and scheduled by PromoListAdapter's header; cancelled here when the screen goes.
     */
    Timer slideshowTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_bhanu_family_activity);

        RecyclerView appList = findViewById(R.id.viewAppList);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(new PromoListAdapter(AdsManager.getApps(), this));
    }

    @Override
    protected void onDestroy() {
        if (slideshowTimer != null) {
            slideshowTimer.cancel();
        }
        super.onDestroy();
    }
}
