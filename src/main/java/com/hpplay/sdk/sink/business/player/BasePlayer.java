/*
 * Base view for player controllers: a FrameLayout that holds the state, scale and orientation
 * constants, picks a controller style per device once at class load, and routes every call through
 * chains of overridable hooks. Entry points used by players and controllers, such as showPlaying,
 * setProgress or notifyVideoSize, delegate to hooks like start, startSeek or onVideoSizeChanged,
 * which fall through to older hooks like hidePlayIcon, setCurrentPosition or setSize. The leaf
 * hooks are empty or return 0 here, so a subclass overrides only the leaf it needs and every entry
 * point reaches it.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.FormatUtils;

public abstract class BasePlayer extends FrameLayout {
    /**
     * State codes are distinct values 1 through 9 but are not declared in numeric order: loading
     * is 2, seeking 5, error 7 and prepared 9.
     */
    public static final int STATE_IDLE = 0x01;  //空闲状态
    public static final int STATE_PREPARED = 0x09;
    public static final int STATE_PLAYING = 0x03;   //播放状态
    public static final int STATE_PAUSED = 0x04;    //暂停状态
    public static final int STATE_COMPLETED = 0x06; //播放完成状态
    public static final int STATE_STOPPED = 0x08;  // 停止播放状态
    public static final int STATE_SEEKING = 0x05;  // seeking状态定义

    /**
     * viewMode below is static, so the chosen scale mode is one value shared by every instance.
     */
    public static final int SCALE_FIT = 1;
    public static final int SCALE_FILL = 2;
    public static final int SCALE_STRETCH = 3;

    public static final int STATE_LOADING = 0x02;   //缓冲加载
    public static final int STATE_ERROR = 0x07;     //播放错误
    public static final int ORIENTATION_LANDSCAPE = 1; // 横向
    public static final int ORIENTATION_PORTRAIT = 2; // 纵向
    public static int viewMode = SCALE_FIT;
    /**
     * Controller style: 1 the default views, 2 the Mi views on Xiaomi devices, 3 the dongle views on
     * the Skyworth dongle (model Q3051).
     */
    public static int FEATURE_MEDIA_CONTROLLER = controllerOfDevice(), sPlayerType = 1;

    /**
     * Runs once, while the class initializes FEATURE_MEDIA_CONTROLLER. The model check comes
     * first, so a device matching MODEL_Q3051 gets 3 whatever its manufacturer; the manufacturer
     * test is a lower-cased prefix match against the vendor constant and is skipped when
     * Build.MANUFACTURER is null.
     */
    static int controllerOfDevice() {
        if (DeviceFeature.MODEL_Q3051.equalsIgnoreCase(Build.MODEL)) {
            return 3;
        }
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().startsWith(DeviceFeature.VENDOR_XIAOMI)) {
            return 2;
        }
        return 1;
    }

    /**
     * params is accepted for subclasses; the base constructor ignores it.
     */
    public BasePlayer(Context context, OutParameters params) {
        super(context);
    }

    public String formatTime(int second) {
        return FormatUtils.formatStatus(second);
    }

    public void reset() {
    }

    public void release() {
    }

    public void onBufferUpdate(int percent) {
    }

    public void onSeekStart(int pos) {
    }

    public void onSeekComplete(int pos) {
    }

    public void onStart() {// 播放开始
    }

    public void onStop() {
    }

    public void onPrepared() {
    }

    public void setCurrentPosition(int pos) {
    }

    public void setSize(int width, int height) {
    }


    /**
     * Resolves through getPlayProgress to getProgressPosition, so it is 0 unless a subclass
     * overrides one of those.
     */
    public int getProgress() {
        return getPlayProgress();
    }

    /**
     * Forwards to prepare by default; a subclass that overrides this, as MusicPlayView does, never
     * reaches prepare.
     */
    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        prepare(mediaPlayer);
    }

    public void showPlayIcon() {// 展示播放图标
    }

    public void hidePlayIcon() {
    }

    // Hooks of the controller views. The defaults lead to the older hooks above, which the music
    // view implements.
    public ViewGroup createView(Context context) {
        return this;
    }

    public void prepare(IMediaPlayer player) {
    }

    public void start() {
        // Playing hides the play icon and pausing shows it; both icon hooks are empty here.
        hidePlayIcon();
    }

    public void pause() {
        showPlayIcon();
    }

    public void stop() {
        onStop();
    }

    public void startBuffering() {
    }

    public void stopBuffering() {
    }

    /**
     * Moves the displayed position through setCurrentPosition, the hook MusicPlayView implements
     * to update its bar and time text.
     */
    public void startSeek(int position) {
        setCurrentPosition(position);
    }

    public void showSeekIcon(int position) {
        setProgressPosition(position);
    }

    public void stopSeek(int position) {
    }

    /**
     * getCurrentPosition and getProgress both end here, which ends in getProgressPosition.
     */
    public int getPlayProgress() {
        return getProgressPosition();
    }

    public int getProgressPosition() {
        return 0;
    }

    public void setProgressPosition(int position) {
    }

    /**
     * Two-step delegation ends at setSize, so overriding onVideoSizeChange without calling super
     * cuts off setSize.
     */
    public void onVideoSizeChanged(int width, int height) {
        onVideoSizeChange(width, height);
    }

    public void onVideoSizeChange(int width, int height) {
        setSize(width, height);
    }

    public void updateShowProgress(int showState) {
    }

    public void updateLoadingText() {
    }

    public void showError() {
    }

    // What the players and controllers call.
    public void showPlaying() {
        // showPlaying and showPlayState are aliases; both reach hidePlayIcon through start.
        start();
    }

    public void showPlayState() {
        start();
    }

    public void showPaused() {
        pause();
    }

    public void showPauseState() {
        pause();
    }

    public void hide() {
        // Hiding and play completion both end in onStop through stop.
        stop();
    }

    public void onPlayComplete() {
        stop();
    }

    public void setProgress(int position) {
        startSeek(position);
    }

    public void onPreSeek(int position) {
        startSeek(position);
    }

    public void showSeekProgress(int position) {
        showSeekIcon(position);
    }

    public void onSeekChanged(int position) {
        showSeekIcon(position);
    }

    public void onSeekFinished(int position) {
        stopSeek(position);
    }

    public void onSeekEnd(int position) {
        stopSeek(position);
    }

    public int getCurrentPosition() {
        return getPlayProgress();
    }

    public void showBuffering() {
        startBuffering();
    }

    public void hideBuffering() {
        stopBuffering();
    }

    public void notifyPrepared() {
        onPrepared();
    }

    public void notifyVideoSize(int width, int height) {
        onVideoSizeChanged(width, height);
    }

    public void setVideoSize(int width, int height) {
        onVideoSizeChanged(width, height);
    }

    public void setShowProgress(int showState) {
        updateShowProgress(showState);
    }

    /**
     * Shown once a duration is known; the music view reads it from its player.
     */
    public void showProgress() {
        // Reuses onPrepared, so a subclass that fetches the duration there, as MusicPlayView does,
        // handles this entry too.
        onPrepared();
    }

}
