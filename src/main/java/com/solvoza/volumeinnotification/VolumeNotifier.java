/*
 * Builds and posts the app's ongoing volume-control notification, and pushes the same view to
 * every instance of the home-screen widget. The work happens in showVolumeNotification. It picks
 * one of four layouts, applies the dark or light theme, marks the selected control and fills the
 * level bars. It then wires each button to a broadcast for ServiceCallReceiver, posts or cancels
 * the notification, and updates the widgets. getNotificationManager caches the system service in a
 * static field taken from MyApplication.appContext, so that context must exist before any call.
 * Preferences are read anew on each call, so a changed setting shows on the next refresh.
 */
package com.solvoza.volumeinnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Extends ContextWrapper only so that getString in the notification builder resolves against the
 * wrapped context. Every other resource lookup and intent in this class goes through
 * MyApplication.appContext instead.
 */
public class VolumeNotifier extends ContextWrapper {

    /**
     * Shared by all instances and static callers. It stays null until getNotificationManager first
     * runs, and is then reused for the life of the process.
     */
    private static NotificationManager notificationManager;

    /**
     * Each instance registers the channel as soon as it is built, so a notification posted through
     * this instance has a channel to land on on API 26 and later.
     */
    public VolumeNotifier(Context base) {
        super(base);
        // The call is static, so registering the channel depends on MyApplication.appContext, not
        // on base. Calling it again on every construction just re-registers the same channel ID.
        createNotificationChannel();
    }

