/*
 * Runs once per process, before any activity, and fills static fields that the rest of the app
 * reads directly: the application context, default SharedPreferences, both typefaces, the status
 * icon list and the ad manager. It creates the notification channel right after the context and
 * preferences are set. Any static getter used before onCreate finishes returns null or throws.
 */
package com.solvoza.volumeinnotification;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.solvoza.volumeinnotification.marketing.AdsManager;

import java.util.ArrayList;

/**
 * Application class extension.
 */
public class MyApplication extends Application {

    /**
     * Set in MainActivity.onCreate and used as the context for its notification policy dialog.
     */
    public static Activity currentActivity;
    public static Context appContext;
    public static boolean isInForeground;
    public static SharedPreferences defaultPreferences;
    public static AdsManager promoManager;
    private static ArrayList<StatusIcon> statusIcons;
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;

    /**
     * The index maps directly into the list built by loadStatusIcons. Only 0 to 14 are valid,
     * giving the 15 drawables in order, and any other index throws IndexOutOfBoundsException.
     * Example: 3 returns icn_status_3.
     */
    public static int getStatusIcon(int index) {
        return statusIcons.get(index).getResId();
    }

    public static Typeface getRegularTypeface() {
        return regularTypeface;
    }

    public static Typeface getBoldTypeface() {
        return boldTypeface;
    }

    private void loadStatusIcons() {
        // Clearing first keeps the list at exactly 15 entries if this runs again.
        statusIcons.clear();
        statusIcons.add(new StatusIcon(R.drawable.icn_status_o));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_1));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_2));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_3));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_4));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_5));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_6));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_7));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_8));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_9));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_10));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_11));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_12));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_13));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_14));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        VolumeNotifier.createNotificationChannel();

        regularTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/caviardreams.ttf");
        boldTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/caviardreamsbold.ttf");
        // The list has to exist before loadStatusIcons, which calls clear on it.
        statusIcons = new ArrayList<>();
        loadStatusIcons();

        promoManager = new AdsManager();
    }
}
