// Stand-in for the wireless-conference program that conference builds of the SDK load by name
// (conference.ConferenceLoader): outside code, not here. It keeps what the SDK hands it (media
// projection, state, the mirror and the remote device in use) and gives the receiver a PIN of its own,
// told to the app through IConferenceCallback.ACTION_PINCODE.
// HTTP calls of conference senders (/conference...) are answered with the state as JSON.
package com.hpplay.sdk.sink.conference.program;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.conference.ConferenceConfig;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.conference.IConferenceClient;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

import java.security.SecureRandom;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

public class ConferenceClientImpl implements IConferenceClient {
    private static final String TAG = "ConferenceClientImpl";
    private final ConferenceConfig config;
    private final SecureRandom random = new SecureRandom();
    private String pinCode;
    private int state;
    private MediaProjection projection;
    private OutParameters mirror;
    private String remoteDevice;

    public ConferenceClientImpl(Context context, ConferenceConfig config) {
        this.config = config;
    }

    @Override
    public void init() {
        SinkLog.i(TAG, "init " + config.name + " at " + CloudUrls.conferenceServerUrl);
        refreshPinCode();
    }

    @Override
    public void refreshPinCode() {
        pinCode = String.format("%06d", random.nextInt(1000000));
        if (config.callback != null) {
            config.callback.onActionEvent(IConferenceCallback.ACTION_PINCODE, pinCode);
        }
    }

    @Override
    public String getPinCode() {
        return pinCode;
    }

    @Override
    public void startMirror(OutParameters params) {
        mirror = params;
        remoteDevice = params.sourceUid;
    }

    @Override
    public void onMirrorStart(OutParameters params) {
        mirror = params;
    }

    @Override
    public void stopMirror(OutParameters params, int extra) {
        mirror = null;
    }

    @Override
    public void onMirrorStop(OutParameters params) {
        mirror = null;
    }

    @Override
    public Response handleRequest(IHTTPSession session) {
        try {
            JSONObject answer = new JSONObject().put("pincode", pinCode).put("state", state).put("mirroring", mirror != null)
                    .put("remote", remoteDevice != null).put("projection", projection != null);
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
    }

    @Override
    public void setMediaProjection(MediaProjection mediaProjection) {
        projection = mediaProjection;
    }

    @Override
    public void updateState(int state) {
        this.state = state;
    }

    @Override
    public void dispatchMirror(String uid, ConferenceServiceInfo info) {
        remoteDevice = uid;
    }

    @Override
    public void sendMultiMirrorDeviceInfo(String info) {
        SinkLog.i(TAG, "sendMultiMirrorDeviceInfo " + info);
    }

    @Override
    public void closeRemoteDevice() {
        remoteDevice = null;
    }

    @Override
    public boolean hasRemoteDevice() {
        return remoteDevice != null;
    }

    @Override
    public void release() {
        mirror = null;
        remoteDevice = null;
        projection = null;
    }
}
