/*
 * Plays screen-mirroring streams through a native engine reached by a long context handle that
 * _create returns and that every native call takes. The Java side keeps an integer play state,
 * stores listeners, and relays native events: onNotifyFromNative posts them to a Handler on the
 * main looper, whose callback leads to processMessage, which updates state and calls the matching
 * listener. Decoded audio and video frames arriving from native code are either dispatched through
 * the session's frame dispatcher or, for video without a frame callback, drawn directly on the
 * current PlayerView as YUV. Seeking, looping, speed and position are not supported and return
 * fixed values.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class MirrorPlayer implements ILelinkPlayer {
    private static final String TAG = "MirrorPlayer";
    /**
     * Type values passed to getDelay, which forwards them to the native engine.
     */
    public static final int DELAY_NET = 0;
    public static final int DELAY_DECODE = 1;
    /**
     * Message codes that processMessage recognises; any other code only logs a warning.
     */
    private static final int WHAT_MEDIA_PREPARED = 1;
    private static final int WHAT_MEDIA_SET_VIDEO_SIZE = 2;
    private static final int WHAT_MEDIA_ERROR = 100;
    private static final int WHAT_MEDIA_INFO = 200;


    public static final int MEDIA_INFO_FIRST_DECODE = 11;

    public static final int MEDIA_INFO_LAG = 700;
    /**
     * Full-scale native volume; setVolume multiplies the left gain by this, so 1.0 maps to 65536
     * and 0.25 maps to 16384.
     */
    public static final int MAX_MIRROR_VOLUME = 65536;
    public static final int MEDIA_INFO_CODEC_CREATE_FAILED = 21;
    public static final int MEDIA_INFO_SOFT_DECODE = 900;

    public static final int MEDIACODEC = 31;
    public static final int DECODE_FFMPEG = 33;
    public static final int DECODE_SOFTDECODE = 34;

    public static final int MEDIA_INFO_HISI_SURFACE = 20001;
    public static final int HISI_SYSTEM = 51;
    public static final int HISI_SYSTEM_19 = 52;
    public static final int HISI_SYSTEM_3798M = 53;
    public static final int HISI_USER_HPPLAY = 54;
    public static final int HISI_USER_HISI = 55;
    public static final int ALLWINNER = 41;
    public static final int ALLWINNER_19 = 42;
    public static final int MIRROR_AUDIO = 35;

    public static final int ERROR_CODEC_CREATE_FAILED = 21;
    public static final int ERROR_CODEC_FORMAT_FAILED = 22;
    public static final int ERROR_CODEC_SOFT_GOOGLE = 23;
    public static final int ERROR_CODEC_CONFIGURE_FAILED = 24;
    public static final int ERROR_CODEC_START_FAILED = 25;
    public static final int ERROR_CODEC_FIRSTOPT_FAILED = 26;
    public static final int ERROR_CODEC_INPUT_FAILED = 27;
    public static final int ERROR_CODEC_OUTPUT_FAILED = 28;
    public static final int ERROR_FRAME_ACQUIRE_FAILED = 29;
    public static final int ERROR_AUDIOTRACK_ENV_FAILED = 41;
    public static final int ERROR_AUDIOTRACK_CREATE_FAILED = 42;
    public static final int ERROR_AUDIOTRACK_PLAY_FAILED = 43;
    public static final int ERROR_AUDIOTRACK_BUFFER_FAILED = 44;
    public static final int ERROR_HISILIB_LOAD_FAILED = 61;
    public static final int ERROR_HISI_SPS_FAILED = 62;
    public static final int ERROR_HISI_PLAY_FAILED = 63;
    public static final int ERROR_ALLWINNERLIB_LOAD_FAILED = 81;
    public static final int ERROR_ALLWINNER_SPS_FAILED = 82;
    public static final int MEDIA_DECODE_LAG = 800;
    public static final int MEDIA_INFO_DECODE_FAILED = 400;
    /**
     * Frame handling modes stored in OutParameters.frameHandleType. Modes 3, 4 and 5 make
     * onAudioFrameFromNative mark audio frames as type 2001, and the other modes mark them as
     * 2000.
     */
    public static final int MIRROR_FRAME_H264_AND_AAC = 3;
    public static final int MIRROR_FRAME_H264_AND_PCM_WITHOUT_RENDER = 1;
    public static final int MIRROR_FRAME_H264_AND_PCM_WITH_RENDER = 6;
    public static final int MIRROR_FRAME_YUV_AND_PCM = 2;
    public static final int MIRROR_FRAME_YUV_AND_AAC = 4;
    public static final int MIRROR_FRAME_ONLY_AAC = 5;
    public static final int MIRROR_FRAME_DEFAULT = 0;
    protected Context mContext;
    protected OnPreparedListener mOnPreparedListener;
    protected ErrorListener mOnErrorListener;
    protected InfoListener mOnInfoListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected CompletionListener mOnCompletionListener;
    private OutParameters mPlayInfo;
    /**
     * Set in this class to 0 when created, 1 by prepareAsync, 2 on the prepared message, 3 by
     * start, 6 by stop and -1 on an error message. Only state 3 makes isPlaying return true.
     */
    protected int mPlayState = 0;
    private Handler mHandler;
    private Session mSession = Session.getInstance();
    /**
     * Native handle returned by _create. Zero means there is no native instance, either because
     * this constructor was not used or because stop has run.
     */
    private long mNativeCtx = 0;
    /**
     * Holds arg1 of the most recent error message; release reads it to decide whether to clear the
     * native frame store.
     */
    private int mError = 0;

    /**
     * Creates neither a Handler nor a native context, so native calls made from an instance built
     * this way get a zero handle.
     */
    protected MirrorPlayer() {
        mPlayState = 0;
    }

    public MirrorPlayer(Context c, OutParameters playInfo) {
        SinkLog.i(TAG, "MirrorPlayer will create");
        mContext = c;
        mPlayInfo = playInfo;
        mPlayState = 0;
        HandlerCallback callback = new HandlerCallback(this);
        // The handler runs on the main looper, so listener callbacks arrive on the UI thread even
        // when native code notifies from its own threads.
        mHandler = new Handler(Looper.getMainLooper(), callback);
        // The parameter order must match what the native _create reads. The frameHandleType entry
        // is also written back into playInfo, which later decides the audio frame type. The
        // transcoder path is an empty string when ffmpeg is not present.
        mNativeCtx = _create(new Object[]{
                MirrorCommon.getPlayerType(mContext, playInfo),
                Build.VERSION.SDK_INT, mSession.getSerialNumber(),
                mPlayInfo.sessionID, DeviceFeature.getMirrorLowlatencyType(),
                DeviceFeature.isMirrorReconfigure(c) ? 1 : 0,
                DeviceFeature.isDropMirrorFrame() ? 1 : 0, DeviceFeature.isFrameCompensation() ? 1 : 0, DeviceFeature.getPlayerUsageType(playInfo)
                , DeviceFeature.getDecodeType(playInfo), DeviceFeature.getFirstFrameOptimizeType(), playInfo.protocol
                , playInfo.frameHandleType = SinkUtils.getFrameHandleType()
                , LibLoader.isFfmpegExists(mContext) ? LibLoader.getSfTranscoderPath(mContext) : ""
                , Preference.getInstance().getVideoBufferSize()
                , Preference.getInstance().getAudioBufferSize()
                , Preference.getInstance().getNetworkDelayMode(),
        });
    }

    /**
     * Tags the frame with the current play info's session ID, so mPlayInfo must be set before
     * frames are pushed.
     */
    public void setFrameData(int type, byte[] data, int len, long pts) {
        String sessionID = mPlayInfo.sessionID;
        setFrameData(sessionID, type, data, len, pts);
    }


    private void setFrameData(String sessionID, int type, byte[] data, int len, long pts) {
        _setFrameData(sessionID, type, data, len, pts);
    }

    /**
     * Only logs and calls the superclass; it does not stop or free the native context.
     */
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * May be called from a native thread; it copies the values into a Message so that handling
     * happens on the main looper.
     */
    public void onNotifyFromNative(int what, int arg1, int arg2) {
        SinkLog.i(TAG, "notify: what: " + what + " arg1: " + arg1 + " arg2: " + arg2);
        Message m = mHandler.obtainMessage();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        mHandler.sendMessage(m);
    }

    public void onAudioFrameFromNative(byte[] data, int len, long pts) {
        // Frames are dropped with a warning when there is no frame callback, after stop (state 6),
        // or when play info is missing.
        if (null == mSession.frameCallback || mPlayState == 6 || mPlayInfo == null) {
            SinkLog.w(TAG, "onAudioFrameFromNative something wrong!"
                    + " info: cb: " + mSession.frameCallback
                    + " out:" + System.identityHashCode(mPlayInfo)
                    + " info: " + mPlayInfo
                    + " state: " + mPlayState);
        } else {
            // The native buffer is wrapped without copying, together with its length and
            // timestamp.
            AudioFrame audioFrame = new AudioFrame();
            audioFrame.audioData = data;
            audioFrame.length = len;
            audioFrame.pts = pts;
            if (mPlayInfo.frameHandleType == MIRROR_FRAME_H264_AND_AAC
                    || mPlayInfo.frameHandleType == MIRROR_FRAME_YUV_AND_AAC
                    || mPlayInfo.frameHandleType == MIRROR_FRAME_ONLY_AAC) {
                audioFrame.type = 2001;
            } else {
                audioFrame.type = 2000;
            }

            mSession.getFrameDispatcher().onDecodedAudioFrame(mPlayInfo.getKey(), audioFrame);
        }
    }

    public void onVideoFrameFromNative(byte[] data, int len, long pts, int width, int height) {
        SinkLog.i(TAG, "onVideoFrameFromNative " + len);
        // Outside the dispatch path, video falls back to direct YUV rendering on the active
        // PlayerView, or it is dropped when there is none.
        if (null == mSession.frameCallback || mPlayState == 6 || mPlayInfo == null) {
            PlayerView pv = UiSession.getInstance().getPlayerView();
            if (pv == null) {
                SinkLog.i(TAG, "onVideoFrameFromNative ignore");
            } else {
                SinkLog.i(TAG, "onVideoFrameFromNative *** " + len);
                // Copies exactly len bytes into a new array, since the native buffer may be longer
                // than the frame.
                byte[] src = new byte[len];
                System.arraycopy(data, 0, src, 0, len);
                pv.renderYuv(src);
            }

        } else {
            // In the dispatch path the native array is handed on without a copy, labelled type
            // 1000, and keyed by the play info's key.
            VideoFrame.RawData rawData = new VideoFrame.RawData();
            rawData.data = data;
            rawData.length = len;
            rawData.width = width;
            rawData.height = height;
            rawData.pts = pts;
            VideoFrame videoFrame = new VideoFrame();
            videoFrame.rawData = rawData;
            videoFrame.type = 1000;
            mSession.getFrameDispatcher().onDecodedVideoFrame(mPlayInfo.getKey(),
                    videoFrame);
        }
    }

    public void setDataSource(OutParameters playInfo) {
        SinkLog.i(TAG, "setDataSource");
        mPlayInfo = playInfo;
    }

    public void prepareAsync() {
        mPlayState = 1;
        // The prepared state (2) is reached only later, when the native side posts
        // WHAT_MEDIA_PREPARED.
        _prepare(mNativeCtx);
    }

    public boolean start() {
        SinkLog.i(TAG, "start");
        mPlayState = 3;
        _start(mNativeCtx);
        return true;
    }

    public boolean stop() {
        SinkLog.i(TAG, "stop");
        mPlayState = 6;
        _stop(mNativeCtx);
        // Clearing the handle means every later native call on this instance receives 0.
        mNativeCtx = 0;
        return true;
    }

    public boolean isPlaying() {
        boolean playing = mPlayState == 3;
        return playing;
    }

    public int getVideoHeight() {
        return _getVideoHeight(mNativeCtx);
    }

    public int getVideoWidth() {
        return _getVideoWidth(mNativeCtx);
    }

    public long[] getFps() {
        return _getFps(mNativeCtx);
    }

    public int getDelay(int type) {
        return _getDelay(mNativeCtx, type);
    }

    /**
     * Passes the surface to the native engine before asking MirrorEntrance to start rendering with
     * the play info's plugin; this needs mPlayInfo to be non-null.
     */
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface");
        _setSurface(mNativeCtx, surface);
        MirrorEntrance.getInstance().startRender(mPlayInfo.plugin, this, mPlayInfo);
    }

    /**
     * Same as setSurface, but it first takes the Surface out of the holder.
     */
    public void setDisplay(SurfaceHolder sh) {
        SinkLog.i(TAG, "setDisplay");
        _setSurface(mNativeCtx, sh.getSurface());
        MirrorEntrance.getInstance().startRender(mPlayInfo.plugin, this, mPlayInfo);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(InfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        mOnCompletionListener = listener;
    }

    final void processMessage(Message m) {
        SinkLog.i(TAG, "processMessage: " + m.what);
        switch (m.what) {
            case WHAT_MEDIA_ERROR:
                // An error moves the state to -1 and records arg1 before the listener runs, so
                // release can see the error code.
                mPlayState = -1;
                mError = m.arg1;
                if (null != mOnErrorListener) {
                    mOnErrorListener.onError(this, m.arg1, m.arg2);
                }
                break;
            case WHAT_MEDIA_INFO:
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, m.arg1, m.arg2);
                }
                break;
            case WHAT_MEDIA_PREPARED:
                // The state becomes 2 before onPrepared runs, so a listener that checks the state
                // sees it as prepared.
                mPlayState = 2;
                if (null != mOnPreparedListener) {
                    mOnPreparedListener.onPrepared(this);
                }
                break;
            case WHAT_MEDIA_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(this, m.arg1, m.arg2);
                }
                break;
            default:
                SinkLog.w(TAG, "Warning: wrong info from bridge!");
        }

    }

    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    public void seekTo(int position) {

    }

    public boolean pause() {
        SinkLog.i(TAG, "pause");
        // The native pause runs only when the upgrade value is non-zero. mPlayState is not changed
        // here, and the method returns true either way.
        if (DeviceFeature.getUpgradeValue() != 0) {
            _pause(mNativeCtx);
        }
        return true;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public boolean canPause() {
        return false;
    }

    public boolean canSeek() {
        return false;
    }

    public Object getTrackInfo() {
        return null;
    }

    private native void _setFrameData(String sessionID, int type, byte[] data, int len, long pts);

    private native long _create(Object[] params);

    private native void _prepare(long ctx);

    private native void _start(long ctx);

    private native void _stop(long ctx);

    private native int _pause(long ctx);

    private native int _getVideoWidth(long ctx);

    private native int _getVideoHeight(long ctx);

    private native long[] _getFps(long ctx);

    private native int _getDelay(long ctx, int type);

    private native void _setSurface(long ctx, Surface surface);

    private native int _clearFrameStore(int mimeType);

    private native int _setVolume(long ctx, int volume);

    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.w(TAG, "setVolume leftVolume=" + leftVolume + " rightVolume=" + rightVolume);
        // If both gains compare equal to 0 the volume is muted. Otherwise only the left gain is
        // used, so a left of 0.5 and a right of 1.0 gives 32768, and a left of 0 with a right of
        // 1.0 gives 0.
        if (SinkUtils.compareFloat(0, leftVolume) == 0 && SinkUtils.compareFloat(0, rightVolume) == 0) {
            _setVolume(mNativeCtx, 0);
        } else {
            // The cast truncates toward zero, so a left gain of 0.3 gives 19660 rather than 19661.
            int volume = (int) (MAX_MIRROR_VOLUME * leftVolume);
            SinkLog.w(TAG, "setVolume leftVolume volume=" + volume);
            _setVolume(mNativeCtx, volume);
        }
    }

    public void updateVolume() {
    }

    public boolean isLooping() {
        return false;
    }

    public void setLooping(boolean looping) {
    }

    public boolean setSpeed(float speed) {
        return false;
    }

    public float getSpeed() {
        return 0;
    }

    public void release() {
        // The native frame store for this mime type is cleared only when the last error was
        // ERROR_FRAME_ACQUIRE_FAILED. Otherwise release does nothing.
        if (ERROR_FRAME_ACQUIRE_FAILED == mError) {
            _clearFrameStore(mPlayInfo.mimeType);
        }
    }

    public void reset() {

    }

    public void setOnSeekCompleteListener(SeekCompleteListener listener) {

    }

    public void setOnBufferingUpdateListener(BufferingUpdateListener listener) {

    }

}
