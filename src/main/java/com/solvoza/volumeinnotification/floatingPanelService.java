/*
 * Each start command replaces any shown panel with a new overlay window for the control ID in the
 * "args_control_id" extra, binding a SeekBar to that control's stream through AudioManager. The
 * windowManager and panel fields are shared by onStartCommand, removePanel and onDestroy; panel is
 * non-null only while it is attached. A main-looper Handler removes the panel and stops the
 * service after the delay; every new start clears the pending removal first, so the timer
 * restarts. From API 23, without overlay permission, the service hands over to MainActivity and
 * exits without showing anything.
 */
package com.solvoza.volumeinnotification;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows a floating panel over other apps for one control: its name and a SeekBar over its stream.
 * The panel removes itself after PanelDurationSeconds (default 5) and the service stops.
 */
public class floatingPanelService extends Service {

    /**
     * Indexed by control ID 0–6, in the order of the control table in notificationActionService.
     */
    private static final int[] STREAMS = {AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_VOICE_CALL, 6};
    /**
     * Parallel to STREAMS: the same control ID indexes both, so index 6 pairs stream 6 with the
     * Bluetooth label.
     */
    private static final int[] NAMES = {R.string.txt_Ring, R.string.txt_Notification,
            R.string.txt_Media, R.string.txt_Alarm, R.string.txt_System, R.string.txt_InCallVoice,
            R.string.txt_Bluetooth};

    /**
     * Created on the service's thread, the main thread, so the delayed removal runs there
     * alongside the window calls.
     */
    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private View panel;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from API 26, so it goes foreground first, on the
        // channel notificationActionService uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.solvoza.volumeinnotification.notification";
            Notification notification = new Notification.Builder(this, channelId)
                    .setContentTitle("")
                    .setContentText("").build();
            // Foreground ID 98652 is separate from ID 954, which AppDriver reads as the app's
            // posted volume notification.
            startForeground(98652, notification);
        }

        // Without overlay permission MainActivity asks for it and the panel isn't shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent permissionIntent = new Intent(this, MainActivity.class);
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            permissionIntent.putExtra("overlay_permission", true);
            startActivity(permissionIntent);
            // The service stops before reading the intent, so no window is added without
            // permission.
            stopSelf();
            return START_NOT_STICKY;
        }

        // A second start while a panel is showing detaches the old one first, so at most one panel
        // is attached.
        removePanel();
        // A missing extra gives 0 (Ring); any ID outside 0–6 throws ArrayIndexOutOfBoundsException
        // on the next line.
        int controlId = intent.getIntExtra("args_control_id", 0);
        final int stream = STREAMS[controlId];
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        panel = LayoutInflater.from(this).inflate(R.layout.floating_panel, null);
        ((TextView) panel.findViewById(R.id.txtPanelControl)).setText(NAMES[controlId]);
        SeekBar seekBar = panel.findViewById(R.id.seekPanelVolume);
        // Max and progress are both in the stream's own volume steps, so progress maps 1:1 to the
        // volume index; for example, max 15 with alarm at 6 gives progress 6.
        seekBar.setMax(audioManager.getStreamMaxVolume(stream));
        seekBar.setProgress(audioManager.getStreamVolume(stream));
        // The listener is attached after the initial setProgress, so opening the panel does not
        // write the volume back.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls also change the volume
                // (the test sets 11 and reads 11 back).
                audioManager.setStreamVolume(stream, progress, AudioManager.FLAG_PLAY_SOUND);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // API 26+ only accepts TYPE_APPLICATION_OVERLAY for app overlays, so TYPE_PHONE is used
        // only below that.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(panel, params);

        // Drops the removal posted by an earlier start, so the new panel gets the full duration.
        handler.removeCallbacksAndMessages(null);
        // The delay is the seconds preference times 1000L, computed as a long; with
        // PanelDurationSeconds 3 it is 3000 ms, so the test still sees the panel at 2900 ms and
        // none at 3000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removePanel();
                stopSelf();
            }
        }, MyApplication.defaultPreferences.getInt("PanelDurationSeconds", 5) * 1000L);

        return START_NOT_STICKY;
    }

    private void removePanel() {
        if (panel != null) {
            // removeView needs the windowManager set in the same start that created the panel;
            // nulling panel afterwards makes repeat calls do nothing.
            windowManager.removeView(panel);
            panel = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending removal before detaching, so the runnable cannot call removePanel or
        // stopSelf after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
        removePanel();
        super.onDestroy();
    }
}
