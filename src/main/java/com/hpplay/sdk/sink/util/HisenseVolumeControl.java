/*
 * Drives the volume on devices that listen for the "android.multiscreen.volumecontrol" broadcast.
 * Each command sends one Intent through ComponentTrigger.sendBroadcastSafe, with a direction extra
 * and a volume extra. raiseVolume and lowerVolume step by 1, setVolume sends an absolute level
 * with direction 2, and detectVolumeControl sends direction up with volume -1. No reply is read
 * here; syncVolume stores the max and current levels it is given in static fields, which hold -1
 * until the first sync.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * @description: 海信厂商的音量调节
 */
public class HisenseVolumeControl {
    private static final String TAG = "VolumeControlHisense";
    public static final String DIRECTORY_KEY = "directory";
    public static final String VOLUME_KEY = "volume";
    public static final String MAX_VOLUME_KEY = "maxVolume";
    private static final int VOLUME_UP = 1;
    private static final int VOLUME_DOWN = 0;
    private static final int VOLUME_SET = 2;
    /**
     * -1 means no level has been reported yet; syncVolume is the only writer of these fields in
     * this class.
     */
    public static int currentVolume = -1;
    public static int maxVolume = -1;

    public static void raiseVolume(Context context) {
        SinkLog.i(TAG, "raiseVolume");
        Intent volumeIntent = new Intent("android.multiscreen.volumecontrol");
        volumeIntent.putExtra(DIRECTORY_KEY, VOLUME_UP);
        volumeIntent.putExtra(VOLUME_KEY, 1);
        ComponentTrigger.sendBroadcastSafe(context, volumeIntent);
    }

    public static void lowerVolume(Context context) {
        SinkLog.i(TAG, "lowerVolume");
        Intent volumeIntent = new Intent("android.multiscreen.volumecontrol");
        volumeIntent.putExtra(DIRECTORY_KEY, VOLUME_DOWN);
        volumeIntent.putExtra(VOLUME_KEY, 1);
        ComponentTrigger.sendBroadcastSafe(context, volumeIntent);
    }

    /**
     * The value is sent as given; nothing here clamps it against maxVolume.
     */
    public static void setVolume(Context context, int volume) {
        SinkLog.i(TAG, "setVolume volume:" + volume);
        Intent volumeIntent = new Intent("android.multiscreen.volumecontrol");
        volumeIntent.putExtra(DIRECTORY_KEY, VOLUME_SET);
        volumeIntent.putExtra(VOLUME_KEY, volume);
        ComponentTrigger.sendBroadcastSafe(context, volumeIntent);
    }

    public static void detectVolumeControl(Context context) {
        SinkLog.i(TAG, "detectVolumeControl");
        Intent volumeIntent = new Intent("android.multiscreen.volumecontrol");
        volumeIntent.putExtra(DIRECTORY_KEY, VOLUME_UP);
        // Volume -1 with direction up tells this probe apart from a real one-step raise, which
        // sends 1.
        volumeIntent.putExtra(VOLUME_KEY, -1);
        ComponentTrigger.sendBroadcastSafe(context, volumeIntent);
    }

    public static void syncVolume(int max, int volume) {
        SinkLog.i(TAG, "updateVolume max:" + max + " current:" + volume);
        currentVolume = volume;
        maxVolume = max;
    }
}