    /**
     * Static, so code that never builds a VolumeNotifier can still register the channel. On API
     * levels below 26 it does nothing, and the builder's own priority and vibrate settings apply
     * there instead.
     */
    public static void createNotificationChannel() {
        // Notification channels only exist on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_DEFAULT would normally make a sound. The explicit setSound(null, null)
            // below keeps refreshes silent, even though the notification is re-posted on every
            // volume change.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // The first argument is the channel ID, and it must stay identical to the string
            // passed to NotificationCompat.Builder further down. The second argument is the name
            // the user sees in the system notification settings.
            NotificationChannel channel = new NotificationChannel("com.solvoza.volumeinnotification.notification", "VOLUME CONTROL FREE CHANNEL", importance);
            // Lights and vibration are turned off because on API 26 and later the channel's
            // settings, not the builder's, decide how each post behaves.
            channel.enableLights(false);
            // VISIBILITY_PUBLIC lets the full custom view, with its controls, show on the lock
            // screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(false);
            channel.setSound(null,null);
            // The system keeps a channel's user-visible behaviour once it exists. Changes to these
            // settings may therefore not reach installs where the channel was already created.
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    /**
     * Cancels by ID through the shared manager. showVolumeNotification uses ID 954 both to post
     * and to cancel, so any caller wanting to remove that notification must pass 954.
     */
    public static void cancelNotification(int notifyID) {
        getNotificationManager().cancel(notifyID);
    }

    /**
     * Resets every part of the view that showVolumeNotification may later change: all eight level
     * bars to the empty colour, the background, the header text colour and every icon. Only after
     * this reset do the later steps mark the current control and fill bars. It must run first, or
     * the later marking would be overwritten.
     */
    private void applyThemeStyling(RemoteViews views) {
        // Defaults to true, so with no stored preference the dark styling is used.
        // showVolumeNotification reads the same key with the same default, which keeps the two
        // branches in step.
        if (MyApplication.defaultPreferences.getBoolean("isDarkNotification", true)) {
            // All eight bars start in the dark empty colour. In showVolumeNotification a level
            // switch then repaints bars 0 to N with the filled colour, leaving the rest in this
            // colour.
            views.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            views.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            views.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            views.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            views.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            views.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            views.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            views.setInt(R.id.imgLevel7, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            // The dark background comes from a user-chosen ARGB int stored under darkthemecolor.
            // When no value is stored, the colorAccent resource is used instead.
            views.setInt(R.id.viewMain, "setBackgroundColor", MyApplication.defaultPreferences.getInt("darkthemecolor", MyApplication.appContext.getResources().getColor(R.color.colorAccent)));
            // White header text is paired with the dark background. The light branch below uses
            // black for its light background.
            views.setTextColor(R.id.txtControlHeader, Color.WHITE);
            // In the dark theme every control icon starts as its _selected variant.
            // showVolumeNotification then switches only the active control back to the plain
            // drawable, so the active control is shown by contrast.
            views.setImageViewResource(R.id.imgRing, R.drawable.icn_notif_ring_selected);
            views.setImageViewResource(R.id.imgNotification, R.drawable.icn_notif_notification_selected);
            views.setImageViewResource(R.id.imgMedia, R.drawable.icn_notif_media_selected);
            views.setImageViewResource(R.id.imgAlarm, R.drawable.icn_notif_alarm_selected);
            views.setImageViewResource(R.id.imgSystem, R.drawable.icn_notif_system_selected);
            views.setImageViewResource(R.id.imgInCallVoice, R.drawable.icn_notif_incallvoice_selected);
            views.setImageViewResource(R.id.imgBluetooth, R.drawable.icn_notif_bluetooth_selected);
            // The three ringer-mode icons get a fixed look per theme. Nothing in this class marks
            // the current ringer mode.
            views.setImageViewResource(R.id.imgRingerNormal, R.drawable.icn_not_normal_selected);
            views.setImageViewResource(R.id.imgRingerSilent, R.drawable.icn_not_silent_selected);
            views.setImageViewResource(R.id.imgRingerVibrate, R.drawable.icn_not_vibrate_selected);
            // Next and previous, floating panel, volume setting and stop use the plain drawables
            // here. The light branch uses the _selected variants for them, the reverse of the
            // control icons.
            views.setImageViewResource(R.id.imgNext, R.drawable.icn_next);
            views.setImageViewResource(R.id.imgPrevious, R.drawable.icn_previous);
            views.setImageViewResource(R.id.imgFloatingPanel, R.drawable.icn_notif_floating);
            views.setImageViewResource(R.id.imgVolumeSetting, R.drawable.icn_volume_setting);
            views.setImageViewResource(R.id.imgStopNotification, R.drawable.icn_stop);
        } else {
            // The light branch repeats the dark one with the light empty colour and the opposite
            // icon variants. Any bar or icon added to the layouts must be reset in both branches.
            views.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            views.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            views.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            views.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            views.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            views.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            views.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            views.setInt(R.id.imgLevel7, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            // With no stored colour the light background falls back to white.
            views.setInt(R.id.viewMain, "setBackgroundColor", MyApplication.defaultPreferences.getInt("lightthemecolor", Color.WHITE));
            // Black header text, to go with the light background stored under lightthemecolor.
            views.setTextColor(R.id.txtControlHeader, Color.BLACK);
            // This repaints imgLevel0 with colorPrimary, replacing the empty colour set just
            // above. Every level case from 0 to 7 in showVolumeNotification paints imgLevel0 again
            // with the filled colour. So colorPrimary stays visible only when CurrentLevel falls
            // outside 0 to 7.
            views.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.colorPrimary));
            // Light theme control icons start plain. The control switch in showVolumeNotification
            // gives the active one its _selected drawable.
            views.setImageViewResource(R.id.imgRing, R.drawable.icn_notif_ring);
            views.setImageViewResource(R.id.imgNotification, R.drawable.icn_notif_notification);
            views.setImageViewResource(R.id.imgMedia, R.drawable.icn_notif_media);
            views.setImageViewResource(R.id.imgAlarm, R.drawable.icn_notif_alarm);
            views.setImageViewResource(R.id.imgSystem, R.drawable.icn_notif_system);
            views.setImageViewResource(R.id.imgInCallVoice, R.drawable.icn_notif_incallvoice);
            views.setImageViewResource(R.id.imgBluetooth, R.drawable.icn_notif_bluetooth);
            views.setImageViewResource(R.id.imgRingerNormal, R.drawable.icn_not_normal);
            views.setImageViewResource(R.id.imgRingerSilent, R.drawable.icn_not_silent);
            views.setImageViewResource(R.id.imgRingerVibrate, R.drawable.icn_not_vibrate);
            // Here the navigation and action icons take the _selected variants, the reverse of the
            // dark branch.
            views.setImageViewResource(R.id.imgNext, R.drawable.icn_next_selected);
            views.setImageViewResource(R.id.imgPrevious, R.drawable.icn_previous_selected);
            views.setImageViewResource(R.id.imgFloatingPanel, R.drawable.icn_notif_floating_selected);
            views.setImageViewResource(R.id.imgVolumeSetting, R.drawable.icn_volume_setting_selected);
            views.setImageViewResource(R.id.imgStopNotification, R.drawable.icn_stop_selected);
        }
    }

    /**
     * Fetches the system service once from MyApplication.appContext and caches it, so every later
     * call returns the same instance. There is no locking, so two threads calling it at the same
     * time could each do the lookup.
     */
    public static NotificationManager getNotificationManager() {
        // The null check is the only guard. The first call through any path, whether the
        // constructor, cancelNotification or showVolumeNotification, fills the field.
        if (notificationManager == null) {
            notificationManager = (NotificationManager)MyApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Rebuilds the whole notification view from scratch on each call, then posts it under ID 954
     * and applies the same view to every widget. ControlID picks the header text and the marked
     * icon: 0 ring, 1 notification, 2 media, 3 alarm, 4 system, 5 in-call voice, 6 bluetooth.
     * CurrentLevel fills bars 0 through CurrentLevel. A ControlID outside 0 to 6 leaves the header
     * text unset and no icon marked. A CurrentLevel outside 0 to 7 fills no bars.
     */
    public void showVolumeNotification(int ControlID, int CurrentLevel) {
        // A new RemoteViews is built on every call, rather than edited in place, so no state from
        // an earlier control or level can carry over.
        RemoteViews expandedView;
        // Two boolean preferences, both false by default, pick one of four layouts. Left-hand mode
        // with the toggle on top uses volume_controls_notification_left, and the defaults give
        // volume_controls_notification_bottom. Every layout must define each view ID used below,
        // because setInt, setImageViewResource and setOnClickPendingIntent all target those IDs.
        if(MyApplication.defaultPreferences.getBoolean("isLeftHandMode", false)) {
            if (MyApplication.defaultPreferences.getBoolean("isToggleOnTop", false))
                expandedView = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.volume_controls_notification_left);
            else
                expandedView = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.volume_controls_notification_bottom_left);
        } else {
            // The right-hand pair differs only in where the toggle row sits, and is chosen by the
            // same isToggleOnTop flag as the left-hand pair.
            if (MyApplication.defaultPreferences.getBoolean("isToggleOnTop", false))
                expandedView = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.volume_controls_notification);
            else
                expandedView = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.volume_controls_notification_bottom);
        }
        // Theme styling must run before the switches below. They override one icon and some bar
        // colours, and running them first would have the reset wipe out the marking.
        applyThemeStyling(expandedView);

