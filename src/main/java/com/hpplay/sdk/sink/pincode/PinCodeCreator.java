/*
 * Picks a pin code generator from the stored mode and relays its results. createPinCode checks the
 * session state, releases any previous creator, and starts a NetCodeCreator for modes 1 and 100 or
 * a LocalCodeCreator for mode 2. It registers itself as that creator's listener. onSuccess caches
 * the code, shows it in the mirror text and forwards it to the session callback, while onError may
 * switch to local generation before forwarding.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PlaybackController;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 按配置选择云端或本地生成配对码
 * 配置为100时，云端生成失败回退到本地生成
 */

public class PinCodeCreator extends BaseCodeCreator implements PinCodeCallback {
    /**
     * Context and port of the last request, reused when falling back to local generation.
     */
    private Context context;
    private String pinCode;
    private int port;
    private final String logTag = "PinCodeCreator";
    private BaseCodeCreator creator = null;
    private Session session = Session.getInstance();

    public String getPinCode() {
        return pinCode;
    }

    @Override
    public void createPinCode(Context context, int port) {
        Session session = Session.getInstance();
        // Runs only when the session retryCount is 2 and a session callback exists; otherwise it
        // returns silently.
        if (session.retryCount != 2) {
            SinkLog.w(logTag, "createPinCode mismatch server state: " + session.retryCount);
            return;
        }
        if (session.pinCodeCallback == null) {
            SinkLog.w(logTag, "createPinCode invalid callback");
            return;
        }
        this.context = context;
        this.port = port;
        releaseCreator();
        int type = Preference.getInstance().getPinCodeMode();
        // Any other mode leaves creator null, so no code is produced and no callback fires.
        switch (type) {
            case 1:
            case 100:
                creator = new NetCodeCreator();
                break;
            case 2:
                creator = new LocalCodeCreator();
                break;
        }
        if (creator != null) {
            creator.setListener(this);
            creator.createPinCode(context, port);
        }
    }

    @Override
    public void onSuccess(String pin, int type) {
        SinkLog.i(logTag, "onSuccess pinCode: " + pin);
        this.pinCode = pin;
        PlayController controller = PlaybackController.getInstance().getPlayController();
        if (controller != null) {
            controller.updateMirrorText(pin);
        }
        if (session.pinCodeCallback != null) {
            session.pinCodeCallback.onSuccess(pin, type);
        }
    }

    @Override
    public void onError(int errorCode, int serverCode, int type) {
        SinkLog.i(logTag, "onError errorCode: " + errorCode);
        boolean flag = false;
        // Only a network failure (type 1) under mode 100 triggers the fallback, and then the
        // session callback is not told of the error. A failure of the local creator has type 2, so
        // it is forwarded rather than retried.
        if (type == 1 && Preference.getInstance().getPinCodeMode() == 100) {
            releaseCreator();
            creator = new LocalCodeCreator();
            creator.setListener(this);
            creator.createPinCode(context, port);
            flag = true;
        }
        if (!flag && session.pinCodeCallback != null) {
            session.pinCodeCallback.onError(errorCode, serverCode);
        }
    }

    private void releaseCreator() {
        if (creator != null) {
            creator.release();
            creator = null;
        }
    }

    @Override
    public void release() {
        SinkLog.i(logTag, "release");
        releaseCreator();
    }
}
