/*
 * Forwards player events to the protocol layer's playerCallback in the session's BridgeContext.
 * Each method passes its arguments through unchanged and silently drops the event when no callback
 * is registered.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.Session;

/*
 *  协议层事件交互控制器
 */
public class ProtocolSender implements IActiveControl {
    private final String TAG = "ProtocolSender";
    /**
     * Captured once at construction, so Session.protocolParams must be non-null by then;
     * playerCallback is read on every call, so a callback registered later is still used.
     */
    private BridgeContext protocol;

    public ProtocolSender() {
        protocol = Session.getInstance().protocolParams;
    }

    /**
     * The key is passed through as is in every method; nothing here checks it for null or
     * emptiness.
     */
    public void start(String key) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.start(key);
        }
    }

    public void pause(String key) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.pause(key);
        }
    }

    /**
     * byUser is forwarded unchanged; PlayReporter.stop is the caller in the code shown.
     */
    public void stop(String key, boolean byUser) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.stop(key, byUser);
        }
    }

    public void seekStart(String key, int position) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.seekStart(key, position);
        }
    }

    public void seekComplete(String key, int position) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.seekComplete(key, position);
        }
    }

    public void setDuration(String key, int duration) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.setDuration(key, duration);
        }
    }

    public void setCurrentPosition(String key, int duration) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.setCurrentPosition(key, duration);
        }
    }

    public void setInfo(String key, int what, int extra) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.setInfo(key, what, extra);
        }
    }

    public void setError(String key, int what, int extra) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.setError(key, what, extra);
        }
    }

    public void complete(String key) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.complete(key);
        }
    }

    public void updateVolume(String key) {
        if (protocol.playerCallback != null) {
            protocol.playerCallback.updateVolume(key);
        }
    }
}
