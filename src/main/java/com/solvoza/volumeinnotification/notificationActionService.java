/*
 * Runs one notification action per start command on a background thread, then refreshes the volume
 * notification through VolumeNotifier. Actions move the notification to the next, previous or a
 * given stream, set a stream's level, switch ringer mode, open sound settings or cancel a
 * notification. onStartCommand goes foreground on API 26 and later, fetches the AudioManager and
 * hands the intent to an ActionRunnable, whose thread calls handleAction and stops the service in
 * a finally block. Control ids 0–6 map to ring, notification, media, alarm, system, call and
 * stream 6, and volumes are shown on a 0–7 scale. Preferences decide whether the system volume
 * panel appears and whether system dialogs close after a tap.
 */
package com.solvoza.volumeinnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

public class notificationActionService extends Service {

    /**
     * Set true on each start and false on destroy. The worker loop clears it after one action, so
     * its body runs at most once per thread.
     */
    private boolean serviceRunning = true;
    /**
     * Null until onStartCommand fetches it. The worker thread is started after that assignment, so
     * every action path can use it.
     */
    private AudioManager audioManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // On API 26 and later the service posts a foreground notification with empty title and
        // text, on the channel with this id, under id 98651.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.solvoza.volumeinnotification.notification";

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("").build();

            startForeground(98651, notification);
        }

        // Fetched here, before the worker starts, because every action path uses it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        serviceRunning = true;

        // Each start spawns its own thread that carries its own intent, so the audio calls stay
        // off the main thread.
        ActionRunnable actionRunnable = new ActionRunnable(intent);
        (new Thread(actionRunnable)).start();


        // With START_NOT_STICKY, a killed service is not recreated unless new start intents are
        // pending, so the intent the worker reads is never a null restart intent.
        return START_NOT_STICKY;
    }

    /**
     * Adjusting a stream by 0 with FLAG_SHOW_UI leaves its volume unchanged but makes the system
     * show its volume panel for that stream. Returns at once when the isShowSystemUI preference,
     * default true, is false. Ids outside 0–6 do nothing.
     */
    private void showSystemVolumePanel(int controlId) {

        boolean showSystemUI = MyApplication.defaultPreferences.getBoolean("isShowSystemUI", true);

        if(!showSystemUI)
            return;
        switch (controlId) {
            case 0:
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_SHOW_UI);
                break;
            case 1:
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_SHOW_UI);
                break;
            case 2:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                break;
            case 3:
                audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_SHOW_UI);
                break;
            case 4:
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_SHOW_UI);
                break;
            case 5:
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, AudioManager.FLAG_SHOW_UI);
                break;
            case 6:
                // stream 6 is the Bluetooth SCO stream
                audioManager.adjustStreamVolume(6, 0, AudioManager.FLAG_SHOW_UI);
                break;
        }
    }

    /**
     * Converts a 0–7 level to the stream's own range in steps of max/7, at least 1. For example,
     * with max 15 the step is 2, so level 3 sets volume 6 and reports level 3.
     */
    private void setStreamLevel(int streamType, int newVolumeLevel, int controlId) {

        int streamMaxVolume = audioManager.getStreamMaxVolume(streamType);
        // The step is at least 1, so the division below never divides by zero and streams with
        // fewer than 7 steps still move by one per level.
        int volumeLevel = Math.max(1, streamMaxVolume / 7);
        int newVolume = newVolumeLevel * volumeLevel;
        // Level 7 goes to the true maximum because 7 × step can fall short of it. With max 15, 7 ×
        // 2 = 14, yet the stream is set to 15.
        if (newVolumeLevel == 7) {
            audioManager.setStreamVolume(streamType,
                    streamMaxVolume, AudioManager.FLAG_PLAY_SOUND);
        } else {
            audioManager.setStreamVolume(streamType,
                    newVolume,
                    AudioManager.FLAG_PLAY_SOUND);
        }
        // newVolume always holds level × step, even for level 7, so this division gives back the
        // requested level rather than one read from the stream.
        int convertedVolumeLevel = newVolume / volumeLevel;
        // A fresh notifier is built on the application context for each update.
        VolumeNotifier volumeNotifier = new VolumeNotifier(MyApplication.appContext);
        volumeNotifier.showVolumeNotification(controlId, convertedVolumeLevel);
    }

    /**
     * Returns true when, on API 24 or later, notification policy access is not granted; the caller
     * must then skip the ringer change. In that case it also shows a toast and collapses system
     * dialogs. Below API 24, or with access granted, it returns false.
     */
    private boolean checkDndPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = VolumeNotifier.getNotificationManager();
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                // This runs on the worker thread, which has no Looper, so the toast is shown from
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_donotdisturbPermission), Toast.LENGTH_LONG).show();
                    }
                });
                // Closing the system dialogs collapses the notification shade so the user sees the
                // toast.
                Intent iCloseSystemDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(iCloseSystemDialogs);
                return true;
            }
        }

        return false;
    }

    /**
     * Carries the start intent into the worker thread; it uses the service's audioManager and
     * helper methods.
     */
    private class ActionRunnable implements Runnable {


        Intent intent;

        ActionRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                // A stop on destroy before the thread gets here skips the action, but stopSelf
                // below still runs.
                while (serviceRunning) {
                    handleAction(getApplicationContext(), intent); //handling of requests
                    serviceRunning = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                // Runs even after a failure, so each start ends by stopping the service.
                stopSelf();
            }

        }

        /**
         * Chooses a branch by comparing the action string case-insensitively. Each volume branch
         * ends by reposting the notification with a control id and a 0–7 level.
         */
        public void handleAction(Context context, Intent intent) {
            final String action = intent.getAction();


            //Current Control
            // 0 - Ringer
            // 1 - Notifications
            // 2 - Media
            // 3 - Alarm
            // 4 - System Volume
            // 5 - Call
            // 6 - Bluetooth SCO

            if (action.equalsIgnoreCase("action_next_controls")) {
                // A missing extra defaults to control 0.
                int current_controlId = intent.getIntExtra("args_control_id", 0);
                int next_controlId = 0;

                // Wraps 6 back to 0, so repeated taps cycle through all seven controls.
                if (current_controlId == 6)
                    next_controlId = 0;
                else
                    next_controlId = current_controlId + 1;

                // The system panel is requested before the level is read; the adjustment by 0
                // leaves the volume unchanged.
                showSystemVolumePanel(next_controlId);
                int currentVolume = 0;

                // Reports the level on the 0–7 scale as stream volume divided by max/7 (at least 1),
                // capped at 7 as when picking. For example, max 15 and volume 9 give 9 / 2 = 4.
                switch (next_controlId) {
                    case 0:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING) / currentVolume;
                        break;
                    case 1:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / currentVolume;
                        break;
                    case 2:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / currentVolume;
                        break;
                    case 3:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / currentVolume;
                        break;
                    case 4:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / currentVolume;
                        break;
                    case 5:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / currentVolume;
                        break;
                    case 6:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(6) / 7);
                        currentVolume = audioManager.getStreamVolume(6) / currentVolume;
                        break;
                    // An out-of-range incoming id, such as 9, gives next id 10. That id lands here
                    // and reports level 0.
                    default:
                        break;
                }

                // The division can pass 7 when max is not a multiple of 7. With max 20 the step is
                // 2, so volume 20 gives 10, which is capped to 7.
                if (currentVolume >= 7)
                    currentVolume = 7;

                // Reposts the notification on the newly chosen control with its level.
                new VolumeNotifier(MyApplication.appContext).showVolumeNotification(next_controlId, currentVolume);
            } else if (action.equalsIgnoreCase("action_previous_controls")) {
                int current_controlId = intent.getIntExtra("args_control_id", 0);
                int next_controlId = 0;

                // Wraps 0 to 6, the reverse of the next-controls branch.
                if (current_controlId == 0)
                    next_controlId = 6;
                else
                    next_controlId = current_controlId - 1;

                showSystemVolumePanel(next_controlId);

                int currentVolume = 0;

                // Converts the volume the same way as the next-controls branch, and an
                // out-of-range id again reports 0.
                switch (next_controlId) {
                    case 0:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING) / currentVolume;
                        break;
                    case 1:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / currentVolume;
                        break;
                    case 2:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / currentVolume;
                        break;
                    case 3:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / currentVolume;
                        break;
                    case 4:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / currentVolume;
                        break;
                    case 5:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / currentVolume;
                        break;
                    case 6:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(6) / 7);
                        currentVolume = audioManager.getStreamVolume(6) / currentVolume;
                        break;
                    default:
                        break;
                }

                // Same cap as above; for example, max 20 and volume 19 give 19 / 2 = 9, shown as
                // 7.
                if (currentVolume >= 7)
                    currentVolume = 7;

                new VolumeNotifier(MyApplication.appContext).showVolumeNotification(next_controlId, currentVolume);
            } else if (action.equalsIgnoreCase("action_set_current_controls")) {
                // The id is taken as is, with no wrapping, so an id beyond 6 leaves the level at
                // 0.
                int next_controlId = intent.getIntExtra("args_control_id", 0);

                showSystemVolumePanel(next_controlId);


                int currentVolume = 0;

                switch (next_controlId) {
                    case 0:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING) / currentVolume;
                        break;
                    case 1:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / currentVolume;
                        break;
                    case 2:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / currentVolume;
                        break;
                    case 3:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / currentVolume;

                        break;
                    case 4:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / currentVolume;
                        break;
                    case 5:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 7);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / currentVolume;
                        break;
                    case 6:
                        currentVolume = Math.max(1, audioManager.getStreamMaxVolume(6) / 7);
                        currentVolume = audioManager.getStreamVolume(6) / currentVolume;
                        break;
                    default:
                        break;
                }

                // Caps the level as in the other branches.
                if (currentVolume >= 7)
                    currentVolume = 7;

                new VolumeNotifier(MyApplication.appContext).showVolumeNotification(next_controlId, currentVolume);
            } else if (action.equalsIgnoreCase("action_stop_notification")) {
                // Cancels the notification with id 954 through VolumeNotifier, and nothing is
                // reposted.
                VolumeNotifier.cancelNotification(954);
            } else if (action.equalsIgnoreCase("action_ringer_normal")) {
                // Setting the ringer mode without policy access can be refused by the system with
                // a SecurityException, so the change is skipped once the user has been told.
                if (checkDndPermission())
                    return;
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                // The notification is switched to control 0, with its level taken from
                // IntentHelper.getVolumeLevel.
                new VolumeNotifier(MyApplication.appContext).showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
            } else if (action.equalsIgnoreCase("action_ringer_silent")) {
                if (checkDndPermission())
                    return;
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                // Same as the normal-mode branch, but for silent mode.
                new VolumeNotifier(MyApplication.appContext).showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
            } else if (action.equalsIgnoreCase("action_ringer_vibrate")) {
                if (checkDndPermission())
                    return;
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                // Same again for vibrate mode.
                new VolumeNotifier(MyApplication.appContext).showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
            } else if (action.equalsIgnoreCase("action_open_volumesetting")) {
                // Opens the system sound settings from the worker thread.
                Intent soundSettingsIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                // A service has no task of its own, so the activity needs a new one.
                soundSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(soundSettingsIntent);

                // Dialogs close only when isCloseOnTap is set; the default is false.
                boolean closeOnuse = MyApplication.defaultPreferences.getBoolean("isCloseOnTap", false);

                if (closeOnuse) {
                    Intent iCloseSystemDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(iCloseSystemDialogs);
                }
            } else if (action.equalsIgnoreCase("action_set_current_volumelevel")) {
                // A missing control extra defaults to 0, and ids outside 0–6 change no stream.
                int current_controlId = intent.getIntExtra("args_control_id", 0);
                int newVolumeLevel = 0;

                switch (current_controlId) {
                    case 0:
                        // Each case reads the requested level, falling back to the stream's
                        // current raw volume, and passes it with the matching stream to
                        // setStreamLevel. That call also reposts the notification.
                        newVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_RING));
                        setStreamLevel(AudioManager.STREAM_RING, newVolumeLevel, current_controlId);
                        break;
                    case 1:
                        newVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
                        setStreamLevel(AudioManager.STREAM_NOTIFICATION, newVolumeLevel, current_controlId);
                        break;
                    case 2:
                        newVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                        setStreamLevel(AudioManager.STREAM_MUSIC, newVolumeLevel, current_controlId);
                        break;
                    case 3:
                        newVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                        setStreamLevel(AudioManager.STREAM_ALARM, newVolumeLevel, current_controlId);
                        break;
                    case 4:
                        newVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
                        setStreamLevel(AudioManager.STREAM_SYSTEM, newVolumeLevel, current_controlId);
                        break;
                    case 5:
                        newVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                        setStreamLevel(AudioManager.STREAM_VOICE_CALL, newVolumeLevel, current_controlId);
                        break;
                    case 6:
                        newVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(6));
                        setStreamLevel(6, newVolumeLevel, current_controlId);
                        break;
                }

                // Same isCloseOnTap check as the sound-settings branch; it runs even when no
                // stream was changed.
                boolean closeOnuseVolume = MyApplication.defaultPreferences.getBoolean("isCloseOnTap", false);

                if (closeOnuseVolume) {
                    Intent iCloseSystemDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(iCloseSystemDialogs);
                }
            } else {
                // Any other action rebuilds the notification for control 0, with the level from
                // IntentHelper.
                new VolumeNotifier(MyApplication.appContext).showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));

            }
        }

    }


}
