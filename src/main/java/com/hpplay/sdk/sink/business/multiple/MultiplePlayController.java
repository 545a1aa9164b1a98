/*
 * Hosts several simultaneous casts on one receiver, each identified by a string key whose play
 * info comes from the session's MultipleDispatcher. Load calls create a player for the key and
 * record it with its container in per-type maps. Mirror and video get a surface-backed
 * MultiplePlayerView, while photo and audio get a PhotoView or a MultipleAudioPlayer inside a
 * FrameLayout. Playback commands pick the map by the play info's mimeType: 101 goes to the audio
 * players, 102 to the player views and 103 to the photo views. Stopping removes the entry and
 * empties its container, and audio without a matching mirror video shows its controller only after
 * a delayed Handler message.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MultiplePlayController implements IMultipleLoader  {

    /**
     * Message code for the delayed audio-controller check; MultiplePlayControllerHandler switches
     * on the literal 1, so the two values must stay equal.
     */
    private static final int WHAT_WAITING_MIRROR_VIDEO_COMING = 0x01;
    private final String tag = "MultiplePlayController";
    /**
     * Delay in milliseconds between loading audio without a mirror video and the handler's check.
     */
    private static final int WAIT_MIRROR_DELAY_MS = 4000;


    /**
     * Container used by each key; clearContainer and removeContainerEntries use it to find which
     * FrameLayout to empty or unlink.
     */
    Map<String, FrameLayout> layouts = new HashMap<>();

    private Map<String, MultiplePlayerView> playerViews = new HashMap<>();
    private Map<String, PhotoView> photoViews = new HashMap<>();
    /**
     * audioPlayers and musicControllers are package-visible because MultiplePlayControllerHandler
     * reads and fills them when the delayed message fires.
     */
    Map<String, MultipleAudioPlayer> audioPlayers = new HashMap<>();
    Map<String, MusicPlayController> musicControllers = new HashMap<>();
    /**
     * The Handler is built without a Looper argument, so it binds to the looper of the thread that
     * constructs this controller, and delayed messages run there.
     */
    private Handler handler = new Handler(new MultiplePlayControllerHandler(this));
    /**
     * Fetched once when the controller is built and used for every play-info lookup and every
     * stopDeviceCasts call.
     */
    MultipleDispatcher dispatcher = Session.getInstance().getMultipleDispatcher();

    @Override
    public void loadMirror(String key, Context context, Surface surface, FrameLayout layout) {
        OutParameters parameters = getPlayInfo(key);
        if (parameters == null) {
            SinkLog.w(tag, "loadMirror ignore,find playInfo failed");
            return;
        }
        SinkLog.w(tag, "loadMirror by surface " + key);
        // Only map entries pointing at this layout are dropped; the layout's child views stay in
        // place.
        removeContainerEntries(layout);
        dispatcher.stopDeviceCasts(parameters);

        MultiplePlayerView view = new MultiplePlayerView(SinkUtils.getApplication());
        view.setSurface(surface);
        view.openPlay(parameters);

        playerViews.put(key, view);
        layouts.put(key, layout);
    }

    @Override
    public void loadVideo(String key, Context context, Surface surface, FrameLayout layout) {
        OutParameters parameters = getPlayInfo(key);
        if (parameters == null) {
            SinkLog.w(tag, "loadVideo ignore,find playInfo failed");
            return;
        }
        SinkLog.i(tag, "loadVideo by surface " + key);
        removeContainerEntries(layout);
        dispatcher.stopDeviceCasts(parameters);

        // A video load cancels any pending delayed audio-controller check, so a waiting audio key
        // will not get its controller from the handler.
        handler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);

        MultiplePlayerView view = new MultiplePlayerView(SinkUtils.getApplication());
        view.setSurface(surface);
        view.openPlay(parameters);
        playerViews.put(key, view);
        layouts.put(key, layout);
    }

    /**
     * Removes through the key-set iterator, which also removes the entries from layouts without a
     * ConcurrentModificationException. Matching is by identity, so every key sharing this exact
     * layout is unlinked.
     */
    private void removeContainerEntries(FrameLayout layout) {
        Set<String> keys = layouts.keySet();
        String key;
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            key = it.next();
            if (layout == layouts.get(key)) {
                it.remove();
            }
        }

    }

    @Override
    public void loadPhoto(String key, Context context, FrameLayout layout) {
        OutParameters parameters = getPlayInfo(key);
        if (parameters == null) {
            SinkLog.w(tag, "loadPhoto ignore,find playInfo failed");
            return;
        }
        SinkLog.w(tag, "loadPhoto by container " + key);
        dispatcher.stopDeviceCasts(parameters);

        PhotoView view;
        clearLayout(layout);

        view = new PhotoImageView(context);
        FrameLayout.LayoutParams imageViewLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(view, imageViewLayoutParams);
        // Play info is handed to the view only for castType 1 or 2; for any other value the view
        // is added without it.
        switch (parameters.castType) {
            case 1:
                view.setPlayInfo(parameters);
                break;
            case 2:
                view.setPlayInfo(parameters);
                break;
        }
        photoViews.put(key, view);
        layouts.put(key, layout);
    }

    @Override
    public void loadAudio(String key, Context context, FrameLayout layout) {

        OutParameters parameters = getPlayInfo(key);
        if (parameters == null) {
            SinkLog.w(tag, "loadAudio ignore,find playInfo failed");
            return;
        }
        SinkLog.w(tag, "loadAudio by container " + key);


        MultipleAudioPlayer audioPlayerWrapper = new MultipleAudioPlayer(context);

        audioPlayerWrapper.start(parameters);

        audioPlayers.put(key, audioPlayerWrapper);

        if (parameters.castType == 1) {
            // Only this branch stops device casts and clears the layout right away; the deferred
            // path does both later in the handler.
            dispatcher.stopDeviceCasts(parameters);

            clearLayout(layout);

            MusicPlayController musicPlayController = new MusicPlayController(context);
            FrameLayout.LayoutParams musicLayoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(musicPlayController, musicLayoutParams);
            musicPlayController.setPlayInfo(parameters);
            //设置播放器的播控按钮
            musicPlayController.setMediaPlayer(audioPlayerWrapper);
            audioPlayerWrapper.bindController(musicPlayController);

            musicControllers.put(key, musicPlayController);
            layouts.put(key, layout);
        } else if (hasValidMirrorVideo(key)) {
            SinkLog.w(tag, "loadAudio ignore  hasValidMirrorVideo");
        } else {
            SinkLog.w(tag, "loadAudio hasValidMirrorVideo false ");
            // wait for a mirror video before showing the audio controller
            PlayerViewState playerViewState = new PlayerViewState();
            playerViewState.container = layout;
            playerViewState.context = context;
            playerViewState.key = key;
            // Any earlier pending check is cancelled first, so only the latest audio key waits and
            // an earlier key loses its deferred controller.
            handler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);
            // The PlayerViewState travels as msg.obj, and after 4000 ms the handler rechecks
            // playback and mirror state before adding the controller.
            handler.sendMessageDelayed(handler.obtainMessage(WHAT_WAITING_MIRROR_VIDEO_COMING, playerViewState), WAIT_MIRROR_DELAY_MS);
        }
    }

    public void clearLayout(FrameLayout layout) {
        layout.removeAllViews();
    }

    /**
     * False when no audio player is registered for the key.
     */
    boolean isAudioPlaying(String key) {
        MultipleAudioPlayer audioPlayer = audioPlayers.get(key);
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    /**
     * When true, loadAudio and the handler both skip creating a music controller for the key.
     */
    boolean hasValidMirrorVideo(String key) {
        return dispatcher.hasAudioCastOnSameSource(key);
    }

    public OutParameters getPlayInfo(String key) {
        return dispatcher.getPlayInfo(key);
    }

    /**
     * Routes by mimeType: 101 looks in audioPlayers and every other value in playerViews, so a
     * photo key falls through to the log line.
     */
    public void pause(OutParameters playInfo) {
        if (playInfo.mimeType == 101) {
            MultipleAudioPlayer audioPlayer = audioPlayers.get(playInfo.getKey());
            if (audioPlayer != null) {
                SinkLog.i(tag, "audio pause ");
                audioPlayer.pause();
                return;
            }
        } else {
            MultiplePlayerView view = playerViews.get(playInfo.getKey());
            if (view != null) {
                SinkLog.i(tag, "video pause ");
                view.pause();
                return;
            }
        }
        SinkLog.w(tag, "pause ignore");
    }

    public void start(OutParameters playInfo) {
        if (playInfo.mimeType == 101) {
            MultipleAudioPlayer audioPlayer = audioPlayers.get(playInfo.getKey());
            if (audioPlayer != null) {
                SinkLog.i(tag, "audio start ");
                audioPlayer.startPlayback();
                return;
            }
        } else {
            MultiplePlayerView view = playerViews.get(playInfo.getKey());
            if (view != null) {
                SinkLog.i(tag, "video start ");
                view.start();
                return;
            }
        }
        SinkLog.w(tag, "start ignore");
    }

    public void seekTo(OutParameters playInfo) {
        // The cast binds before the multiplication, so a position of 12.7 becomes 12 and then
        // 12000. positionUnit is overwritten on the caller's object, and the caller sees the
        // change.
        int position = (int) playInfo.position * 1000;
        playInfo.positionUnit = 1;
        if (playInfo.mimeType == 101) {
            MultipleAudioPlayer audioPlayer = audioPlayers.get(playInfo.getKey());
            if (audioPlayer != null) {
                SinkLog.i(tag, "audio seekTo " + position);
                audioPlayer.seekTo(position);
                return;
            }
        } else {
            MultiplePlayerView view = playerViews.get(playInfo.getKey());
            if (view != null) {
                SinkLog.i(tag, "video seekTo " + position);
                view.seekTo(position);
                return;
            }
        }
        SinkLog.w(tag, "seekTo ignore");
    }

    /**
     * isFinish reaches only the video path, where it goes to reportMute before the view stops. For
     * audio, the player and the music controller are removed separately, and the container is
     * cleared only when a controller exists, since only that path records a layout. Any other
     * mimeType does nothing.
     */
    public void stop(OutParameters playInfo, boolean isFinish) {
        SinkLog.i(tag, "stop " + playInfo);
        String key = playInfo.getKey();
        switch (playInfo.mimeType) {
            case 101:
                MultipleAudioPlayer audioPlayerWrapper = audioPlayers.get(key);
                if (audioPlayerWrapper != null) {
                    audioPlayerWrapper.stop();
                    audioPlayers.remove(key);
                } else {
                    SinkLog.w(tag, "stop audioPlayerWrapper ignore ");
                }

                MusicPlayController musicPlayController = musicControllers.get(key);

                if (musicPlayController != null) {
                    SinkLog.i(tag, "stop musicPlayController");
                    musicControllers.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(tag, "stop musicPlayController ignore");
                }
                break;
            case 102:
                printPlayerMap();
                MultiplePlayerView view = playerViews.get(key);
                if (view != null) {
                    SinkLog.i(tag, "stop playerView");
                    view.reportMute(isFinish);
                    view.stop();
                    playerViews.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(tag, "stop ignore");
                }
                break;
            case 103:
                PhotoView photoView = photoViews.get(key);
                if (photoView != null) {
                    SinkLog.i(tag, "stop photoView");
                    photoView.release();
                    photoViews.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(tag, "stop ignore");
                }
                break;
        }
    }

    public int getCurrentPosition(OutParameters outParameters) {
        SinkLog.i(tag, "getCurrentPosition " + outParameters);
        String key = outParameters.getKey();
        // castType 2 is answered with -1 before any lookup, as are photos, unknown mimeTypes and
        // keys without a player; callers must treat -1 as no position.
        if (outParameters.castType == 2) {
            SinkLog.w(tag, "ignore castType:" + outParameters.castType);
            return -1;
        }
        switch (outParameters.mimeType) {
            case 101:
                MultipleAudioPlayer audioPlayerWrapper = audioPlayers.get(key);
                if (audioPlayerWrapper != null) {
                    return audioPlayerWrapper.getCurrentPosition();
                }
                SinkLog.w(tag, "get audioPlayerWrapper ignore ");
                break;
            case 103:
                SinkLog.w(tag, "ignore");
                break;
            case 102:
                MultiplePlayerView view = playerViews.get(key);
                if (view != null) {
                    return view.getCurrentPosition();
                }
                SinkLog.w(tag, "getPosition ignore");
                break;
        }
        return -1;
    }

    /**
     * Same rules as getCurrentPosition: -1 for castType 2, photos, unknown types and missing
     * players.
     */
    public int getDuration(OutParameters outParameters) {
        SinkLog.i(tag, "getDuration " + outParameters);
        String key = outParameters.getKey();
        if (outParameters.castType == 2) {
            SinkLog.w(tag, "ignore castType:" + outParameters.castType);
            return -1;
        }
        switch (outParameters.mimeType) {
            case 101:
                MultipleAudioPlayer audioPlayerWrapper = audioPlayers.get(key);
                if (audioPlayerWrapper != null) {
                    return audioPlayerWrapper.getDuration();
                }
                SinkLog.w(tag, "get audioPlayerWrapper ignore ");
                break;
            case 103:
                SinkLog.w(tag, "ignore");
                break;
            case 102:
                MultiplePlayerView view = playerViews.get(key);
                if (view != null) {
                    return view.getDuration();
                }
                SinkLog.w(tag, "getDuration ignore");
                break;
        }
        return -1;
    }


    /**
     * Has no castType filter, unlike the position queries; photos and unknown types only log.
     */
    public void setVolume(OutParameters playInfo, float volume) {
        SinkLog.i(tag, "setVolume mimeType: " + playInfo.mimeType + ", volume: " + volume);
        String key = playInfo.getKey();
        switch (playInfo.mimeType) {
            case 101:
                MultipleAudioPlayer audioPlayerWrapper = audioPlayers.get(key);
                if (audioPlayerWrapper != null) {
                    audioPlayerWrapper.setVolume(volume);
                } else {
                    SinkLog.w(tag, "get audioPlayerWrapper ignore ");
                }

                break;
            case 103:
                SinkLog.w(tag, "ignore");
                break;
            case 102:
                MultiplePlayerView view = playerViews.get(key);
                if (view != null) {
                    view.setVolume(volume);
                } else {
                    SinkLog.w(tag, "setPlayerVolume ignore");
                }
                break;
        }
    }

    /**
     * 1.0f is also the answer for photos, unknown types and keys with no player.
     */
    public float getVolume(OutParameters playInfo) {
        SinkLog.i(tag, "setVolume mimeType: " + playInfo.mimeType);
        String key = playInfo.getKey();
        switch (playInfo.mimeType) {
            case 101:
                MultipleAudioPlayer audioPlayerWrapper = audioPlayers.get(key);
                if (audioPlayerWrapper != null) {
                    return audioPlayerWrapper.getVolume();
                } else {
                    SinkLog.w(tag, "get audioPlayerWrapper ignore ");
                }

                break;
            case 103:
                SinkLog.w(tag, "ignore");
                break;
            case 102:
                MultiplePlayerView view = playerViews.get(key);
                if (view != null) {
                    return view.getVolume();
                } else {
                    SinkLog.w(tag, "setPlayerVolume ignore");
                }
                break;
        }
        return 1.0f;
    }

    /**
     * Removes the key's layout entry and empties that layout; a second call for the same key finds
     * nothing and only logs.
     */
    void clearContainer(String key) {
        FrameLayout container = layouts.remove(key);
        if (container != null) {
            SinkLog.i(tag, "clearContainer " + key);
            container.removeAllViews();
        } else {
            SinkLog.i(tag, "clearContainer ignore, should already released");
        }
    }

    /**
     * Pushes new play info to the key's audio player and music controller independently. Either
     * may be absent, for example while the controller still waits for the delayed check, and each
     * miss is only logged.
     */
    public void updateMediaAssets(OutParameters playInfo) {
        MultipleAudioPlayer audioPlayerWrapper = audioPlayers.get(playInfo.getKey());
        if (audioPlayerWrapper != null) {
            audioPlayerWrapper.updateMediaAssets(playInfo);
        } else {
            SinkLog.i(tag, "updateMediaAssets ignore 1, invalid audioPlayerWrapper");
        }
        MusicPlayController musicPlayController = musicControllers.get(playInfo.getKey());
        if (musicPlayController != null) {
            musicPlayController.updatePlayInfo(playInfo);
        } else {
            SinkLog.i(tag, "updateMediaAssets ignore 2, invalid musicPlayController");
        }
    }

    private void printPlayerMap() {
        Iterator iterator = playerViews.keySet().iterator();
        while (iterator.hasNext()) {
            SinkLog.i(tag, "printPlayerMap key:" + iterator.next());
        }
    }

}
