/*
 * Static helpers that drive the app through Robolectric. launch and open build an activity through
 * setup (create, start, resume) and drain the main looper. started drains Robolectric's queue of
 * started activities, so each call sees only starts made since the previous one. notification
 * reads the posted notification with ID 954, and shown inflates its expanded RemoteViews so
 * header, level and iconOf can inspect them. press clicks one of those views and runs the service
 * that the click starts. All helpers share the application's global state: its intent queues and
 * MyApplication.defaultPreferences.
 */
package com.solvoza.volumeinnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app the way Android does: the launcher, the posted notification's buttons, the
 * services those start.
 */
final class AppDriver {

    /**
     * Segment order matters: level returns the index in this array, from 0 to 7.
     */
    static final int[] SEGMENTS = {R.id.imgLevel0, R.id.imgLevel1, R.id.imgLevel2, R.id.imgLevel3,
            R.id.imgLevel4, R.id.imgLevel5, R.id.imgLevel6, R.id.imgLevel7};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return MyApplication.defaultPreferences;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs only tasks that are already due; delayed posts such as the floating panel timeout
        // need idleFor to advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity launch() {
        // The launch intent is resolved from the package manager, so it names the launcher
        // activity that Android itself would start.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /** Builds and shows the activity that the intent names, as Android would on startActivity. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The cast is unchecked: if the caller's T is not the named class, the ClassCastException
        // appears at the caller's assignment.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Every activity started since the last call, oldest first. */
    static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // The queue hands back the newest start first, so inserting each intent at index 0
        // reverses them into start order.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    static Intent startedOnly() {
        List<Intent> intents = started();
        // On failure, the message lists the intents actually started.
        assertEquals(intents.toString(), 1, intents.size());
        return intents.get(0);
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static void assertMarket(String pkg, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + pkg, intent.getDataString());
    }

    static boolean broadcastSent(String action) {
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification is cancelled; the stop and toggle tests rely on this.
        return shadowOf(manager).getNotification(954);
    }

    /** The posted notification's expanded views, as the shade shows them. */
    static View shown() {
        // Inflates the RemoteViews into real views with no parent, the same way the shade would
        // render them.
        return notification().bigContentView.apply(app(), null);
    }

    static String header(View views) {
        return ((TextView) views.findViewById(R.id.txtControlHeader)).getText().toString();
    }

    /** The level the segments show: the last filled one, -1 when none is filled. */
    static int level(View views) {
        // The filled colour depends on isDarkNotification, which defaults to true. A segment
        // counts as filled only when its ColorDrawable colour matches exactly; any other
        // background type throws ClassCastException.
        int filled = app().getColor(prefs().getBoolean("isDarkNotification", true)
                ? R.color.progresslevelFilledDark : R.color.progresslevelFilledLight);
        int level = -1;
        for (int i = 0; i < SEGMENTS.length; i++) {
            if (((ColorDrawable) views.findViewById(SEGMENTS[i]).getBackground()).getColor() == filled) {
                // The loop keeps overwriting level, so the highest filled index wins; with
                // segments 0–3 filled it returns 3.
                level = i;
            }
        }
        return level;
    }

    static int iconOf(View views, int id) {
        // Gives the drawable resource the ImageView was set from, so icons are compared by
        // resource ID.
        return shadowOf(((ImageView) views.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps a button of the posted notification and runs the service its broadcast starts through
     * ServiceCallReceiver, until the service's worker is done.
     */
    static ServiceController<? extends Service> press(int id) throws Exception {
        // Each call inflates fresh views; clicking one fires the PendingIntent attached to the
        // posted notification.
        shown().findViewById(id).performClick();
        idle();
        // Returns null if the click started no service, and className then throws
        // NullPointerException.
        Intent intent = shadowOf(app()).getNextStartedService();
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(className(intent));
        // create() then startCommand with flags 0 and startId 1, the same path a real startService
        // would take.
        ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        // Only notificationActionService is polled, at most 500 × 10 ms = 5 s, until it stops
        // itself; other services, such as floatingPanelService, have finished their work when
        // startCommand returns.
        for (int i = 0; i < 500 && cls == notificationActionService.class && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // Runs anything the worker posted to the main looper, such as the updated notification,
        // before the caller makes its assertions.
        idle();
        return service;
    }
}
