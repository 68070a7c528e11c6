package com.solvoza.volumeinnotification;

import static com.solvoza.volumeinnotification.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudio.class)
public class NotificationTest {

    /**
     * Tests the volume notification's views, its buttons and the services those buttons start.
     * setUp gives every stream a maximum of 15. show posts directly through VolumeNotifier with a
     * control ID (0 Ring to 6 Bluetooth) and a level. press runs the full click-to-service path
     * and waits for it to finish. The expected levels come from stream volumes: at maximum 15,
     * ring 9 shows level 4 and call 4 shows level 2.
     */
    private AudioManager audio;
    private DeviceAudio device;

    @Before
    public void setUp() {
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Returns the DeviceAudio instance behind this AudioManager, so device.shownUi sees the
        // app's adjust calls.
        device = Shadow.extract(audio);
        // Through the override, this also sets the Bluetooth maximum, so all seven controls share
        // it.
        device.setStreamMaxVolume(15);
    }

    private void show(int control, int level) {
        new VolumeNotifier(app()).showVolumeNotification(control, level);
    }

    private void setMode(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    @Test
    public void notificationShowsControlLevelAndIcons() {
        show(2, 3);
        Notification notification = notification();
        // The same channel ID that floatingPanelService uses for its foreground notification.
        assertEquals("com.solvoza.volumeinnotification.notification", notification.getChannelId());
        assertEquals(R.layout.volume_controls_notification_bottom, notification.bigContentView.getLayoutId());
        // With StatusBarIconIndex unset, the small icon is getStatusIcon(12); index 0 at 710 gives
        // the transparent drawable.
        assertEquals(MyApplication.getStatusIcon(12), notification.getSmallIcon().getResId());
        View views = shown();
        assertEquals("Media", header(views));
        assertEquals(3, level(views));
        assertEquals(R.drawable.icn_notif_media, iconOf(views, R.id.imgMedia));
        // In the dark style, the shown control's icon is the plain drawable and the others use
        // _selected; the light case at 715–716 is the reverse.
        assertEquals(R.drawable.icn_notif_ring_selected, iconOf(views, R.id.imgRing));
    }

    @Test
    public void layoutsAndStylingFollowTheSettings() {
        // Each row is left-hand mode, toggle-on-top mode and the layout expected for that pair.
        int[][] layouts = {{0, 0, R.layout.volume_controls_notification_bottom}, {0, 1, R.layout.volume_controls_notification},
                {1, 0, R.layout.volume_controls_notification_bottom_left}, {1, 1, R.layout.volume_controls_notification_left}};
        for (int[] layout : layouts) {
            setMode("isLeftHandMode", layout[0] == 1);
            setMode("isToggleOnTop", layout[1] == 1);
            show(6, 7);
            assertEquals(layout[2], notification().bigContentView.getLayoutId());
            assertEquals("Bluetooth", header(shown()));
        }
        setMode("isDarkNotification", false);
        prefs().edit().putInt("StatusBarIconIndex", 0).commit();
        show(3, 0);
        View views = shown();
        // The light style draws the header in opaque black.
        assertEquals(0xFF000000, ((TextView) views.findViewById(R.id.txtControlHeader)).getCurrentTextColor());
        // Level 0 means segment 0 is filled, which differs from level()'s -1 for no filled
        // segment.
        assertEquals(0, level(views));
        assertEquals(R.drawable.icn_notif_alarm_selected, iconOf(views, R.id.imgAlarm));
        assertEquals(R.drawable.icn_notif_ring, iconOf(views, R.id.imgRing));
        assertEquals(R.drawable.fulltransparent, notification().getSmallIcon().getResId());
    }

    @Test
    public void nextAndPreviousStepAndWrapAround() throws Exception {
        // These volumes fix the level each control shows: ring 9 → 4, Bluetooth 15 → 7, call 4 →
        // 2.
        audio.setStreamVolume(AudioManager.STREAM_RING, 9, 0);
        audio.setStreamVolume(6, 15, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        show(6, 7);
        // Next from Bluetooth (6) wraps to Ring (0); previous from Ring wraps back to 6.
        press(R.id.imgNext);
        assertEquals("Ring", header(shown()));
        assertEquals(4, level(shown()));
        press(R.id.imgPrevious);
        assertEquals("Bluetooth", header(shown()));
        assertEquals(7, level(shown()));
        // After this, the step to Call shows no system UI, so shownUi holds only the first two
        // streams.
        setMode("isShowSystemUI", false);
        press(R.id.imgPrevious);
        assertEquals("Call", header(shown()));
        assertEquals(2, level(shown()));
        assertEquals(Arrays.asList(AudioManager.STREAM_RING, 6), device.shownUi);
    }

    @Test
    public void levelsAreCappedAtSevenOnAMaximumOfEight() throws Exception {
        // Every stream, Bluetooth included, now has a maximum of 8.
        device.setStreamMaxVolume(8);
        audio.setStreamVolume(AudioManager.STREAM_RING, 8, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 8, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        launch();
        assertEquals("Ring", header(shown()));
        // A full volume of 8 shows level 7, the highest segment; alarm at 3 shows 3.
        assertEquals(7, level(shown()));
        press(R.id.imgNext);
        assertEquals("Notification", header(shown()));
        assertEquals(7, level(shown()));
        // A control icon jumps straight to its control; previous from Alarm (3) lands on Media
        // (2).
        press(R.id.imgMedia);
        assertEquals("Media", header(shown()));
        assertEquals(7, level(shown()));
        press(R.id.imgAlarm);
        assertEquals("Alarm", header(shown()));
        assertEquals(3, level(shown()));
        press(R.id.imgPrevious);
        assertEquals("Media", header(shown()));
        assertEquals(7, level(shown()));
    }

    @Test
    public void aMaximumBelowSevenStepsByOne() throws Exception {
        // With a maximum below 7, the expected levels equal the volumes here: ring 3 → 3, call 4 →
        // 4.
        device.setStreamMaxVolume(5);
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        launch();
        assertEquals("Ring", header(shown()));
        assertEquals(3, level(shown()));
        // Showing System (4) first makes Next land on Call (5).
        show(4, 0);
        press(R.id.imgNext);
        assertEquals("Call", header(shown()));
        assertEquals(4, level(shown()));
        // Segment 2 sets the call volume to exactly 2 at maximum 5.
        press(R.id.viewLevel2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(2, level(shown()));
        // Bluetooth then Previous returns to Call, which still shows the volume of 2 set by the
        // segment.
        press(R.id.imgBluetooth);
        press(R.id.imgPrevious);
        assertEquals("Call", header(shown()));
        assertEquals(2, level(shown()));
        press(R.id.imgSystem);
        press(R.id.imgInCallVoice);
        assertEquals("Call", header(shown()));
        assertEquals(2, level(shown()));
    }

    @Test
    public void segmentSetsStreamVolumeInStepsOfMaxOverSeven() throws Exception {
        // Media starts at level 0 with maximum 15.
        show(2, 0);
        press(R.id.viewLevel3);
        // Level 3 gives volume 6, and level 7 at 797 gives the full 15.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, level(shown()));
        // isCloseOnTap is unset here, so no close-dialogs broadcast goes out; once it is set, the
        // level-7 tap sends one.
        assertFalse(broadcastSent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        setMode("isCloseOnTap", true);
        press(R.id.viewLevel7);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Media", header(shown()));
        assertEquals(7, level(shown()));
        assertTrue(broadcastSent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Test
    public void ringerButtonsSetTheirOwnModeOnlyWithDndAccess() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With policy access granted, each ringer button sets its own mode and switches the header
        // to Ring.
        shadowOf(manager).setNotificationPolicyAccessGranted(true);
        int[][] buttons = {{R.id.imgRingerSilent, AudioManager.RINGER_MODE_SILENT},
                {R.id.imgRingerVibrate, AudioManager.RINGER_MODE_VIBRATE}, {R.id.imgRingerNormal, AudioManager.RINGER_MODE_NORMAL}};
        for (int[] button : buttons) {
            // The notification is reposted as Media each round, so the Ring header is proved to
            // come from the button press.
            show(2, 1);
            press(button[0]);
            assertEquals(button[1], audio.getRingerMode());
            assertEquals("Ring", header(shown()));
        }
        shadowOf(manager).setNotificationPolicyAccessGranted(false);
        // Without access, the mode stays at the normal mode left by the loop, a toast asks for the
        // permission and the shade is closed.
        press(R.id.imgRingerSilent);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(app().getString(R.string.txt_donotdisturbPermission), ShadowToast.getTextOfLatestToast());
        assertTrue(broadcastSent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Test
    public void stopCancelsTheNotificationOnly() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        show(2, 2);
        // Only the notification goes away; the media volume and the ringer mode are untouched.
        press(R.id.imgStopNotification);
        assertNull(notification());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void volumeSettingOpensSoundSettings() throws Exception {
        show(0, 0);
        setMode("isCloseOnTap", true);
        press(R.id.imgVolumeSetting);
        Intent settings = startedOnly();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, settings.getAction());
        // Started from a service rather than an activity, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(broadcastSent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Test
    public void floatingPanelSetsTheShownStreamAndHidesItself() throws Exception {
        // Overlays are allowed, and the panel lasts 3 s.
        ShadowSettings.setCanDrawOverlays(true);
        prefs().edit().putInt("PanelDurationSeconds", 3).commit();
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        show(3, 3);
        // The returned controller gives access to the service's own WindowManager, whose shadow
        // lists the attached views.
        ServiceController<?> service = press(R.id.imgFloatingPanel);
        assertTrue(broadcastSent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        View panel = windows.getViews().get(0);
        assertEquals("Alarm", ((TextView) panel.findViewById(R.id.txtPanelControl)).getText().toString());
        SeekBar seekBar = panel.findViewById(R.id.seekPanelVolume);
        // The SeekBar takes the alarm's maximum of 15 and current volume of 6.
        assertEquals(15, seekBar.getMax());
        assertEquals(6, seekBar.getProgress());
        seekBar.setProgress(11);
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // At 2900 ms the panel is still attached; the extra 100 ms reaches 3000 ms, when it is
        // removed and the service stops itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, windows.getViews().size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(windows.getViews().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Without overlay permission, the button opens MainActivity with the overlay_permission
        // extra, and only that intent goes on to request the overlay settings screen; a plain
        // launch does not.
        ShadowSettings.setCanDrawOverlays(false);
        press(R.id.imgFloatingPanel);
        Intent main = startedOnly();
        assertEquals(MainActivity.class.getName(), className(main));
        assertTrue(main.getBooleanExtra("overlay_permission", false));
        open(main);
        Intent settings = startedOnly();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.solvoza.volumeinnotification", settings.getDataString());
        launch();
        for (Intent intent : started()) {
            assertNotEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        }
    }

    @Test
    public void widgetsShowTheNotificationViewsWithoutStop() {
        audio.setStreamVolume(AudioManager.STREAM_RING, 9, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Two widgets are placed before the provider receives ACTION_APPWIDGET_ENABLED.
        int[] ids = widgets.createWidgets(VolumeControlWidget.class, R.layout.volume_controls_notification_bottom, 2);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(app(), VolumeControlWidget.class)));
        idle();
        assertEquals("Ring", header(shown()));
        // Posting System at level 5 also updates every placed widget, and each widget hides the
        // stop button.
        show(4, 5);
        for (int id : ids) {
            View widget = widgets.getViewFor(id);
            assertEquals("System", header(widget));
            assertEquals(5, level(widget));
            assertEquals(View.GONE, widget.findViewById(R.id.imgStopNotification).getVisibility());
        }
        // A widget placed later shows Ring at level 4 (ring volume 9 of 15), not the System view
        // posted at 889.
        View placedLater = widgets.getViewFor(widgets.createWidget(VolumeControlWidget.class, R.layout.volume_controls_notification_bottom));
        assertEquals("Ring", header(placedLater));
        assertEquals(4, level(placedLater));
        assertEquals(View.GONE, placedLater.findViewById(R.id.imgStopNotification).getVisibility());
    }
}
