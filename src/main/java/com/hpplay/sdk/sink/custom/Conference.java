/*
 * Wraps an optional ConferenceClient and forwards server, cast, mirror, PIN and remote-device
 * events to it. The client is created only when DeviceFeature.getUpgradeValue() is nonzero. Every
 * public method checks the client field first, so with no client each call does nothing and
 * returns null, false or nothing. Cast start and stop reach the client only for castType 2 with
 * mimeType 102, while the mirror video start and end callbacks forward without that filter. After
 * release() clears the field, every method behaves as if the feature were off.
 */
package com.hpplay.sdk.sink.custom;

import android.content.Context;
import android.media.projection.MediaProjection;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.conference.ConferenceClient;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkHttpServer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class Conference {
    private static final String TAG = "Conference";
    /**
     * Null when the feature is off or after release(); every method tests it before use.
     */
    private ConferenceClient client = null;


    public Conference(Context context) {
        // Any nonzero upgrade value enables the client; zero leaves it null for this object's
        // whole lifetime.
        if (DeviceFeature.getUpgradeValue() != 0) {
            client = new ConferenceClient(context);
        }
    }

    public void onServerStarted() {
        if (client == null) {
            return;
        }
        SinkLog.i(TAG, "init");
        // The constructor does not call init(), so the client stays uninitialised until this
        // method runs.
        client.init();
    }

    public void refreshPinCode() {
        if (client == null) {
            SinkLog.w(TAG, "refreshPinCode invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "refreshPinCode ");
        client.refreshPinCode();
    }

    public String getPinCode() {
        if (client == null) {
            SinkLog.w(TAG, "getPinCode invalid ConferenceClient");
            // Null here means there is no client, so callers must handle a null PIN.
            return null;
        }
        String ret = client.getPinCode();
        return ret;
    }

    public void onCastStart(OutParameters params) {
        if (client == null) {
            return;
        }
        if (params == null) {
            return;
        }
        // Both filters must match: castType 2 with mimeType 101 is ignored. onCastStop checks the
        // same pair, so start and stop reach the client for the same casts.
        if (params.castType != 2) {
            return;
        }
        if (params.mimeType != 102) {
            return;
        }
        SinkLog.i(TAG, "startMirror");
        client.startMirror(params);
    }


    public void onMirrorVideoStart(OutParameters params) {
        if (client == null) {
            return;
        }
        SinkLog.i(TAG, "onMirrorStart");
        // No castType or mimeType filter here, unlike onCastStart.
        client.onMirrorStart(params);
    }


    public void onCastStop(OutParameters params, int extra) {
        if (client == null) {
            return;
        }
        if (params == null) {
            return;
        }
        if (params.castType != 2) {
            return;
        }
        if (params.mimeType != 102) {
            return;
        }
        SinkLog.i(TAG, "stopMirror");
        client.stopMirror(params, extra);

    }

    public void onMirrorVideoEnd(OutParameters params) {
        if (client == null) {
            return;
        }
        SinkLog.i(TAG, "onMirrorStop");
        client.onMirrorStop(params);
    }

    public void applyAllowedPorts(LelinkHttpServer server) {
        if (client == null) {
            return;
        }
        // Without a client the server's allowed ports are left untouched.
        server.setAllowedPorts(ConferenceClient.getAllowedPorts());
    }

    public Response handleRequest(IHTTPSession session) {
        // Null covers both the no-client case and non-conference paths. "/conference/pin" is
        // forwarded and "/other" is not. With no client, the short-circuit means session is never
        // read.
        if (client == null ||!session.getUri().startsWith("/conference")) {
            return null;
        }
        return client.handleRequest(session);
    }

    public void setMediaProjection(MediaProjection mediaProjection) {

        // Logged even when there is no client.
        SinkLog.i(TAG, "setMediaProjection mediaProjection:" + mediaProjection + "  mConferenceClient:" + client);
        if (client != null) {
            client.setMediaProjection(mediaProjection);
        }

    }

    public boolean updateState(int newState) {
        if (client == null) {
            return false;
        }
        SinkLog.i(TAG, "updateState");
        client.updateState(newState);
        // True only reports that a client received the state, not any result from it.
        return true;
    }

    public void onServiceInfo(String uid, ConferenceServiceInfo info) {
        if (client == null) {
            SinkLog.w(TAG, "dispatchMirror invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "dispatchMirror " + uid);
        // The log labels use the dispatchMirror name that is called here, not the method name.
        client.dispatchMirror(uid, info);
    }

    /** A sender at sourceIp asks for the multi-mirror devices; the client answers it. */
    public void onMultiMirrorDeviceQuery(String sourceIp) {
        // The IP string is passed unchanged as the info argument.
        sendMultiMirrorDeviceInfo(sourceIp);
    }

    public void sendMultiMirrorDeviceInfo(String info) {
        if (client == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceInfo invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "sendMultiMirrorDeviceInfo " + info);
        client.sendMultiMirrorDeviceInfo(info);
    }

    public void closeRemoteDevice() {
        if (client == null) {
            SinkLog.w(TAG, "closeRemoteDeivce invalid ConferenceClient");
            return;
        }
        client.closeRemoteDevice();
    }

    public boolean hasRemoteDevice() {
        if (client == null) {
            SinkLog.w(TAG, "hasRemoteDevice invalid ConferenceClient");
            return false;
        }
        boolean ret = client.hasRemoteDevice();
        return ret;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (client != null) {
            client.release();
            // Clearing the field makes later calls no-ops and stops a second release of the same
            // client.
            client = null;
        }
    }
}
