/*
 * Turns cloud cast messages into local playback actions. A URL cast is copied into a new
 * OutParameters and handed to serverBusiness.dispatcher.startCast; a mirror cast restarts mirror
 * server 1 with the message's room. A command is matched to an OutParameters already in the
 * session by session ID and URL ID, then its numeric st code goes to the play controller's
 * dispatcher for play, pause, stop and seek, or to the session's volume control. Two dispatchers
 * are in use: serverBusiness.dispatcher starts casts and updates the UI, the play controller's one
 * drives playback.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.CastReceiver;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.net.URLDecoder;

class ServerCastListener implements CastReceiver {
    final ServerBusiness serverBusiness;

    ServerCastListener(ServerBusiness serverBusiness) {
        this.serverBusiness = serverBusiness;
    }

    @Override
    public void onReceiveConnect(NetCastUserBean userBean) {
        SinkLog.i("ServerBusiness", "onReceiveConnect userBean: " + userBean);
    }

    @Override
    public void onReceiveUrlCast(final NetCastUrlBean urlBean) {
        // With no dispatcher the whole URL cast is dropped without a log.
        if (serverBusiness.dispatcher != null) {
            OutParameters outParameters = new OutParameters();
            outParameters.protocol = 100;
            outParameters.castType = 1;
            outParameters.mimeType = urlBean.convertMimeType();
            outParameters.sessionID = urlBean.sid;
            outParameters.sourceSDKVersion = urlBean.sdkv;
            try {
                // Decoding replaces urlBean.url in place; on failure the raw url is kept. For
                // example "a%20b" and "a+b" both become "a b".
                urlBean.url = URLDecoder.decode(urlBean.url, "utf-8");
            } catch (Exception e) {
                SinkLog.w("ServerBusiness", e);
            }
            outParameters.url = urlBean.url;
            if (urlBean.header != null) {
                // String.getBytes() encodes with the platform default charset.
                outParameters.header = urlBean.header.getBytes();
            }
            outParameters.urlID = urlBean.uri;

            // With no user known for suid, sourceChannel and sourceID keep their defaults, while
            // sourceUid is still set below.
            NetCastUserBean userBean = PublicCastClient.getInstanceFromApplication().getUserBean(urlBean.suid);
            SinkLog.i("ServerBusiness", "onReceiveUrlCast new out:" + System.identityHashCode(outParameters) + " userBean: " + userBean);
            if (userBean != null) {
                outParameters.sourceChannel = userBean.sc;
                outParameters.sourceID = userBean.sdid;
            }
            outParameters.sourceUid = urlBean.suid;
            outParameters.sourceDeviceType = SinkUtils.toDeviceType(urlBean.app_id);
            if (!TextUtils.isEmpty(urlBean.pos)) {
                try {
                    // A pos of "1500" gives position 1500; a value that does not parse, such as
                    // "15.5", is logged and position keeps its default.
                    outParameters.position = Integer.valueOf(urlBean.pos);
                } catch (Exception e) {
                    SinkLog.w("ServerBusiness", e);
                }
            }
            serverBusiness.dispatcher.startCast(outParameters);
        }
    }

    @Override
    public void onReceiveMirrorCast(NetCastMirrorBean netCastMirrorBean) {
        // A null message or an empty room ID is ignored.
        if (netCastMirrorBean != null && !TextUtils.isEmpty(netCastMirrorBean.roomid)) {
            SinkLog.i("ServerBusiness", "onReceiveMirrorCast roodId: " + netCastMirrorBean.roomid);
            if (DeviceFeature.isUnsupportedY()) {
                // Server 1 is stopped before it is started, so each mirror message restarts it
                // with the new room, uri, suid and ms.
                MirrorEntrance.getInstance().stopServer(1);
                MirrorEntrance.getInstance().startServer(1
                        , netCastMirrorBean.roomid
                        , netCastMirrorBean.uri
                        , netCastMirrorBean.suid
                        , netCastMirrorBean.ms);
            }
        }
    }

    @Override
    public void onReceiveCommend(NetCastCommandBean commandBean) {
        // A command whose st is not all digits is ignored.
        if (commandBean != null && TextUtils.isDigitsOnly(commandBean.st)) {
            OutParameters outParameters = null;
            // The first session entry with the same session ID wins; an empty uri matches any URL
            // of that session, otherwise urlID must match too. When several match, the map's
            // iteration order decides.
            for (OutParameters outParameters1 : serverBusiness.session.outParameters.values()) {
                if (TextUtils.equals(commandBean.sid, outParameters1.sessionID)
                        && (TextUtils.isEmpty(commandBean.uri) || TextUtils.equals(commandBean.uri, outParameters1.urlID))) {
                    outParameters = outParameters1;
                    break;
                }
            }
            if (outParameters == null) {
                SinkLog.i("ServerBusiness", "onReceiveCommend can not get playInfo");
                return;
            }
            Dispatcher dispatcher = serverBusiness.session.protocolParams.playController.getDispatcher();
            // A missing dispatcher is only logged: play, pause, seek and the dispatcher half of
            // stop then do nothing, while the UI stop notice and the volume commands still run.
            if (dispatcher == null) {
                SinkLog.i("ServerBusiness", "onReceiveCommend dispatcher is null");
            }
            int type;
            try {
                // Digits alone can still overflow an int, e.g. "99999999999"; the parse then fails
                // and the command is dropped.
                type = Integer.valueOf(commandBean.st);
            } catch (Exception e) {
                SinkLog.w("ServerBusiness", e);
                return;
            }
            switch (type) {
                case 1://播放
                    if (dispatcher != null) {
                        dispatcher.handlePlayControl(outParameters);
                    }
                    break;
                case 2://暂停
                    if (dispatcher != null) {
                        dispatcher.handlePauseControl(outParameters);
                    }
                    break;
                case 3://停止
                    if (dispatcher != null) {
                        dispatcher.handleStopControl(outParameters);
                    }
                    if (serverBusiness.dispatcher != null) {
                        // Stop also goes to serverBusiness.dispatcher so the UI for this key is
                        // stopped.
                        serverBusiness.dispatcher.notifyUIControlStopByKey(outParameters);
                    }
                    break;
                case 4://跳转
                    if (dispatcher != null) {
                        // The seek target is written into the session's own OutParameters, so its
                        // position keeps the new value after the seek.
                        outParameters.position = Integer.valueOf(commandBean.seekto);
                        dispatcher.handleSeekControl(outParameters);
                    }
                    break;
                case 5://音量
                    try {
                        // A vt that does not parse is logged and the volume is left as it was.
                        int vt = Integer.valueOf(commandBean.vt);
                        serverBusiness.session.getVolumeControl().setVolume(vt);
                    } catch (Exception e) {
                        SinkLog.w("ServerBusiness", e);
                    }
                    break;
                case 6://音量+
                    serverBusiness.session.getVolumeControl().raiseVolume();
                    break;
                case 7://音量-
                    serverBusiness.session.getVolumeControl().lowerVolume();
                    break;
                // Unknown codes are ignored.
                default:

            }
        }
    }
}
