package com.solvoza.volumeinnotification;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Implementation of Widget functionality.
 */
public class VolumeControlWidget extends AppWidgetProvider {
    /**
     * Redraws the notification as onEnabled does, which pushes the controls to every placed
     * widget, this one included.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        new VolumeNotifier(context).showVolumeNotification(0, IntentHelper.getVolumeLevel(context));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Shows the notification at index 0 without checking isAppEnabled. Widgets added later don't
     * trigger it again.
     */
    @Override
    public void onEnabled(Context context) {
        // Show the volume notification when the first widget is created
        new VolumeNotifier(context).showVolumeNotification(0, IntentHelper.getVolumeLevel(context));
    }

    /**
     * Removing the last widget leaves the notification showing.
     */
    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }
}
