/*
 * The contract ConferenceClient forwards to, one method for one method. The wrapper calls init
 * before anything else and release last, then discards the instance, so through that wrapper an
 * implementation is never called after release.
 */
package com.hpplay.sdk.sink.conference;

import android.media.projection.MediaProjection;

import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * What a conference client implementation (loaded by name in ConferenceLoader) offers.
 */
public interface IConferenceClient {
    void init();

    void refreshPinCode();

    String getPinCode();

    void startMirror(OutParameters params);

    void onMirrorStart(OutParameters params);

    void stopMirror(OutParameters params, int extra);

    void onMirrorStop(OutParameters params);

    Response handleRequest(IHTTPSession session);

    void setMediaProjection(MediaProjection mediaProjection);

    void updateState(int state);

    void dispatchMirror(String uid, ConferenceServiceInfo info);

    void sendMultiMirrorDeviceInfo(String info);

    void closeRemoteDevice();

    boolean hasRemoteDevice();

    void release();
}
