/*
 * Passes each reading's third value to the animation's getScaleForRotation and applies the result
 * to both axes of its view, which keeps the aspect ratio.
 */
package com.hpplay.sdk.sink.util.animation;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;

/**
 * Scales the animation's view for the screen's roll angle while the animation is not suspended.
 */
class SensorEventHandler implements SensorEventListener {
    final SensorAnimation animation;

    SensorEventHandler(SensorAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // This is checked on every event, so setting suspended or clearing the view stops the
        // scaling without unregistering the listener.
        if (animation.suspended || animation.view == null) {
            return;
        }
        float scale = animation.getScaleForRotation(event.values[2]);
        animation.view.setScaleX(scale);
        animation.view.setScaleY(scale);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
