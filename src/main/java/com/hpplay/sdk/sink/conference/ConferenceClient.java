/*
 * Wraps an optional IConferenceClient and forwards each call to it, so callers never need to check
 * whether a conference implementation was loaded. init creates the wrapped client lazily through
 * ConferenceLoader, passing the conference callback held in Session, and release drops it. Every
 * forwarding method tests the field first. Before init, after release, or when the loader yields
 * nothing, void calls do nothing, getPinCode and handleRequest return null, and hasRemoteDevice
 * returns false. The expected order is init, then the mirror and request calls, then release; an
 * init after release loads a fresh client.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Holds the conference client built by ConferenceLoader. Without an implementation (or without a
 * conference server URL) there is none, and every call does nothing or answers null/false.
 */
public class ConferenceClient {
    private static final String TAG = "ConferenceClient";
    private Context context;
    /**
     * Null until init gets a client from the loader, and null again after release; every method
     * tests it before forwarding.
     */
    private IConferenceClient client;

    public ConferenceClient(Context context) {
        this.context = context;
    }

    /** Ports the conference services use: the remote (agent) port and the server port. */
    public static int[] getAllowedPorts() {
        return new int[]{Preference.getInstance().getRemotePort(), Session.getInstance().errorCount};
    }

    /** Loads the implementation at server start, once the conference server URL is known. */
    public void init() {
        // A client is loaded only when none is held, so a second init reuses the same instance but
        // still calls its init again.
        if (client == null) {
            client = ConferenceLoader.createClient(context, Session.getInstance().conferenceCallback);
        }
        SinkLog.i(TAG, "init client: " + client);
        // The loader may return null; the log above records that, and nothing further runs.
        if (client != null) {
            client.init();
        }
    }

    public void refreshPinCode() {
        if (client != null) {
            client.refreshPinCode();
        }
    }

    public String getPinCode() {
        return client != null ? client.getPinCode() : null;
    }

    public void startMirror(OutParameters params) {
        if (client != null) {
            client.startMirror(params);
        }
    }

    public void onMirrorStart(OutParameters params) {
        if (client != null) {
            client.onMirrorStart(params);
        }
    }

    public void stopMirror(OutParameters params, int extra) {
        if (client != null) {
            client.stopMirror(params, extra);
        }
    }

    public void onMirrorStop(OutParameters params) {
        if (client != null) {
            client.onMirrorStop(params);
        }
    }

    public Response handleRequest(IHTTPSession session) {
        return client != null ? client.handleRequest(session) : null;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        if (client != null) {
            client.setMediaProjection(mediaProjection);
        }
    }

    public void updateState(int state) {
        if (client != null) {
            client.updateState(state);
        }
    }

    public void dispatchMirror(String uid, ConferenceServiceInfo info) {
        if (client != null) {
            client.dispatchMirror(uid, info);
        }
    }

    public void sendMultiMirrorDeviceInfo(String info) {
        if (client != null) {
            client.sendMultiMirrorDeviceInfo(info);
        }
    }

    public void closeRemoteDevice() {
        if (client != null) {
            client.closeRemoteDevice();
        }
    }

    public boolean hasRemoteDevice() {
        // The short-circuit answers false without touching a missing client.
        return client != null && client.hasRemoteDevice();
    }

    public void release() {
        if (client != null) {
            client.release();
            // Clearing the field turns later calls into no-ops and lets the next init load a new
            // client.
            client = null;
        }
    }
}
