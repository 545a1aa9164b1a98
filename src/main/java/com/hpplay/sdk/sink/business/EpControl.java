/*
 * Schedules a delayed stop for a cast and withdraws it when the cast moves on. markCastStarted (or
 * recordOpen) posts one main-looper message that carries the key, delayed by the cloud-configured
 * tip time. markCastPrepared and markCastHandled remove that message only when their key matches
 * the one last stored, and stop removes it unconditionally. When the message fires,
 * EpControlHandlerCallback stops that cast.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class EpControl {
    private final static String TAG = "EPControl";
    private Handler handler;

    /**
     * Message code shared with EpControlHandlerCallback, which acts only on what 1.
     */
    private final int taskMessageWhat = 1;

    private Session session = Session.getInstance();
    BridgeContext config = session.protocolParams;
    /**
     * Key of the most recently scheduled cast, which markCastPrepared and markCastHandled compare
     * against. setPlayKey replaces it without scheduling anything.
     */
    private String key;

    public EpControl() {
        handler = new Handler(Looper.getMainLooper(), new EpControlHandlerCallback(this));
    }


    public void markCastStarted(String key) {
        // Any earlier pending stop is dropped first, so at most one stop stays queued. If the
        // feature is disabled, the pending stop is still cancelled and the key is left unchanged.
        cancelPending();
        boolean isStart = session.getCloudConfig().isEpTipEnabled();
        if (!isStart) {
            SinkLog.w(TAG, "trig tip ignore");
            return;
        }
        int delay = session.getCloudConfig().getEpTipTime();
        SinkLog.i(TAG, "trig tip:" + delay);
        // A non-positive configured time falls back to 10, so a configured 0 makes the stop fire
        // 10 * 1000 = 10000 ms later.
        if (delay <= 0) {
            SinkLog.i(TAG, "trig invalid time, use default value");
            delay = 10;
        }
        this.key = key;
        handler.sendMessageDelayed(handler.obtainMessage(taskMessageWhat, key), delay * 1000);
    }

    public void cancelPending() {
        if (handler != null && handler.hasMessages(taskMessageWhat)) {
            SinkLog.i(TAG, "cancelPreTask");
            handler.removeMessages(taskMessageWhat);
        }
    }

    public void markCastPrepared(String key) {
        if (handler == null) {
            SinkLog.w(TAG, "completeTask ignore");
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a null key matches when no key has been
        // stored.
        if (TextUtils.equals(this.key, key)) {
            SinkLog.i(TAG, "completeTask");
            handler.removeMessages(taskMessageWhat);
        } else {
            SinkLog.w(TAG, "completeTask ignore, unEqual key:" + key + "/" + this.key);

        }
    }

    public void markCastHandled(String key) {
        if (handler == null) {
            SinkLog.w(TAG, "cancelTask ignore");
            return;
        }
        if (TextUtils.equals(this.key, key)) {
            SinkLog.i(TAG, "cancelTask");
            handler.removeMessages(taskMessageWhat);
        } else {
            SinkLog.w(TAG, "cancelTask ignore, unEqual key:" + key + "/" + this.key);
        }
    }

    public void recordOpen(String key) {
        markCastStarted(key);
    }

    public void setPlayKey(String key) {
        this.key = key;
    }

    public void stop() {
        SinkLog.i(TAG, "release");
        if (handler != null) {
            handler.removeMessages(taskMessageWhat);
        }
    }
}
