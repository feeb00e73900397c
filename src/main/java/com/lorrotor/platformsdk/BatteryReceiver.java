/*
 * Turns each battery-change broadcast into a 0 to 100 percentage stored in Platform.batteryLevel.
 */
package com.lorrotor.platformsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps Platform.batteryLevel as a percentage from ACTION_BATTERY_CHANGED broadcasts.
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Absent extras read as -1 and keep the previous value; scale > 0 also prevents dividing
        // by zero. Integer math: level 37 of scale 50 gives 74.
        if (level >= 0 && scale > 0) {
            Platform.batteryLevel = level * 100 / scale;
        }
    }
}
