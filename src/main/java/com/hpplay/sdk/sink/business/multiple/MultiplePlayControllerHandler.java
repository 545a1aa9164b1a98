/*
 * Runs the delayed check that MultiplePlayController.loadAudio schedules when audio arrives
 * without a mirror video. After the delay it shows a MusicPlayController in the saved container,
 * but only if the key's audio is still playing and there is still no audio cast on the same
 * source. Each failed condition only logs. It runs on the controller's Handler looper and writes
 * directly into the controller's package-visible maps.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MultiplePlayControllerHandler implements Handler.Callback {

    final MultiplePlayController controller;

    MultiplePlayControllerHandler(MultiplePlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i("MultiplePlayController", "mHandler msg.what:" + msg.what);
        switch (msg.what) {
            // Case 1 matches WHAT_WAITING_MIRROR_VIDEO_COMING, and msg.obj is the PlayerViewState
            // built in loadAudio.
            case 1:
                PlayerViewState playerViewState = (PlayerViewState) msg.obj;
                String key = playerViewState.key;
                if (playerViewState.context != null && playerViewState.container != null) {
                    // Requiring the player to still be playing skips keys that were stopped or
                    // paused during the 4000 ms wait.
                    if (controller.isAudioPlaying(key)) {
                        SinkLog.i("MultiplePlayController", "WHAT_WAITING_MIRROR_VIDEO_COMING is playing");
                        //如果镜像未进来，添加多音频播放
                        if (!controller.hasValidMirrorVideo(key)) {
                            controller.dispatcher.stopDeviceCasts(controller.getPlayInfo(key));


                            // Empties any container already recorded for the key before the new
                            // controller goes into the saved one.
                            controller.clearContainer(key);

                            // isAudioPlaying succeeded above, so this lookup yields the player
                            // that bindController uses below.
                            MultipleAudioPlayer audioPlayerWrapper = controller.audioPlayers.get(key);

                            MusicPlayController musicPlayController = new MusicPlayController(playerViewState.context);
                            FrameLayout.LayoutParams musicLayoutParams =
                                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            playerViewState.container.addView(musicPlayController, musicLayoutParams);
                            musicPlayController.setPlayInfo(controller.getPlayInfo(key));
                            //设置播放器的播控按钮
                            musicPlayController.setMediaPlayer(audioPlayerWrapper);
                            audioPlayerWrapper.bindController(musicPlayController);

                            controller.musicControllers.put(key, musicPlayController);
                            controller.layouts.put(key, playerViewState.container);


                        } else {
                            SinkLog.i("MultiplePlayController", "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, has same mirror");
                        }
                    } else {
                        SinkLog.i("MultiplePlayController", "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, is not playing");
                    }
                } else {
                    SinkLog.i("MultiplePlayController", "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, invalid container");
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
