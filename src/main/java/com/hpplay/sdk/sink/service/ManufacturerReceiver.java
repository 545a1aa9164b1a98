/*
 * Listens for vendor broadcasts and applies them to the running cast. Source-switch actions stop
 * and keep the current play info on disconnect and cancel its timeout check on reconnect, both
 * keyed by the session ID of the dispatcher's play info. The volume-reply action enables that
 * vendor's volume path and pushes the reported level to the volume helper and, when a cast is
 * playing, to the play controller.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HisenseVolumeControl;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.VolumeControl;

class ManufacturerReceiver extends BroadcastReceiver {
    final ServerBusiness serverBusiness;

    ManufacturerReceiver(ServerBusiness serverBusiness) {
        this.serverBusiness = serverBusiness;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SinkLog.i("ServerBusiness", "mManufacturerReceiver action: " + action);
        if (!TextUtils.isEmpty(action)) {
            // All four source-switch actions share one path; the play info comes from
            // serverBusiness.dispatcher, not from protocolParams.currentPlayInfo.
            if (action.equals("com.tcl.storage.source") || action.equals("com.hpplay.happyplay.aw.storage.source")
                    || action.equals("com.avit.broadcast.screen.switch.replay") || action.equals("com.changhong.airplay.mirroring")) {
                OutParameters playInfo = serverBusiness.dispatcher.getPlayInfo();
                // Status stays 0 when there are no extras or no STATUS key, and any value other
                // than -1 takes the reconnect branch.
                int status = 0;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    status = bundle.getInt("STATUS", 0);
                }
                SinkLog.i("ServerBusiness", "receiver status = " + status);
                if (playInfo != null) {
                    // On disconnect the play info is kept in interruptedPlayInfos, the cast stops
                    // and its pending launch is dropped; on reconnect the launch goes on at once.
                    if (status == -1) { // 断开
                        serverBusiness.session.protocolParams.interruptedPlayInfos.put(playInfo.getKey(), playInfo);
                        serverBusiness.session.protocolParams.playController.stop(playInfo.getKey(), true);
                        // startCheck and cancelCheck are paired on playInfo.sessionID, so both
                        // branches must use the same ID.
                        TimeOutCheckUtil.getInstance().startCheck(playInfo.sessionID);
                    } else { // 重连
                        TimeOutCheckUtil.getInstance().cancelCheck(playInfo.sessionID);
                    }
                } else {
                    SinkLog.w("ServerBusiness", "receive source change, but there has no valid playInfo");
                }
            } else if (action.equals("android.multiscreen.volumereply")) { //海信电视音量
                // Enabled before the extras are checked, so even a reply without valid volume
                // values switches on this volume path.
                VolumeControl.enableHisenseVolume();
                SinkLog.i("ServerBusiness", "this device can modify volume by hisense, directory:" + intent.getIntExtra("directory", -1));
                int curVolume = intent.getIntExtra("volume", -1);
                int maxVolume = intent.getIntExtra("maxVolume", -1);
                // -1 is the default for a missing extra, so both values must be present. Example:
                // volume 30 and maxVolume 100 lead to syncVolume(100, 30) and, with a cast
                // playing, updateVolume(key, 100, 30), maximum first in both calls.
                if (curVolume != -1 && maxVolume != -1) {
                    HisenseVolumeControl.syncVolume(maxVolume, curVolume);
                    if (serverBusiness.session.protocolParams.currentPlayInfo == null) { //没有正在播放的投屏
                        SinkLog.w("ServerBusiness", "sync volume by hisense, volume:" + curVolume + "/" + maxVolume);
                    } else {
                        serverBusiness.session.protocolParams.playController.updateVolume(
                                serverBusiness.session.protocolParams.currentPlayInfo.getKey(), maxVolume, curVolume);
                    }
                }else{
                    SinkLog.w("ServerBusiness","invalid volume:"+curVolume+" max:"+maxVolume);
                }
            }
        }
    }
}
