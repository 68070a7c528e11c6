/*
 * Hosts the main screen: a flowing drawer holding MenuFragment, a toolbar, and HomeFragment in the
 * content area. onCreate picks the theme and registers itself as MyApplication.currentActivity,
 * then takes a path from the intent extras. With overlay_permission it shows a flagged
 * HomeFragment and stops. Otherwise it shows HomeFragment, asks for Do Not Disturb access, and
 * then either opens the intro once or runs the rating, invite and community prompts. The options
 * menu switch stores isAppEnabled and shows or cancels the volume notification.
 */
package com.solvoza.volumeinnotification;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solvoza.volumeinnotification.introlib.IntroActivity;
import com.solvoza.volumeinnotification.menu.MenuFragment;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

public class MainActivity extends AppCompatActivity {

    /**
     * Static so closeDrawer can be called without an instance. It is reassigned in every onCreate,
     * so it points at the newest activity's drawer and is null before the first onCreate.
     */
    private static FlowingDrawer drawerLayout;
    /**
     * Built in onCreate. It is used when the menu is created and the switch starts checked.
     */
    private VolumeNotifier notifier;
    /**
     * true if the user clicked the back button once
     */
    private boolean backPressedOnce = false;

    public static void closeDrawer() {
        drawerLayout.closeMenu();
    }

    private void addMenuFragment() {
        FragmentManager fm = getFragmentManager();
        MenuFragment mMenuFragment = (MenuFragment) fm.findFragmentById(R.id.id_container_menu);
        // The fragment is added only when the container is empty, so a recreated activity that
        // already restored MenuFragment does not get a second copy on top.
        if (mMenuFragment == null) {
            fm.beginTransaction().add(R.id.id_container_menu, new MenuFragment()).commit();
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icn_nav_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.drawerLayout.openMenu();
            }
        });
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/caviardreamsbold.ttf"));

        // Hides the action bar's own title, leaving the toolbar_title view with its bold typeface
        // as the only title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void requestNotificationPolicyAccess() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Below N no prompt is shown. From N on, the dialog appears only while access is not yet
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                // Built on MyApplication.currentActivity, which onCreate sets to this activity
                // before calling here. OK opens the system Do Not Disturb access settings; Cancel
                // only dismisses the dialog.
                new AlertDialog.Builder(MyApplication.currentActivity).setMessage(getString(R.string.txt_donotdisturbPermission) + " " + getString(R.string.app_name) + ".").setCancelable(false).setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    }
                }).setNegativeButton(getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order. An open drawer is closed first. With the drawer
        // closed, the first press shows a random ad screen and sets backPressedOnce. Only a later
        // press leaves the activity. Example: drawer closed, the first press shows the ad and the
        // second exits.
        if (MainActivity.drawerLayout.isMenuVisible()) {
            MainActivity.drawerLayout.closeMenu();
        } else if (!this.backPressedOnce) {
            MyApplication.promoManager.showRandomAdScreen(this);
            this.backPressedOnce = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and setContentView for the inflated views to
        // use it. A missing key counts as dark.
        if (MyApplication.defaultPreferences.getBoolean("isDarkTheme", true)) {
            setTheme(R.style.ThemeBaseDark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.backPressedOnce = false;
        MyApplication.currentActivity = this;
        notifier = new VolumeNotifier(this);

        drawerLayout = findViewById(R.id.drawerlayout);
        drawerLayout.setTouchMode(1);
        // Light theme only; this uses the same default-true read as the theme choice above, so
        // both agree when the key is absent.
        if (!MyApplication.defaultPreferences.getBoolean("isDarkTheme", true))
            drawerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white_platinum));
        setupToolbar();
        addMenuFragment();

        // With overlay_permission, HomeFragment gets that flag as an argument. The early return
        // then skips the policy request, the intro and all prompts.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("overlay_permission", false)) {
                Fragment homeFrag = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("overlay_permission", true);
                homeFrag.setArguments(bundle);
                // This tag is the class name, while the normal path below tags with
                // HomeFragment.class.toString(), which adds a "class " prefix. A lookup by one tag
                // will not find a fragment added with the other.
                getFragmentManager().beginTransaction().replace(R.id.content_main, homeFrag, homeFrag.getClass().getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                return;
            }

            // After asking here, execution falls through to the normal path below.
            if (getIntent().getExtras().getBoolean("action_set_notif_policy_permission", false)) {
                requestNotificationPolicyAccess();
            }
        }

        FragmentManager fragmentManager = getFragmentManager();
        Fragment mContent = new HomeFragment();
        fragmentManager.beginTransaction().replace(R.id.content_main, mContent, HomeFragment.class.toString()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

        requestNotificationPolicyAccess();

        // The intro shows only on the first launch. isHelpShown is saved before IntroActivity
        // starts, and the return skips the rating, invite and community prompts for that launch.
        if (!MyApplication.defaultPreferences.getBoolean("isHelpShown", false)) {
            MyApplication.defaultPreferences.edit().putBoolean("isHelpShown", true).commit();
            startActivity(new Intent(this, IntroActivity.class));
            return;
        }
        IntentHelper.maybeAskRating(this);
        IntentHelper.maybeAskInvite(this);
        IntentHelper.maybeShowCommunityInvite(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final SwitchCompat toggleSwitch;

        getMenuInflater().inflate(R.menu.switch_menu, menu);
        // The switch is the action view of the toggleservice item. A click listener does not fire
        // on setChecked, so setting the initial state below writes no preference.
        toggleSwitch = (SwitchCompat) MenuItemCompat.getActionView(menu.findItem(R.id.toggleservice));
        toggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is written, then read back. Enabling shows the notification at the
                // current volume; disabling cancels notification id 954.
                MyApplication.defaultPreferences.edit().putBoolean("isAppEnabled", toggleSwitch.isChecked()).commit();
                if (MyApplication.defaultPreferences.getBoolean("isAppEnabled", false)) {
                    new VolumeNotifier(MyApplication.appContext).showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
                } else {
                    VolumeNotifier.cancelNotification(954);
                }
            }
        });

        // This read defaults to true, while the listener's read defaults to false. The listener
        // always writes the key first, so its default is never reached.
        if (MyApplication.defaultPreferences.getBoolean("isAppEnabled", true)) {
            toggleSwitch.setChecked(true);
            notifier.showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
        } else {
            toggleSwitch.setChecked(false);
        }

        return true;
    }

    /**
     * android.R.id.home is the toolbar's navigation button. It goes through onBackPressed, so the
     * drawer and ad rules apply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onStop() {
        // This activity only clears the flag. Stopping marks the app as not in the foreground for
        // code that reads MyApplication.isInForeground.
        MyApplication.isInForeground = false;
        super.onStop();
    }
}
