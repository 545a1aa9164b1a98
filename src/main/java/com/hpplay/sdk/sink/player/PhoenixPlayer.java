/*
 * Wraps one of three playback engines, chosen once at construction from the cast parameters, and
 * puts them behind a single player interface: the platform MediaPlayer, an IJK-based player, or a
 * mirror player. Each public call switches on mPlayerType and forwards to whichever engine was
 * created. The other two engine fields stay null. A small state code in mState gates start, pause,
 * seek and position queries. While playing a non-mirror stream, a main-looper Handler drives
 * position updates, which sendCurrentPosition reports through the session's play-state listener
 * keyed by the parameters' key. Listener setters keep the caller's callback in a field and install
 * adapter objects built around this player on the active engine.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class PhoenixPlayer implements ILelinkPlayer {
    private static final String TAG = "PhoenixPlayer";
    private static final int WHAT_UPDATE_POSITION = 1;
    private static final int UPDATE_POSITION_INTERVAL = 1000;
    private Context mContext;
    /**
     * Cast parameters for this session; the player reads and writes its key, isAD flag, position
     * and userAgent throughout.
     */
    private OutParameters mOutParameters;
    /**
     * Captured once from the Session singleton at construction; later changes to
     * Session.protocolParams are not seen here.
     */
    private BridgeContext mBridgeContext;
    // 1: system player, 2: ijk player, 3: mirror player
    private int mPlayerType = 1;
    private MediaPlayer mMediaPlayer;
    private VariableIJKPlayer mVariablePlayer;
    private MirrorPlayer mMirrorPlayer;
    /**
     * Position-update messages are handled on the main looper by a callback built around this
     * player, so position reporting runs on the UI thread whatever thread calls start.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new PositionMessageCallback(this));
    BufferingUpdateListener mOnBufferingUpdateListener;
    ErrorListener mOnErrorListener;
    InfoListener mOnInfoListener;
    OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    OnPreparedListener mOnPreparedListener;
    CompletionListener mOnCompletionListener;
    SeekCompleteListener mOnSeekCompleteListener;
    /**
     * Cleared by seekTo and set back to true by setDataSource within this class; canSeek refuses
     * while it is false.
     */
    boolean isSeekComplete = true;
    /**
     * State 2 is not listed, yet start, pause, seekTo and the getters require at least 2. Within
     * this class only start and pause raise the value, and both already require 2, so the step
     * past preparing comes from outside these methods.
     */
    int mState = 0;// 0:idle;1:preparing;3:started;4:paused

    /**
     * Engine selection happens here, so an unsupported cast type makes construction itself throw.
     */
    public PhoenixPlayer(Context context, OutParameters outParameters) {
        mOutParameters = outParameters;
        mBridgeContext = Session.getInstance().protocolParams;
        SinkLog.i(TAG, "PhoenixPlayer key: " + outParameters.getKey());
        mContext = context;
        initPlayer(outParameters);
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    /**
     * Returns the live engine as a plain Object; callers must check getPlayerType to know whether
     * to cast to MediaPlayer, VariableIJKPlayer or MirrorPlayer. An unknown type logs and returns
     * null.
     */
    public Object getMediaPlayer() {
        Object player = null;
        switch (mPlayerType) {
            case 1:
                player = mMediaPlayer;
                break;
            case 2:
                player = mVariablePlayer;
                break;
            case 3:
                player = mMirrorPlayer;
                break;
            default:
                SinkLog.w(TAG, "never shoulb be here");
                break;
        }
        return player;
    }

    /**
     * castType 1 lets PlayerSelector choose IJK (type 2) or the system player (type 1), and
     * castType 2 always gets the mirror player (type 3). Any other value throws before
     * playerChoice is written back, so outParameters.playerChoice only ever records a created
     * engine.
     */
    private void initPlayer(OutParameters outParameters) {
        SinkLog.i(TAG, "initPlayer url: " + outParameters.url + " type: " + outParameters.castType);
        if (outParameters.castType == 1) {
            if (PlayerSelector.isIjkMediaPlayer(mContext, outParameters)) {
                mPlayerType = 2;
                mVariablePlayer = new VariableIJKPlayer(mContext);
            } else {
                mPlayerType = 1;
                mMediaPlayer = new MediaPlayer();
            }
        } else if (outParameters.castType == 2) { // 镜像投屏
            mPlayerType = 3;
            mMirrorPlayer = new MirrorPlayer(mContext, outParameters);
        } else {
            throw new RuntimeException("Cast type unsupport!");
        }
        outParameters.playerChoice = mPlayerType;
        SinkLog.i(TAG, "initPlayer player type: " + mPlayerType);
    }

    /**
     * Package-visible so code outside the public interface, such as the position callback, can
     * push the current position; in stop it runs after mState is 0 and so reports 0.
     */
    final void sendCurrentPosition() {
        sendCurrentPosition(getCurrentPosition());
    }

    /**
     * Mirror sessions (type 3) never report position, nor do ads or sessions without a play-state
     * listener.
     */
    private void sendCurrentPosition(int position) {
        switch (mPlayerType) {
            case 1:
            case 2:
                if (mBridgeContext.playStateListener != null && !mOutParameters.isAD) {
                    mBridgeContext.playStateListener.setCurrentPosition(mOutParameters.getKey(), position);
                }
                break;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setSurface(surface);
                break;
            case 2:
                mVariablePlayer.setSurface(surface);
                break;
            case 3:
                mMirrorPlayer.setSurface(surface);
                break;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        SinkLog.i(TAG, "setDisplay mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setDisplay(surfaceHolder);
                break;
            case 2:
                mVariablePlayer.setDisplay(surfaceHolder);
                break;
            case 3:
                mMirrorPlayer.setDisplay(surfaceHolder);
                break;
        }
    }

    @Override
    public void setDataSource(OutParameters parameters) {
        // Every failure, checked or not, leaves this method through the catch below, so callers
        // see the engine's own exception type and not a wrapper.
        try {
            SinkLog.i(TAG, "setDataSource " + this.toString());
            // A new source starts with no seek pending, so canSeek is not blocked by a seek issued
            // on earlier media.
            isSeekComplete = true;
            switch (mPlayerType) {
                case 1:
                    // Only on this chipset are per-host request headers added; other devices pass
                    // the bare URL string.
                    if (DeviceFeature.isHi3798Mv310()) {
                        // getHost can be null for URLs without an authority, which is why both
                        // branches below check it before calling endsWith.
                        String host = Uri.parse(parameters.url).getHost();
                        Map<String, String> headers = new HashMap<>();
                        if (host != null && (host.endsWith("acgvideo.com")||host.endsWith("huya.com")) ) { //添加 user-agent
                            if (!TextUtils.isEmpty(parameters.userAgent)) {
                                headers.put("user-agent", parameters.userAgent);
                            } else {
                                headers.put("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                            }
                        }else if (!TextUtils.isEmpty(host) && host.endsWith("acfun.cn")) {
                            headers.put("user-agent","VLC/2.2.6 LibVLC/2.2.6");
                        }
                        // With no header added, the plain URL overload is used, so headers only
                        // reach the request for the listed hosts.
                        if (headers.size() > 0) {
                            mMediaPlayer.setDataSource(mContext,Uri.parse(parameters.url),headers);
                        } else {
                            mMediaPlayer.setDataSource(parameters.url);
                        }
                    } else {
                        // The system player's own setDataSource declares checked exceptions; they
                        // leave through the catch unchanged.
                        mMediaPlayer.setDataSource(parameters.url);
                    }
                    SinkLog.i(TAG, "videoPath sys = " + parameters.url);
                    break;
                case 2:
                    mVariablePlayer.setDataSource(parameters);
                    SinkLog.i(TAG, "videoPath ijk = " + parameters.url);
                    break;
                case 3:
                    mMirrorPlayer.setDataSource(parameters);
                    break;
            }
        } catch (Throwable throwable) {
            // checked exceptions from the players are passed on unchanged
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void prepareAsync() {
        SinkLog.i(TAG, "prepareAsync " + this.toString());
        // Marked preparing before the engine call, so a synchronous failure inside prepareAsync
        // still leaves mState at 1 and later start/pause calls are ignored.
        mState = 1;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.prepareAsync();
                break;
            case 2:
                mVariablePlayer.prepareAsync();
                break;
            case 3:
                mMirrorPlayer.prepareAsync();
                break;
        }
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start " + this.toString());
        // Calls made while idle or preparing return false and change nothing; the caller has to
        // retry once the state has reached 2 or more.
        if (mState < 2) {
            SinkLog.i(TAG, "ignore start, mState: " + mState);
            return false;
        }
        // The state moves to started even if the engine's start throws below, and the method still
        // returns true in that case.
        mState = 3;
        updateVolume();
        if (mPlayerType != 3) {
            // Any queued update is dropped before one is sent at once, so repeated start calls
            // (for example after each pause) keep a single update chain and not one per call.
            if (mHandler.hasMessages(WHAT_UPDATE_POSITION)) {
                mHandler.removeMessages(WHAT_UPDATE_POSITION);
            }
            mHandler.sendEmptyMessage(WHAT_UPDATE_POSITION);
        }
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.start();
                    break;
                case 2:
                    mVariablePlayer.start();
                    break;
                case 3:
                    mMirrorPlayer.start();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return true;
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop " + this.toString());
        // The reverse-control entry is removed unconditionally here, while release removes it only
        // for non-ad, non-101 sessions.
        mBridgeContext.reverseControls.remove(mOutParameters.getKey());
        // Pending position updates are cancelled first, so no update can report a position from a
        // player that is about to be released.
        if (mHandler.hasMessages(WHAT_UPDATE_POSITION)) {
            mHandler.removeMessages(WHAT_UPDATE_POSITION);
        }
        switch (mPlayerType) {
            case 1:
                // The system and IJK engines are only stopped once past preparing. The mirror
                // engine below is stopped whatever the state.
                if (mState < 2) {
                    SinkLog.i(TAG, "ignore stop, mState: " + mState);
                    break;
                }
                mMediaPlayer.stop();
                break;
            case 2:
                if (mState < 2) {
                    SinkLog.i(TAG, "ignore stop, mState: " + mState);
                    break;
                }
                mVariablePlayer.stop();
                break;
            case 3:
                mMirrorPlayer.stop();
                break;
        }
        // Idle players are not released twice. A stopped player that was preparing or later is
        // released, which also clears every stored listener. For example, stop while mState is 3
        // calls the engine's stop, then release (mState becomes 0), and then sendCurrentPosition
        // reports 0.
        if (mState != 0) {
            release();
        }
        mState = 0;
        sendCurrentPosition();
        return true;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause " + this.toString());
        if (mState < 2) {
            SinkLog.i(TAG, "ignore pause, mState: " + mState);
            return false;
        }
        // As in start, the state becomes paused before the engine call, and an engine exception is
        // only logged.
        mState = 4;
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.pause();
                    break;
                case 2:
                    mVariablePlayer.pause();
                    break;
                case 3:
                    mMirrorPlayer.pause();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return true;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        SinkLog.i(TAG, "setScreenOnWhilePlaying " + this.toString());
        // Forwarded as is; each engine applies its own screen-on handling.
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setScreenOnWhilePlaying(on);
                break;
            case 2:
                mVariablePlayer.setScreenOnWhilePlaying(on);
                break;
            case 3:
                mMirrorPlayer.setScreenOnWhilePlaying(on);
                break;
        }
    }

    @Override
    public boolean isPlaying() {
        SinkLog.i(TAG, "isPlaying " + this.toString());
        try {
            // An unknown type or an engine exception yields false.
            switch (mPlayerType) {
                case 1:
                    return mMediaPlayer.isPlaying();
                case 2:
                    return mVariablePlayer.isPlaying();
                case 3:
                    return mMirrorPlayer.isPlaying();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    @Override
    public void seekTo(int position) {
        SinkLog.i(TAG, "seekTo position: " + position + " " + this.toString());
        // Ads cannot be seeked at all, not even deferred.
        if (mOutParameters.isAD) {
            SinkLog.i(TAG, "seekTo invalid, ad is playing ");
            return;
        }
        // Before the player is ready the target is only saved in mOutParameters.position and no
        // engine seek happens; isSeekComplete is left unchanged.
        if (mState < 2) {
            mOutParameters.position = position;
            return;
        }
        // Negative targets are clamped, for example seekTo(-500) seeks to 0.
        if (position < 0) {
            position = 0;
        }
        switch (mPlayerType) {
            case 1:
                // Marking the seek as pending blocks canSeek until the flag is set back to true.
                isSeekComplete = false;
                mMediaPlayer.seekTo(position);
                break;
            case 2:
                isSeekComplete = false;
                mVariablePlayer.seekTo(position);
                break;
            case 3:
                isSeekComplete = false;
                mMirrorPlayer.seekTo(position);
                break;
        }
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        // Outside states 2 to 4 the answer is 0 without asking the engine. This includes the idle
        // state that release and stop leave behind, so a position query after release never
        // touches a released engine.
        if (mState < 2 || mState >= 5) {
            SinkLog.i(TAG, "getCurrentPosition ignore");
            return currentPosition;
        }
        try {
            switch (mPlayerType) {
                case 1:
                    currentPosition = mMediaPlayer.getCurrentPosition();
                    break;
                case 2:
                    currentPosition = mVariablePlayer.getCurrentPosition();
                    break;
                case 3:
                    currentPosition = mMirrorPlayer.getCurrentPosition();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return currentPosition;
    }

    @Override
    public int getDuration() {
        int duration = 0;
        // Unlike getCurrentPosition, engine exceptions are not caught here and reach the caller.
        if (mState < 2) {
            SinkLog.i(TAG, "ignore");
            return duration;
        }
        switch (mPlayerType) {
            case 1:
                duration = mMediaPlayer.getDuration();
                break;
            case 2:
                duration = mVariablePlayer.getDuration();
                break;
            case 3:
                duration = mMirrorPlayer.getDuration();
                break;
        }
        return duration;
    }

    @Override
    public int getVideoHeight() {
        // Width and height are asked of the engine in any state; values before the video size is
        // known come from the engine as is.
        SinkLog.i(TAG, "getVideoHeight " + this.toString());
        int height = 0;
        switch (mPlayerType) {
            case 1:
                height = mMediaPlayer.getVideoHeight();
                break;
            case 2:
                height = mVariablePlayer.getVideoHeight();
                break;
            case 3:
                height = mMirrorPlayer.getVideoHeight();
                break;
        }
        return height;
    }

    @Override
    public int getVideoWidth() {
        SinkLog.i(TAG, "getVideoWidth " + this.toString());
        int width = 0;
        switch (mPlayerType) {
            case 1:
                width = mMediaPlayer.getVideoWidth();
                break;
            case 2:
                width = mVariablePlayer.getVideoWidth();
                break;
            case 3:
                width = mMirrorPlayer.getVideoWidth();
                break;
        }
        return width;
    }

    @Override
    public boolean canPause() {
        SinkLog.i(TAG, "canPause " + this.toString());
        return mPlayerType != 3;
    }

    @Override
    public boolean canSeek() {
        SinkLog.i(TAG, "canSeek " + this.toString());
        // Because getDuration returns 0 below state 2, seeking is reported unavailable until the
        // player is ready, for live streams reporting no positive duration, for mirroring, and
        // while a seek is pending.
        return getDuration() > 0 && mPlayerType != 3 && isSeekComplete;
    }

    @Override
    public Object getTrackInfo() {
        Object mediaInfo = null;
        switch (mPlayerType) {
            case 1:
                // MediaPlayer.getTrackInfo exists only from API 16, hence the version gate; older
                // devices get null.
                if (mMediaPlayer != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { //4.1以下可能不支持
                    SinkLog.i(TAG, "getTrackInfo system ");
                    mediaInfo = mMediaPlayer.getTrackInfo();
                }
                break;
            // The mirror player has no case, so type 3 returns null.
            case 2:
                SinkLog.i(TAG, "getTrackInfo ijk");
                mediaInfo = mVariablePlayer.getTrackInfo();
                break;
        }
        return mediaInfo;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release " + this.toString());
        // The state drops to idle first, so position and duration queries made during or after
        // release return 0 without touching the engine.
        mState = 0;
        // Ads and protocol 101 sessions keep their reverse-control entry on release; stop removes
        // it regardless.
        if (!mOutParameters.isAD && mOutParameters.protocol != 101) {
            mBridgeContext.reverseControls.remove(mOutParameters.getKey());
        }
        // Clearing the stored callbacks means adapters that fire late find null fields and not the
        // caller's old listeners.
        resetListeners();
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.release();
                    break;
                case 2:
                    mVariablePlayer.release();
                    break;
                case 3:
                    mMirrorPlayer.release();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Only the callbacks stored in this class are nulled; the adapter objects stay registered on
     * the engine.
     */
    private void resetListeners() {
        SinkLog.i(TAG, "resetListeners " + this.toString());
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset " + this.toString());
        mState = 0;
        resetListeners();
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.reset();
                break;
            case 2:
                mVariablePlayer.reset();
                break;
            case 3:
                mMirrorPlayer.reset();
                break;
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.i(TAG, "setVolume " + this.toString());
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.setVolume(leftVolume, rightVolume);
                    break;
                case 2:
                    mVariablePlayer.setVolume(leftVolume, rightVolume);
                    break;
                case 3:
                    mMirrorPlayer.setVolume(leftVolume, rightVolume);
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public void updateVolume() {
        SinkLog.i(TAG, "updateVolume " + this.toString());
    }

    @Override
    public boolean isLooping() {
        SinkLog.i(TAG, "isLooping " + this.toString());
        boolean isLooping = false;
        switch (mPlayerType) {
            case 1:
                isLooping = mMediaPlayer.isLooping();
                break;
            case 2:
                isLooping = mVariablePlayer.isLooping();
                break;
            case 3:
                isLooping = mMirrorPlayer.isLooping();
                break;
        }
        return isLooping;
    }

    @Override
    public void setLooping(boolean looping) {
        SinkLog.i(TAG, "setLooping mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setLooping(looping);
                break;
            case 2:
                mVariablePlayer.setLooping(looping);
                break;
            case 3:
                mMirrorPlayer.setLooping(looping);
                break;
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        SinkLog.i(TAG, "setSpeed speed:" + speed + " mPlayerType: " + mPlayerType);
        boolean isSuccess = false;
        switch (mPlayerType) {
            case 2:
                mVariablePlayer.setSpeed(speed);
                isSuccess = true;
                break;
            case 1:
                if (PlayerRate.isRateSupported()) {
                    isSuccess = PlayerRate.setRate(mMediaPlayer, speed);
                }
                break;
            default:
                break;
        }
        return isSuccess;
    }

    @Override
    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed mPlayerType:" + mPlayerType);
        float speed = 0;
        switch (mPlayerType) {
            case 2:
                speed = mVariablePlayer.getSpeed();
                break;
            case 1:
                if (PlayerRate.isRateSupported()) {
                    speed = PlayerRate.getRate(mMediaPlayer);
                }
                break;
            default:
                break;
        }
        return speed;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        SinkLog.i(TAG, "setOnPreparedListener mPlayerType " + this.toString());
        mOnPreparedListener = onPreparedListener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnPreparedListener(new SystemPreparedListener(this));
                break;
            case 2:
                mVariablePlayer.setOnPreparedListener(new VariablePreparedListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnPreparedListener(new MirrorPreparedListener(this));
                break;
        }
    }

    @Override
    public void setOnCompletionListener(CompletionListener onCompletionListener) {
        SinkLog.i(TAG, "setOnCompletionListener " + this.toString());
        mOnCompletionListener = onCompletionListener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnCompletionListener(new SystemCompletionListener(this));
                break;
            case 2:
                mVariablePlayer.setOnCompletionListener(new VariableCompletionListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnCompletionListener(new MirrorCompletionListener(this));
                break;
        }
    }

    /*
     * 结束时将总时长作为当前播放位置上报
     * */
    final void resetDuration() {
        if (mOutParameters != null && !TextUtils.isEmpty(mOutParameters.userAgent) && mOutParameters.userAgent.contains("Microsoft-Windows")) {
            SinkLog.i(TAG, "resetDuration ignore when userAgent is Windows");
        } else {
            sendCurrentPosition(getDuration());
            if (mBridgeContext.playStateListener != null && !mOutParameters.isAD) {
                mBridgeContext.playStateListener.setDuration(mOutParameters.getKey(), 0);
            }
        }
    }

    @Override
    public void setOnBufferingUpdateListener(BufferingUpdateListener bufferingUpdateListener) {
        SinkLog.i(TAG, "setOnBufferingUpdateListener " + this.toString());
        mOnBufferingUpdateListener = bufferingUpdateListener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnBufferingUpdateListener(new SystemBufferingListener(this));
                break;
            case 2:
                mVariablePlayer.setOnBufferingUpdateListener(new VariableBufferingListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnBufferingUpdateListener(new MirrorBufferingListener(this));
                break;
        }
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener) {
        SinkLog.i(TAG, "setOnSeekCompleteListener " + this.toString());
        // The callback is stored only for a known player type, unlike the other setters, which
        // store it before switching.
        switch (mPlayerType) {
            case 1:
                mOnSeekCompleteListener = seekCompleteListener;
                mMediaPlayer.setOnSeekCompleteListener(new SystemSeekCompleteListener(this));
                break;
            case 2:
                mOnSeekCompleteListener = seekCompleteListener;
                mVariablePlayer.setOnSeekCompleteListener(new VariableSeekCompleteListener(this));
                break;
            case 3:
                mOnSeekCompleteListener = seekCompleteListener;
                mMirrorPlayer.setOnSeekCompleteListener(new MirrorSeekCompleteListener(this));
                break;
        }
    }

    @Override
    public void setOnErrorListener(ErrorListener errorListener) {
        SinkLog.i(TAG, "setOnErrorListener " + this.toString());
        mOnErrorListener = errorListener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnErrorListener(new SystemErrorListener(this));
                break;
            case 2:
                mVariablePlayer.setOnErrorListener(new VariableErrorListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnErrorListener(new MirrorErrorListener(this));
                break;
        }
    }

    @Override
    public void setOnInfoListener(InfoListener infoListener) {
        SinkLog.i(TAG, "setOnInfoListener " + this.toString());
        mOnInfoListener = infoListener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnInfoListener(new SystemInfoListener(this));
                break;
            case 2:
                mVariablePlayer.setOnInfoListener(new VariableInfoListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnInfoListener(new MirrorInfoListener(this));
                break;
        }
    }

    @Override
    public String toString() {
        // The identity hash of the parameters object is logged and not its contents, so log lines
        // can tell sessions apart without printing URLs.
        return super.toString() + ":PhoenixPlayer{" +
                "playType=" + mPlayerType +
                ", mState=" + mState +
                ", params = " + "out:" + System.identityHashCode(mOutParameters) +
                '}';
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        SinkLog.i(TAG, "setOnVideoSizeChangedListener " + this.toString());
        mOnVideoSizeChangedListener = onVideoSizeChangedListener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnVideoSizeChangedListener(new SystemVideoSizeChangedListener(this));
                break;
            case 2:
                mVariablePlayer.setOnVideoSizeChangedListener(new VariableVideoSizeChangedListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnVideoSizeChangedListener(new MirrorVideoSizeChangedListener(this));
                break;
        }
    }

    /**
     * The type parameter T is inferred as RuntimeException at the call site, so the compiler does
     * not require checked exceptions to be declared. The cast is erased at run time, so the
     * original throwable is thrown as is, and the declared return type only lets callers write
     * "throw sneakyThrow(...)" for flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
