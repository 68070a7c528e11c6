package com.solvoza.volumeinnotification;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's audio as the notification jobs need it: Robolectric's audio plus the Bluetooth SCO
 * stream (6), which it doesn't model, and a record of the streams whose volume UI was shown.
 */
@Implements(AudioManager.class)
public class DeviceAudio extends ShadowAudioManager {

    final List<Integer> shownUi = new ArrayList<>();
    private int bluetoothVolume;
    private int bluetoothMax = 15;

    @Override
    public void setStreamMaxVolume(int maxVolume) {
        super.setStreamMaxVolume(maxVolume);
        bluetoothMax = maxVolume;
    }

    @Implementation
    @Override
    protected int getStreamMaxVolume(int stream) {
        return stream == 6 ? bluetoothMax : super.getStreamMaxVolume(stream);
    }

    @Implementation
    @Override
    protected int getStreamVolume(int stream) {
        return stream == 6 ? bluetoothVolume : super.getStreamVolume(stream);
    }

    @Implementation
    @Override
    protected void setStreamVolume(int stream, int volume, int flags) {
        if (stream == 6) {
            bluetoothVolume = volume;
        } else {
            super.setStreamVolume(stream, volume, flags);
        }
    }

    @Implementation
    @Override
    protected void adjustStreamVolume(int stream, int direction, int flags) {
        if ((flags & AudioManager.FLAG_SHOW_UI) != 0) {
            shownUi.add(stream);
        }
        super.adjustStreamVolume(stream, direction, flags);
    }
}
