package com.solvoza.volumeinnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ServiceCallReceiver extends BroadcastReceiver {
    /**
     * Forwards the received broadcast, with its action and extras, to the
     * floating panel service or the notification action service.
     *
     * @param context the receiver's context
     * @param intent  the received broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent;
        // getAction() must be non-null or this throws. The floating panel action first broadcasts
        // CLOSE_SYSTEM_DIALOGS, which collapses an open notification shade.
        if (intent.getAction().equalsIgnoreCase("action_floating_panel")) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            serviceIntent = new Intent(context, floatingPanelService.class);
        } else {
            serviceIntent = new Intent(context, notificationActionService.class);
        }

        // Copies the action and any extras so the service receives the same request.
        serviceIntent.setAction(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            serviceIntent.putExtras(extras);
        }
        //Start the service or foreground service based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a background start must use startForegroundService. The service then
            // has to call startForeground promptly or the system stops it.
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }
}
