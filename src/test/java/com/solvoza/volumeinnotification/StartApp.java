/*
 * Starts MainActivity from the launcher intent and prints what it shows instead of asserting
 * anything: the toolbar title, each row of the main content, and a summary of the notification
 * with id 954. The notification's expanded RemoteViews are inflated, and its eight level segments
 * are counted by background colour to report the level.
 */
package com.solvoza.volumeinnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way the launcher does and prints the first screen and the posted
 * notification. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so the app starts
        // as it would from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Work posted during setup runs here, before the views and the notification are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText() + " ==");
        printRows((ViewGroup) activity.findViewById(R.id.content_main));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(954);
        // apply() inflates the RemoteViews into an ordinary view tree with no parent, so its
        // children can be found by id.
        View views = notification.bigContentView.apply(app, null);
        int filled = 0;
        int filledColor = app.getResources().getColor(R.color.progresslevelFilledDark);
        for (int id : new int[] {R.id.imgLevel0, R.id.imgLevel1, R.id.imgLevel2, R.id.imgLevel3,
                R.id.imgLevel4, R.id.imgLevel5, R.id.imgLevel6, R.id.imgLevel7}) {
            // A segment counts as filled when its background equals progresslevelFilledDark. Any
            // other colour, or a background that is not a ColorDrawable, does not match.
            if (((ColorDrawable) views.findViewById(id).getBackground()).getColor() == filledColor) {
                filled++;
            }
        }
        // The level printed is the filled count minus one. For example, 3 filled segments print
        // level 2, and none print level -1.
        System.out.println("Notification 954: " + ((TextView) views.findViewById(R.id.txtControlHeader)).getText()
                + ", level " + (filled - 1) + " (" + filled + " of 8 segments filled)");
    }

    private static void printRows(ViewGroup group) {
        // Walks the children depth first. The promo banner prints its app name, and a clickable
        // group is treated as a setting row. Other groups are searched recursively, and plain
        // TextViews are printed as they are.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == R.id.viewAd1) {
                System.out.println("Promoted app: " + ((TextView) child.findViewById(R.id.txtAds1AppName)).getText());
            } else if (child.isClickable() && child instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) child;
                // A row's first child is its label and its second its value. A switch prints on or
                // off, a TextView prints its text, and anything else prints "(icon)".
                String label = ((TextView) row.getChildAt(0)).getText().toString();
                View value = row.getChildAt(1);
                String shown = value instanceof SwitchCompat ? (((SwitchCompat) value).isChecked() ? "on" : "off")
                        : value instanceof TextView ? ((TextView) value).getText().toString() : "(icon)";
                System.out.println("  " + label + ": " + shown);
            } else if (child instanceof ViewGroup) {
                printRows((ViewGroup) child);
            } else if (child instanceof TextView) {
                System.out.println(((TextView) child).getText());
            }
        }
    }
}
