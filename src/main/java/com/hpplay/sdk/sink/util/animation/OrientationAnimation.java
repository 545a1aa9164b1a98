/*
 * Tracks the orientation sensor's roll and rotates and scales a target view once the angle moves
 * by at least a degree. The constructor registers the listener at once, so release must be called
 * to stop events and let go of the view. setOriginSize and setTargetView must both be called
 * before any rotation happens; until then events are ignored. Each accepted angle is normalised to
 * 0-360 and passed, with the origin size, to SurfaceScaleHelper.rotateSurfaceView.
 */
package com.hpplay.sdk.sink.util.animation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Keeps a video surface upright on a rotating screen: follows the orientation sensor's roll and
 * rotates and scales the target surface with SurfaceScaleHelper once it changes by a degree.
 */
public class OrientationAnimation implements SensorEventListener {
    private static final String TAG = "OrientationAnimation";
    private final Context context;
    private SensorManager sensorManager;
    private View target;
    private int originWidth;
    private int originHeight;
    private int displayWidth;
    private int displayHeight;
    /**
     * The last roll applied, in the sensor's degrees; it starts at 0, so a first roll under one
     * degree is ignored.
     */
    private float rotation;

    public OrientationAnimation(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Listens from construction on; SENSOR_DELAY_UI sets the rate at which events arrive.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setOriginSize(int width, int height) {
        originWidth = width;
        originHeight = height;
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        SinkLog.i(TAG, "setDisplaySize " + width + "/" + height);
    }

    public void setTargetView(View view) {
        target = view;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[2] is the roll angle in degrees.
        float roll = event.values[2];
        // Skips events until a target and an origin size exist, and skips changes under one degree
        // to avoid redrawing on sensor jitter.
        if (target == null || originWidth <= 0 || originHeight <= 0 || Math.abs(roll - rotation) < 1f) {
            return;
        }
        rotation = roll;
        // Maps a negative roll into 0-360, so -30 becomes 330 and 30 stays 30.
        SurfaceScaleHelper.rotateSurfaceView(target, (roll % 360 + 360) % 360, context, originWidth, originHeight);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void release() {
        if (sensorManager != null) {
            // Clearing the manager makes a second release do nothing.
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        target = null;
    }
}
