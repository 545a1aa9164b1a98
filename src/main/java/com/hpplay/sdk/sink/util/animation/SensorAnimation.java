/*
 * Registers an orientation-sensor listener at the fastest rate as soon as it is constructed, and
 * holds the state handed to that listener: the view, a suspended flag and a fit scale.
 * setDisplaySize derives the scale the content needs after a quarter turn. getScaleForRotation
 * blends between 1 and that scale according to the angle, and release unregisters the listener.
 */
package com.hpplay.sdk.sink.util.animation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class SensorAnimation {
    private static final String TAG = "SensorAnimation";
    private float maxSide;
    private float minSide;
    private float displayWidth, displayHeight;
    View view;
    private Context context;
    private float scale = 1f;
    boolean suspended = false;
    private SensorManager sensorManager = null;
    private SensorEventListener sensorListener = new SensorEventHandler(this);

    public SensorAnimation(Context context) {
        SinkLog.i(TAG, "SensorAnimation");
        this.context = context;
        // 获取传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // 获取默认的传感器
            Sensor sen = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // 注册监听器
            sensorManager.registerListener(sensorListener, sen, SensorManager.SENSOR_DELAY_FASTEST);
        }
        maxSide = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
        minSide = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);
    }

    private void onSensorTriggered() {
        suspend();
    }

    public float getScaleForRotation(float rotation) {
        // 将旋转角度规范到0-360范围内
        rotation = (rotation % 360 + 360) % 360;

        float newScale;
        // With rotation in [0, 360) the quarter is 0–3, and the result is 1 at 0° and 180° and
        // equals scale at 90° and 270°, moving linearly in between. With scale 0.5, 45° gives 1 +
        // 45·(−0.5)/90 = 0.75, and −30 (normalised to 330, quarter 3) gives 0.5 + 0.5·60/90 ≈
        // 0.83.
        int segment = (int) (rotation / 90);
        switch (segment % 4) {
            case 0:
                newScale = 1.0f + rotation * (scale - 1.0f) / 90.0f;
                break;
            case 1:
                newScale = scale + (1.0f - scale) * (rotation % 90) / 90.0f;
                break;
            case 2:
                newScale = 1.0f + (rotation % 90) / 90.0f * (scale - 1.0f);
                break;
            case 3:
                newScale = scale + (1.0f - scale) * (rotation % 90) / 90.0f;
                break;
            default:
                newScale = 1.0f;
                break;
        }
        return newScale;
    }

    public void setView(View mView) {
        this.view = mView;
    }

    public void setDisplaySize(float displayWidth, float displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        maxSide = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
        minSide = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);
        // Takes the smaller of the two fits for content turned a quarter turn: a 1920x1080 screen
        // showing 1920x1080 content compares 1920/1080 ≈ 1.78 with 1080/1920 = 0.5625, so scale
        // becomes 0.5625.
        if (maxSide / displayHeight < minSide / displayWidth) {
            scale = maxSide / displayHeight;
        } else {
            scale = minSide / displayWidth;
        }
        SinkLog.i(TAG, "setDisplaySize " + displayWidth + "/" + displayHeight + "/" + scale);
    }

    public void suspend() {
        this.suspended = true;
    }

    public void resume() {
        this.suspended = false;
    }

    public void release() {
        // Clears the suspended flag, and nulls the manager after unregistering so a second release
        // skips the unregister.
        resume();
        SinkLog.i(TAG, "release");
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
    }
}
