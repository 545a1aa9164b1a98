/*
 * Handles EnterpriseAuthManager's messages on the main thread. MSG_UPDATE_LIST replaces the
 * manager's source-device list. MSG_DEVICE_LIMIT_TIP stops and releases any audio player, tears
 * down the UI session, starts TipActivity with type 6 and sends a report. MSG_ENCRYPT_FAIL only
 * starts TipActivity with type 7. Returning false lets the Handler also run its own handleMessage.
 */
package com.hpplay.sdk.sink.business.enterprise;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.List;

class EnterpriseMessageCallback implements Handler.Callback {
    final EnterpriseAuthManager manager;

    EnterpriseMessageCallback(EnterpriseAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i(EnterpriseAuthManager.TAG, "handleMessage msg.what " + msg.what);
        switch (msg.what) {
            case EnterpriseAuthManager.MSG_UPDATE_LIST:
                if (msg.obj != null) {
                    // The unchecked cast holds because updateCachedPreemptBeans is the only code
                    // shown that posts this message, and it always attaches a List of
                    // CachedPreemptBean.
                    List<CachedPreemptBean> cachedPreemptBeans = (List<CachedPreemptBean>) msg.obj;
                    manager.sourceDevices = cachedPreemptBeans;
                }
                break;
            case EnterpriseAuthManager.MSG_DEVICE_LIMIT_TIP:
                if (Session.getInstance().getAudioPlayer() != null) { // stop audio mirror
                    SinkLog.i(EnterpriseAuthManager.TAG, "saveSourceDevice,stop audio");
                    // The player is stopped before its session reference is released, so playback
                    // ends before the object is dropped.
                    Session.getInstance().getAudioPlayer().stop(false, false);
                    Session.getInstance().releaseAudioPlayer();
                }
                UiSession.getInstance().destroy();
                UiSession.getInstance().setState(4);
                SinkLog.i(EnterpriseAuthManager.TAG, "handleMessage,device limit tip");
                Intent intent = new Intent(SinkUtils.getApplication(), TipActivity.class);
                intent.putExtra("type", 6);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the
                // application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentTrigger.startActivitySafe(SinkUtils.getApplication(), intent);
                // Reported only after the tip activity has been started.
                SinkDataReport.getInstance().reportEnterpriseAuth(8);
                break;
            case EnterpriseAuthManager.MSG_ENCRYPT_FAIL:
                SinkLog.i(EnterpriseAuthManager.TAG, "handleMessage,ehid encrypt fail");
                Intent enIntent = new Intent(SinkUtils.getApplication(), TipActivity.class);
                enIntent.putExtra("type", 7);
                enIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentTrigger.startActivitySafe(SinkUtils.getApplication(), enIntent);
                break;
            default:
                break;
        }
        return false;
    }
}
