/*
 * Handler callback for the audio player wrapper that reacts to two message codes: ending a session
 * by key, and replacing the current track.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;

class MessageCallback implements Handler.Callback {
    final AudioPlayerWrapper wrapper;
    MessageCallback(AudioPlayerWrapper audioPlayerWrapper){
        wrapper = audioPlayerWrapper;
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Code 1 needs a non-null obj whose toString is the session key; code 2 needs an
        // OutParameters obj and stops the current player before starting the new one.
        switch (msg.what) {
            case 1:// 强制结束
                UiSession.getInstance().destroyWithKey(msg.obj.toString());
                break;
            case 2:// 开始新音频，停止，启动
                wrapper.stopPlayer();
                wrapper.startMusicPlayer((OutParameters) msg.obj, true);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage see the message as well.
        return false;
    }
}
