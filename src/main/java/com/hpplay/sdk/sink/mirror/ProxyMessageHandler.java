package com.hpplay.sdk.sink.mirror;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;

/**
 * Runs on the main looper. The codes match MirrorProxy's WHAT_* constants (3 video stop, 4 audio
 * stop, 5 video start, 6 audio start).
 */
class ProxyMessageHandler implements Handler.Callback {

    final MirrorProxy proxy;

    ProxyMessageHandler(MirrorProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3: // video stop
                // The video player is only dropped here without stop, unlike audio, which is
                // stopped first.
                proxy.mVideoPlayer = null;
                Session.getInstance().getDispatchHelper().dispatchStop((OutParameters) msg.obj);
                notifyBridge(msg, Bridge.WHAT_CONTROL_STOPPED); // the mirror screen closes
                break;
            case 4: // audio stop
                if (proxy.mAudioPlayer != null) {
                    proxy.mAudioPlayer.stop();
                    proxy.mAudioPlayer = null;
                }
                Session.getInstance().getDispatchHelper().dispatchStop((OutParameters) msg.obj);
                break;
            case 5: // video start
                Session.getInstance().getDispatchHelper().dispatchStart((OutParameters) msg.obj);
                notifyBridge(msg, Bridge.WHAT_SERVER_CAST); // the mirror screen opens
                // The counter resets only after the start is dispatched, so frames counted before
                // this message is handled are lost from the total.
                proxy.mVideoSize = 0;
                break;
            case 6: // audio start
                Session.getInstance().getDispatchHelper().dispatchStart((OutParameters) msg.obj);
                proxy.mAudioSize = 0;
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /** The plugin's mirror goes the way of a native one: a cast (203) opens its player, a stop (103) ends it. */
    private static void notifyBridge(Message msg, int what) {
        OutParameters out = ((OutParameters) msg.obj).clone();
        out.what = what;
        Session.getInstance().protocolParams.bridge.notify(out);
    }
}