        // color holds a colour resource ID, not an ARGB value. It is resolved through
        // getResources().getColor at each bar.
        int color;
        // This must match the key and default in applyThemeStyling. Otherwise the marking would
        // use the opposite icon variant from the reset and the active control would not stand out.
        if (MyApplication.defaultPreferences.getBoolean("isDarkNotification", true)) {
            // In the dark theme the active control is marked by swapping its icon back to the
            // plain drawable. For example, ControlID 2 sets the header to txt_Media and imgMedia
            // to icn_notif_media. The other six icons keep their _selected look.
            switch (ControlID) {
                case 0: //Ring
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Ring));
                    expandedView.setImageViewResource(R.id.imgRing, R.drawable.icn_notif_ring);
                    break;
                case 1: //Notification
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Notification));
                    expandedView.setImageViewResource(R.id.imgNotification, R.drawable.icn_notif_notification);
                    break;
                case 2: //Media
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Media));
                    expandedView.setImageViewResource(R.id.imgMedia, R.drawable.icn_notif_media);
                    break;
                case 3: //Alarm
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Alarm));
                    expandedView.setImageViewResource(R.id.imgAlarm, R.drawable.icn_notif_alarm);
                    break;
                case 4: //System
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_System));
                    expandedView.setImageViewResource(R.id.imgSystem, R.drawable.icn_notif_system);
                    break;
                case 5: //InCallVoice
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_InCallVoice));
                    expandedView.setImageViewResource(R.id.imgInCallVoice, R.drawable.icn_notif_incallvoice);
                    break;
                case 6: //Bluetooth
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Bluetooth));
                    expandedView.setImageViewResource(R.id.imgBluetooth, R.drawable.icn_notif_bluetooth);
                    break;
            }
            // Filled bars use the dark filled colour, and unfilled bars keep
            // progresslevelEmptyDark from the reset.
            color = R.color.progresslevelFilledDark;
            // The bars fill cumulatively from imgLevel0 up to imgLevel{CurrentLevel}. For example,
            // level 3 paints bars 0, 1, 2 and 3, while bars 4 to 7 stay empty. Eight bars means
            // the level range this view can show is 0 to 7. A caller with a finer scale must map
            // its value into that range first.
            switch (CurrentLevel) {
                // Even level 0 fills one bar, so bar 0 is always drawn filled for any level from 0
                // to 7.
                case 0: //0
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 1: //1
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 2: //2
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 3: //3
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 4: //4
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 5: //5
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 6: //6
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                // Level 7 is the highest case and fills all eight bars. Any larger value falls
                // through and leaves every bar empty.
                case 7: //7
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel7, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
            }
        } else {
            // This mirrors the dark switch with the opposite drawables. The active control gets
            // its _selected icon, because applyThemeStyling left every icon plain in the light
            // theme.
            switch (ControlID) {
                case 0: //Ring
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Ring));
                    expandedView.setImageViewResource(R.id.imgRing, R.drawable.icn_notif_ring_selected);
                    break;
                case 1: //Notification
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Notification));
                    expandedView.setImageViewResource(R.id.imgNotification, R.drawable.icn_notif_notification_selected);
                    break;
                case 2: //Media
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Media));
                    expandedView.setImageViewResource(R.id.imgMedia, R.drawable.icn_notif_media_selected);
                    break;
                case 3: //Alarm
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Alarm));
                    expandedView.setImageViewResource(R.id.imgAlarm, R.drawable.icn_notif_alarm_selected);
                    break;
                case 4: //System
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_System));
                    expandedView.setImageViewResource(R.id.imgSystem, R.drawable.icn_notif_system_selected);
                    break;
                case 5: //InCallVoice
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_InCallVoice));
                    expandedView.setImageViewResource(R.id.imgInCallVoice, R.drawable.icn_notif_incallvoice_selected);
                    break;
                case 6: //Bluetooth
                    expandedView.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Bluetooth));
                    expandedView.setImageViewResource(R.id.imgBluetooth, R.drawable.icn_notif_bluetooth_selected);
                    break;
            }
            // Light theme fill colour, set over progresslevelEmpty. For any level from 0 to 7 it
            // also replaces the colorPrimary that applyThemeStyling gave imgLevel0.
            color = R.color.progresslevelFilledLight;
            // Same cumulative fill as the dark branch: level N paints bars 0 through N.
            switch (CurrentLevel) {
                case 0: //0
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 1: //1
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 2: //2
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 3: //3
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 4: //4
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 5: //5
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 6: //6
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
                case 7: //7
                    expandedView.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    expandedView.setInt(R.id.imgLevel7, "setBackgroundColor", MyApplication.appContext.getResources().getColor(color));
                    break;
            }

        }
        // Every button sends an explicit broadcast to ServiceCallReceiver, with an action string
        // and, for most buttons, an args_control_id extra. Renaming an action here requires the
        // same change in the receiver.
        Intent intentRingerVibrate = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intentRingerVibrate.setAction("action_ringer_vibrate");
        // Vibrate and silent share request code 51000 + ControlID, yet still yield separate
        // PendingIntents, because their actions differ and the action is part of how the system
        // matches intents.
        PendingIntent pRingerVibrate = PendingIntent.getBroadcast(MyApplication.appContext, 51000 + ControlID, intentRingerVibrate, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgRingerVibrate, pRingerVibrate);
        Intent intentRingerSilent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intentRingerSilent.setAction("action_ringer_silent");
        PendingIntent pRingerSilent = PendingIntent.getBroadcast(MyApplication.appContext, 51000 + ControlID, intentRingerSilent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgRingerSilent, pRingerSilent);
        Intent intentRingerNormal = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intentRingerNormal.setAction("action_ringer_normal");
        // Normal ringer mode uses base 50000, so all three ringer buttons stay distinct for each
        // ControlID.
        PendingIntent pRingerNormal = PendingIntent.getBroadcast(MyApplication.appContext, 50000 + ControlID, intentRingerNormal, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgRingerNormal, pRingerNormal);

        // The eight level buttons each carry a fixed target level and the current ControlID. A tap
        // on viewLevel7 asks the receiver to set control ControlID to level 7.
        Intent intent7 = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent7.setAction("action_set_current_volumelevel");
        intent7.putExtra("args_control_id", ControlID);
        intent7.putExtra("new_volumelevel", 7);
        // The request code is 300000 + 10000 × level + ControlID, so level 7 for media gives
        // 370002. Because the code includes ControlID, each control keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras if a matching one already exists.
        PendingIntent p7 = PendingIntent.getBroadcast(MyApplication.appContext, 370000 + ControlID, intent7, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.viewLevel7, p7);

        Intent intent6 = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent6.setAction("action_set_current_volumelevel");
        intent6.putExtra("args_control_id", ControlID);
        intent6.putExtra("new_volumelevel", 6);
        PendingIntent p6 = PendingIntent.getBroadcast(MyApplication.appContext, 360000 + ControlID, intent6, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.viewLevel6, p6);

        Intent intent5 = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent5.setAction("action_set_current_volumelevel");
        intent5.putExtra("args_control_id", ControlID);
        intent5.putExtra("new_volumelevel", 5);
        PendingIntent p5 = PendingIntent.getBroadcast(MyApplication.appContext, 350000 + ControlID, intent5, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.viewLevel5, p5);

        Intent intent4 = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent4.setAction("action_set_current_volumelevel");
        intent4.putExtra("args_control_id", ControlID);
        intent4.putExtra("new_volumelevel", 4);
        PendingIntent p4 = PendingIntent.getBroadcast(MyApplication.appContext, 340000 + ControlID, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.viewLevel4, p4);

        Intent intent3 = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent3.setAction("action_set_current_volumelevel");
        intent3.putExtra("args_control_id", ControlID);
        intent3.putExtra("new_volumelevel", 3);
        PendingIntent p3 = PendingIntent.getBroadcast(MyApplication.appContext, 330000 + ControlID, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.viewLevel3, p3);

        Intent intent2 = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent2.setAction("action_set_current_volumelevel");
        intent2.putExtra("args_control_id", ControlID);
        intent2.putExtra("new_volumelevel", 2);
        PendingIntent p2 = PendingIntent.getBroadcast(MyApplication.appContext, 320000 + ControlID, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.viewLevel2, p2);

        Intent intent1 = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent1.setAction("action_set_current_volumelevel");
        intent1.putExtra("args_control_id", ControlID);
        intent1.putExtra("new_volumelevel", 1);
        PendingIntent p1 = PendingIntent.getBroadcast(MyApplication.appContext, 310000 + ControlID, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.viewLevel1, p1);

        Intent intent0 = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent0.setAction("action_set_current_volumelevel");
        intent0.putExtra("args_control_id", ControlID);
        intent0.putExtra("new_volumelevel", 0);
        PendingIntent p0 = PendingIntent.getBroadcast(MyApplication.appContext, 300000 + ControlID, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.viewLevel0, p0);

        // The seven control-switch buttons send action_set_current_controls with a fixed target ID
        // from 0 to 6, no matter which control is showing now. Tapping imgBluetooth always
        // requests control 6.
        Intent intent6c = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent6c.setAction("action_set_current_controls");
        // The target ID here must match the numbering in the ControlID switch above, where 6 is
        // bluetooth, or the header and the marked icon would disagree with the button that was
        // tapped.
        intent6c.putExtra("args_control_id", 6);
        // The request codes follow 200000 + 10000 × target + ControlID, except the ring button,
        // which uses 190000 instead of 200000. Adding ControlID gives every button a separate
        // PendingIntent for each control being shown.
        PendingIntent p6c = PendingIntent.getBroadcast(MyApplication.appContext, 260000 + ControlID, intent6c, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgBluetooth, p6c);

        Intent intent5c = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent5c.setAction("action_set_current_controls");
        intent5c.putExtra("args_control_id", 5);
        PendingIntent p5c = PendingIntent.getBroadcast(MyApplication.appContext, 250000 + ControlID, intent5c, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgInCallVoice, p5c);

        Intent intent4c = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent4c.setAction("action_set_current_controls");
        intent4c.putExtra("args_control_id", 4);
        PendingIntent p4c = PendingIntent.getBroadcast(MyApplication.appContext, 240000 + ControlID, intent4c, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgSystem, p4c);

        Intent intent3c = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent3c.setAction("action_set_current_controls");
        intent3c.putExtra("args_control_id", 3);
        PendingIntent p3c = PendingIntent.getBroadcast(MyApplication.appContext, 230000 + ControlID, intent3c, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgAlarm, p3c);

        Intent intent2c = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent2c.setAction("action_set_current_controls");
        intent2c.putExtra("args_control_id", 2);
        PendingIntent p2c = PendingIntent.getBroadcast(MyApplication.appContext, 220000 + ControlID, intent2c, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgMedia, p2c);

        Intent intent1c = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent1c.setAction("action_set_current_controls");
        intent1c.putExtra("args_control_id", 1);
        PendingIntent p1c = PendingIntent.getBroadcast(MyApplication.appContext, 210000 + ControlID, intent1c, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgNotification, p1c);

        Intent intent0c = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent0c.setAction("action_set_current_controls");
        intent0c.putExtra("args_control_id", 0);
        PendingIntent p0c = PendingIntent.getBroadcast(MyApplication.appContext, 190000 + ControlID, intent0c, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgRing, p0c);

        // The remaining buttons pass the current ControlID, so the receiver knows which control
        // was showing when the user tapped. Their bases run from 110000 to 150000 so their request
        // codes stay apart from the level and control-switch ranges.
        Intent intentVolume = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intentVolume.setAction("action_open_volumesetting");
        intentVolume.putExtra("args_control_id", ControlID);
        // Volume setting uses 120000 + ControlID. For example, ControlID 4 gives 120004.
        PendingIntent pVolume = PendingIntent.getBroadcast(MyApplication.appContext, 120000 + ControlID, intentVolume, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgVolumeSetting, pVolume);

        // The stop button's broadcast is set on the view here. The view is hidden near the end of
        // this method, before the widgets are updated.
        Intent intentStop = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intentStop.setAction("action_stop_notification");
        intentStop.putExtra("args_control_id", ControlID);
        PendingIntent pStop = PendingIntent.getBroadcast(MyApplication.appContext, 130000 + ControlID, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgStopNotification, pStop);

        // Previous and next pass the current ControlID, so the receiver can step from it. These
        // buttons use bases 140000 and 150000.
        Intent intentPrevious = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intentPrevious.setAction("action_previous_controls");
        intentPrevious.putExtra("args_control_id", ControlID);
        PendingIntent pPrevious = PendingIntent.getBroadcast(MyApplication.appContext, 140000 + ControlID, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgPrevious, pPrevious);

        Intent intentNext = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intentNext.setAction("action_next_controls");
        intentNext.putExtra("args_control_id", ControlID);
        PendingIntent pNext = PendingIntent.getBroadcast(MyApplication.appContext, 150000 + ControlID, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgNext, pNext);

        // This button opens the floating panel. Alongside the control ID it carries a fixed
        // snoozed_selected extra of 1.
        Intent intentOpenControlsDialog = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intentOpenControlsDialog.setAction("action_floating_panel");
        intentOpenControlsDialog.putExtra("args_control_id", ControlID);
        // The value 1 is sent on every call. The receiver decides what it means.
        intentOpenControlsDialog.putExtra("snoozed_selected", 1);
        PendingIntent pOpenControlsDialog = PendingIntent.getBroadcast(MyApplication.appContext, 110000 + ControlID, intentOpenControlsDialog, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgFloatingPanel, pOpenControlsDialog);


        // A one-element pattern holds only the initial delay of 0, with no on-phase, so it gives
        // no vibration on devices where the builder's settings apply.
        long[] pattern = { 0 };
        // When isAppEnabled is false, the method cancels notification 954 instead of posting. The
        // view is still built, and the widgets are still updated below.
        if (MyApplication.defaultPreferences.getBoolean("isAppEnabled", true)) {
            // StatusBarIconIndex defaults to 12 when unset, and MyApplication.getStatusIcon maps
            // the index to a drawable.
            int thisIcon = MyApplication.getStatusIcon(MyApplication.defaultPreferences.getInt("StatusBarIconIndex",12));
            // Index 0 is handled here rather than in getStatusIcon: it replaces the small icon
            // with the fulltransparent drawable.
            if (MyApplication.defaultPreferences.getInt("StatusBarIconIndex",12) == 0)
                thisIcon = R.drawable.fulltransparent;
            // This channel ID must match the one created in createNotificationChannel; on API 26+
            // posting to a channel that doesn't exist shows nothing.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.appContext, "com.solvoza.volumeinnotification.notification")
                    .setSmallIcon(thisIcon)
                    .setCustomContentView(expandedView)
                    .setCustomBigContentView(expandedView)
                    .setAutoCancel(false)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_subtitle))
                    .setVibrate(pattern)
                    .setOngoing(true);
            // Fixed ID 954, so each call replaces the one ongoing notification rather than adding
            // a new one. setOngoing(true) keeps the user from swiping it away, and
            // setAutoCancel(false) keeps a tap from dismissing it. The same view is used for the
            // collapsed and expanded states, so both look alike.
            getNotificationManager().notify(954, notificationBuilder.build());
        } else
            cancelNotification(954);

        // The stop button is hidden after the notification is posted and before the widgets are
        // updated, so the widgets get the view without it.
        expandedView.setViewVisibility(R.id.imgStopNotification, View.GONE);
        // This gathers the IDs of every placed VolumeControlWidget. If none are placed, the array
        // is empty and the loop does nothing.
        int ids[] = AppWidgetManager.getInstance(MyApplication.appContext).getAppWidgetIds(new ComponentName(MyApplication.appContext, VolumeControlWidget.class));
        // Each widget receives the same RemoteViews, with the same layout, theme, level bars and
        // click broadcasts as the notification. All widgets therefore show the current control and
        // level after every call.
        for (int i=0; i < ids.length; i++) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.appContext);
            // updateAppWidget replaces the widget's whole view with expandedView, so any
            // widget-specific state not set in this method is lost on every refresh.
            appWidgetManager.updateAppWidget(ids[i], expandedView);
        }
    }

}
