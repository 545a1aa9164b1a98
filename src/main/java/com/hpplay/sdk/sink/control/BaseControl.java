/*
 * Holds what a control handler shares: a listener, a started flag, a client id and at most one
 * pending AsyncTask. It also declares the server-auth, cast-auth and auth-result entry points that
 * subclasses must implement.
 */
package com.hpplay.sdk.sink.control;

import android.os.AsyncTask;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;

public abstract class BaseControl {
    public ControlListener listener;

    public boolean started = false;

    public String clientId;

    public AsyncTask task;

    private final String tag = "BaseControl";

    public abstract void handleServerAuth(ServerAuthRequestBean values);

    public abstract void onAuthResult(boolean isSuccess, String reason);

    public abstract void handleCastAuth(CastAuthRequestBean values);

    /**
     * Sends SERVER_START_RESULT with the result wrapped in a ServerAuthResultBean; does nothing
     * while no listener is set.
     */
    public void notifyServerStart(boolean result) {
        if (listener != null) {
            ServerAuthResultBean resultBean = new ServerAuthResultBean();
            resultBean.isStartServer = result;
            listener.onCallback(ControlCode.SERVER_START_RESULT, resultBean);
        }
    }

    public void release() {
        LeLog.i(tag, "release");
        if (task != null) {
            // Cancels with interruption allowed. Clearing the field afterwards makes a repeated
            // release a no-op.
            task.cancel(true);
            task = null;
        }
    }
}
