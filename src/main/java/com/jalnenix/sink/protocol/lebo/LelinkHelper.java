/*
 * Wraps one LelinkCast receiver. setAppIdAndSecret creates it and loads debug switches from system
 * properties, startServer sends a series of options and then starts the service, and
 * mServerListener turns service events into ICastListener calls. When stream callbacks are on,
 * castType 2 start and stop events open and close PCM or H.264 dump files in external storage, and
 * mFrameCallback appends decoded frames to whichever stream is open. mAVSyncObject guards both
 * streams between the frame callback and startRecord/stopRecord. setAppIdAndSecret must run before
 * startServer, setOption or performAction, which use mLelinkCast without a null check; only
 * getOption returns null while it is unset.
 */
package com.jalnenix.sink.protocol.lebo;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jalnenix.sink.utils.Logger;
import com.jalnenix.sink.utils.Utils;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.multiple.IMultipleActiveControl;
import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class LelinkHelper {
    private static final String TAG = "LelinkHelper";
    /**
     * Created on the first getInstance call and then returned to every caller, so the Context from
     * that first call is the one kept.
     */
    private static LelinkHelper mLelinkHelper;
    /**
     * Fixed dump targets; startRecord deletes and recreates the matching file each time, so each
     * recording overwrites the previous dump.
     */
    private static final String AUDIOPATH = Environment.getExternalStorageDirectory() + "/lb_sink_audio.pcm";
    private static final String VIDEOPATH = Environment.getExternalStorageDirectory() + "/lb_sink_video.h264";
    /**
     * Static switches, set from system properties only when setAppIdAndSecret first creates
     * mLelinkCast; until then all stay false.
     */
    private static boolean ENABLE_VIDEO_DUMP = false;
    private static boolean ENABLE_AUDIO_DUMP = false;
    private static boolean DEBUG = false;
    private static boolean RESET_PLAYER = false;     // 是否重置播放器

    private Context mContext;
    private LelinkCast mLelinkCast;
    private final String APP_KEY = "YOUR_APP_ID";
    private final String APP_SECRET = "YOUR_APP_SECRET";
    private String mAppId = APP_KEY;
    private String mAppSecret = APP_SECRET;
    private String mCurrentName = "";
    /**
     * Read only by startServer, so a change applies at the next start.
     */
    private boolean mDirect = false;
    /**
     * Picks 1 or 0 for the multi-screen active option sent in startServer.
     */
    private boolean mIsMultiple = false;

    private SourceControlCallback mSourceControlCallback;
    private ICastListener mCastListener;

    /**
     * When true, startServer registers mFrameCallback and onCast opens and closes dump files on
     * start and stop events.
     */
    private boolean mIsStreamCallback = false;
    /**
     * Lock shared by both frame callbacks, startRecord and stopRecord, so a stream is never
     * written while it is being opened, closed or set to null.
     */
    private Object mAVSyncObject = new Object();
    private BufferedOutputStream mAudioOutputStream;
    /**
     * The recording flags are read and set outside the lock; they only make a repeated start or
     * stop for the same kind return early.
     */
    private boolean mIsRecordingAudio = false;
    private BufferedOutputStream mVideoOutputStream;
    private boolean mIsRecordingVideo = false;
    /**
     * Receives decoded frames from the SDK; each method drops the frame unless the matching stream
     * is open, which holds only between startRecord and stopRecord.
     */
    private IFrameCallback mFrameCallback = new IFrameCallback() {

        @Override
		public void onDecodedVideoFrame(String uid, VideoFrame frame) {
			synchronized (mAVSyncObject) {
				// Null means video recording is off, so the frame is dropped.
				if (mVideoOutputStream == null) {
	                if (DEBUG) {
						Logger.w(TAG, "onDecodedVideoFrame null");
					}
	                return;
                }
				VideoFrame.RawData rawData =frame.rawData;
	            // Dimensions are logged only when at least one of them is nonzero.
	            if (rawData != null && (rawData.width != 0 || rawData.height != 0)) {
	                if (DEBUG) {
						Logger.i(TAG, "onDecodedVideoFrame w: " + rawData.width + " h: " + rawData.height);
					}
	            }
				// Writes rawData.length bytes from rawData.data, so that length must not exceed
				// the array size.
				if ( rawData != null && ENABLE_VIDEO_DUMP) {
					Logger.i(TAG, " video: " + getPrintBytes(rawData.data) + " len: " + rawData.length);
					saveAV(mVideoOutputStream, rawData.data, rawData.length);
				}
			}
		}

		@Override
		public void onDecodedAudioFrame(String uid, AudioFrame frame) {
			synchronized (mAVSyncObject) {
				if (mAudioOutputStream == null) {
	                if (DEBUG) {
						Logger.w(TAG, "mAudioOutputStream null");
					}
	                return;
                }

	            // With the audio dump switch off, an open audio stream stays empty.
	            if (ENABLE_AUDIO_DUMP) {
					if (DEBUG) {
						Logger.i(TAG, " audio: " + getPrintBytes(frame.audioData) + " len: " + frame.length);
					}
					saveAV(mAudioOutputStream, frame.audioData, frame.audioData.length);
				}
			}
		}
    };

    /**
     * Each frame is written and then flushed straight away, so the file holds every frame written
     * so far. A write error is logged and that frame is lost, but the stream stays open for later
     * frames.
     */
    private void saveAV(BufferedOutputStream bufferedOutputStream, byte[] bytes, int len) {
        try {
            bufferedOutputStream.write(bytes, 0, len);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            Logger.w(TAG, e);
        }
    }

    private void clearAV() {
        File audioFile = new File(AUDIOPATH);
        if (audioFile.exists()) {
            audioFile.delete();
        }

        File videoFile = new File(VIDEOPATH);
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }

    /**
     * Opens a fresh dump file for audio (true) or video (false). A second call for the same kind
     * before stopRecord returns without reopening anything.
     */
    public void startRecord(boolean isAudio) {
        Logger.i(TAG, "startRecord, isAudio:" + isAudio);

        if (isAudio) {
            if (mIsRecordingAudio) {
                return;
            } else {
                mIsRecordingAudio = true;
            }
        } else {
            if (mIsRecordingVideo) {
                return;
            } else {
                mIsRecordingVideo = true;
            }
        }

        // The field is replaced under the lock, so the frame callback sees either null or a fully
        // built stream.
        synchronized (mAVSyncObject) {
            try {
                if (isAudio) {
                    File audioFile = new File(AUDIOPATH);
                    if (audioFile.exists()) {
                        audioFile.delete();
                    }
                    // The file is deleted and recreated empty, so opening it in append mode still
                    // starts at zero bytes.
                    audioFile.createNewFile();
                    FileOutputStream audioOutputStream = new FileOutputStream(audioFile, true);
                    mAudioOutputStream = new BufferedOutputStream(audioOutputStream);
                } else {
                    File videoFile = new File(VIDEOPATH);
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                    videoFile.createNewFile();
                    FileOutputStream videoOutputStream = new FileOutputStream(videoFile, true);
                    mVideoOutputStream = new BufferedOutputStream(videoOutputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 打开失败时关闭并丢弃已有的流
                try {
                    if (isAudio) {
                        if (mAudioOutputStream != null) {
                            mAudioOutputStream.close();
                        }
                    } else {
                        if (mVideoOutputStream != null) {
                            mVideoOutputStream.close();
                        }
                    }
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                } finally {
                    // Runs even when close throws, so after any failure the field for this kind is
                    // null and its frames are dropped.
                    if (isAudio) {
                        mAudioOutputStream = null;
                    } else {
                        mVideoOutputStream = null;
                    }
                }
            }
        }
    }

    /**
     * Closes the dump stream for one kind. It returns early when that kind was not marked as
     * recording, so a stop without a matching start does nothing.
     */
    public void stopRecord(boolean isAudio) {
        Logger.i(TAG, "stopRecord, isAudio:" + isAudio);

        if (isAudio) {
            if (mIsRecordingAudio) {
                mIsRecordingAudio = false;
            } else {
                return;
            }
        } else {
            if (mIsRecordingVideo) {
                mIsRecordingVideo = false;
            } else {
                return;
            }
        }

        synchronized (mAVSyncObject) {
            try {
                if (isAudio) {
                    if (mAudioOutputStream != null) {
                        // Close errors are ignored here; the finally block sets the field to null
                        // either way.
                        mAudioOutputStream.flush();
                        mAudioOutputStream.close();
                    }
                } else {
                    if (mVideoOutputStream != null) {
                        mVideoOutputStream.flush();
                        mVideoOutputStream.close();
                    }
                }
            } catch (Exception e) {
                // 关闭失败时同样丢弃该流
            } finally {
                if (isAudio) {
                    mAudioOutputStream = null;
                } else {
                    mVideoOutputStream = null;
                }
            }
        }
    }

    /**
     * Formats at most the first 8 bytes as hex for logs. Integer.toHexString sign-extends negative
     * bytes, so 0x80 prints as ffffff80 while 0x1f prints as 1f; an array shorter than 8 prints
     * only what it has.
     */
    private String getPrintBytes(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 8 && i < data.length; i++) {
            buffer.append(Integer.toHexString(data[i]) + " ");
        }
        return buffer.toString();
    }

    private LelinkHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Not synchronized, so two threads calling it at once could each build an instance.
     */
    public static LelinkHelper getInstance(Context context) {
        if (null == mLelinkHelper) {
            mLelinkHelper = new LelinkHelper(context);
        }
        return mLelinkHelper;
    }

    /**
     * Always stores the credentials, but only the first call builds the LelinkCast with them and
     * reads the property switches. Later calls change the fields while the existing LelinkCast
     * keeps the first pair.
     */
    public void setAppIdAndSecret(String appId, String appSecret) {
        mAppId = appId;
        mAppSecret = appSecret;
        Logger.i(TAG, "setAppIdAndSecret, appId:" + mAppId);
        if (mLelinkCast == null) {
            mLelinkCast = new LelinkCast(mContext, mAppId, mAppSecret);
            ENABLE_VIDEO_DUMP = Utils.readProp("persist.easycastsink.video.dump");
            ENABLE_AUDIO_DUMP = Utils.readProp("persist.easycastsink.audio.dump");
            DEBUG = Utils.readProp("persist.easycastsink.log");
            mIsStreamCallback = Utils.readProp("persist.easycastsink.video.dump");
            RESET_PLAYER = Utils.readProp("persist.easycastsink.reset");
            Logger.i(TAG, "setAppIdAndSecret, ENABLE_VIDEO_DUMP:" + ENABLE_VIDEO_DUMP + ", ENABLE_AUDIO_DUMP:" + ENABLE_AUDIO_DUMP + ", DEBUG:" + DEBUG + ", RESET_PLAYER:" + RESET_PLAYER);
        }
    }

    /**
     * Only stored; startServer reads it when building options.
     */
    public void setEnableDirect(boolean enable) {
        Logger.i(TAG, "setEnableDirect:" + enable);
        mDirect = enable;
    }

    // 起服务
    void startServer(String name) {
        // mCurrentName still holds the previous name here; it is updated at the end of a start
        // that runs through.
        Logger.i(TAG, "startServer mCurrentName: " + mCurrentName + " newName: " + name);
        // A nonzero serviceStatus counts as already running, and the request is dropped, so a new
        // name is not applied while the SDK reports the service running.
        ServerInfo serverInfo = getOption(65559, ServerInfo.class);
        if (null != serverInfo && serverInfo.serviceStatus != 0) {
            Logger.d(TAG, "Service already start, ignore start request this time");
            return;
        }
        // Name and listener are set first, and performAction(4098) runs last, so the service
        // starts with every option in place.
        setOption(65536, name);
        setOption(65555, mServerListener);
        //设置是否接收声音
        setOption(65552, false);

        // One SourceControlCallback is created and then reused across starts, so a session
        // callback set on it stays attached.
        if (mSourceControlCallback == null) {
            mSourceControlCallback = new SourceControlCallback();
        }

        // Registered on every start, even when the same instance was registered before.
        setReverseControl(mSourceControlCallback);

        //设置多屏是否激活（可被操作）
        if (mIsMultiple) {
            mLelinkCast.setOption(393316, 1);
        } else {
            mLelinkCast.setOption(393316, 0);
        }

        // Frames go to mFrameCallback, which writes only while a dump stream is open.
        if (mIsStreamCallback) {
        	mLelinkCast.setOption(393224,
                      mFrameCallback, 1000, 2000, true);
            Logger.i(TAG,
                    "mFrameCallback VIDEOPATH:" + VIDEOPATH);
            Logger.i(TAG,
                    "mFrameCallback AUDIOPATH:" + AUDIOPATH);
        }
        if (mDirect) {
            Logger.i(TAG, "startServer, enable direct!");
            //enable直连功能
            setOption(393217, 0);
            setOption(393222, 0);
            setOption(393223, 52245);
            setOption(393301, 0);
        }

        // With the log property on, the frame-rate display switch is turned on as well.
        if (DEBUG) {
            setDisplayFramerateSwitch(true);
        }

        Logger.i(TAG, "disable BusinessActivity intercept keyEvent");
        setOption(393477, 0);

        setOption(393250, 1);
        setOption(65607, 0);

        //是否重置播放器
        mLelinkCast.setOption(65553, RESET_PLAYER);

        // Starts the service only after all the options above are set.
        performAction(4098);
        Logger.d(TAG, "Start from the initialization state");

        mCurrentName = name;
    }

    /**
     * Turns SDK service events into ICastListener calls; each forward is skipped when no listener
     * is set.
     */
    private IServerListener mServerListener = new IServerListener() {

        @Override
        public void onStart(int type, ServerInfo serverInfo) {
            String logMsg = "onStart service: " + type + " deviceName: " + serverInfo.deviceName + ", releaseTime: 20201021-231247, commit id is: c6912b5" + ", leboVersion: 60028_22524.2020102123";
            Logger.d(TAG, logMsg);
            if (mCastListener != null) {
                mCastListener.onServiceStart();
            }
        }

        @Override
        public void onStop(int i) {
            String logMsg = "onStop service: " + i;
            Logger.d(TAG, logMsg);
        }

        @Override
        public void onError(int type, int reason, int errorCode) {
            String logMsg = "onError service: " + type + " what: " + reason + " extra: " + errorCode;
            Logger.d(TAG, logMsg);
        }

        @Override
        public void onAuthSDK(int i, int status) {
            Logger.i(TAG, "onAuthSDK status: " + status);
            switch (status) {
                case 1:
                    // 认证成功
                    Logger.d(TAG, "Authentication success");
                    break;
                case 2:
                    // 认证失败
                    Logger.d(TAG, "Authentication failed");
                    break;
                case 3:
                    // 认证服务失败
                    Logger.d(TAG, "Connection to authentication server failed");
                    break;
            }
        }

        @Override
        public void onCast(int type, CastInfo castInfo) {
            String logMsg = "onCast service: " + type + " key: " + castInfo.key +
                    "\nurl: " + castInfo.url +
                    "\ncastType: " + castInfo.castType +
                    "\nmimetype: " + castInfo.mimeType +
                    "\nprotocol: " + castInfo.protocol +
                    "\ninfoType: " + castInfo.infoType +
                    "\nclientID: " + castInfo.clientID;
            Logger.d(TAG, logMsg);
            // infoType: 100 开始, 101 投放, 102 停止, 103 尺寸变化
            switch (castInfo.infoType) {
                case 100:
                    //开始投放
                    Logger.d(TAG, "onCast, START, key:" + castInfo.key);
                    if (mCastListener != null) {
                        mCastListener.onCastStart(castInfo);
                    }
                    break;
                case 101:
                    // Cast events the SDK marks handleInside are not forwarded.
                    if (!castInfo.handleInside) {
                        Logger.d(TAG, "onCast, CAST, key:" + castInfo.key);
                        if (mCastListener != null) {
                            mCastListener.onCast(castInfo);
                        }
                    }
                    break;
                case 102:
                    //停止投屏
                    Logger.d(TAG, "onCast, STOP, key:" + castInfo.key);
                    if (mCastListener != null) {
                        mCastListener.onCastStop(castInfo);
                    }
                    break;
                case 103:
                    Logger.d(TAG, "onCast, size changed, key:" + castInfo.key);
                    if (mCastListener != null) {
                        mCastListener.onSizeChanged(castInfo);
                    }
                    break;
                default:
                    break;
            }
            // A second pass over the same event, used only for dumping: start and stop open or
            // close a dump file, and the other info types are ignored.
            if (mIsStreamCallback) {
                // castType 2 时，mimeType 101 为音频，102 为视频
                switch (castInfo.infoType) {
                case 100:
                    // 开始投放
                    Logger.i(TAG, "TYPE_START, castType:" + castInfo.castType
                            + ", info.mimeType:" + castInfo.mimeType
                            + ", ENABLE_AUDIO_DUMP:" + ENABLE_AUDIO_DUMP
                            + ", ENABLE_VIDEO_DUMP:" + ENABLE_VIDEO_DUMP);
                    // For example, castType 2 with mimeType 101 and the audio dump on calls
                    // startRecord(true); mimeType 102 with the video dump off does nothing.
                    if (castInfo.castType == 2) {
                        if (castInfo.mimeType == 101
                                && ENABLE_AUDIO_DUMP) {
                            startRecord(true);
                        } else if (castInfo.mimeType == 102
                                && ENABLE_VIDEO_DUMP) {
                            startRecord(false);
                        }
                    }
                    break;

                case 102:
                    // 停止投屏
                    Logger.i(TAG, "TYPE_STOP, castType:" + castInfo.castType
                            + ", info.mimeType:" + castInfo.mimeType
                            + ", ENABLE_AUDIO_DUMP:" + ENABLE_AUDIO_DUMP
                            + ", ENABLE_VIDEO_DUMP:" + ENABLE_VIDEO_DUMP);
                    // Mirrors the start case, so each file opened above is closed by the matching
                    // stop event.
                    if (castInfo.castType == 2) {
                        if (castInfo.mimeType == 101
                                && ENABLE_AUDIO_DUMP) {
                            stopRecord(true);
                        }
                        else if (castInfo.mimeType == 102
                                && ENABLE_VIDEO_DUMP) {
                            stopRecord(false);
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        }

        @Override
        public void onAuthConnect(int i, String s, int expiry) {
            String logMsg = "onAuth service: " + i + " authCode: " + s + "\nexpiry: " + expiry;
            Logger.d(TAG, logMsg);
        }

        @Override
        public void onConnect(int type, ClientInfo clientInfo) {
            Logger.d(TAG, "onConnect name " + clientInfo.name + "  id: " + clientInfo.clientID);
            if (mCastListener != null) {
                mCastListener.onConnect(clientInfo);
            }
        }

        @Override
        public void onDisconnect(int type, ClientInfo clientInfo) {
            Logger.d(TAG, "onDisconnect name " + clientInfo.name + "  id: " + clientInfo.clientID);
            if (mCastListener != null) {
                mCastListener.onDisConnect(clientInfo);
            }
        }
    };

    /**
     * Only sends action 4099; the listener, callbacks and recording streams are kept.
     */
    public void stopServer() {
        Logger.i(TAG, "stopServer");
        // 停服务
        performAction(4099);
    }

    /**
     * Does nothing but log; the service is left as it is.
     */
    public void restartServer() {
        Logger.i(TAG, "no restartServer");
    }

    // 多屏
    public IMultipleActiveControl getMultipleActiveControl() {
        // Null when mLelinkCast is unset or the value is not an IMultipleActiveControl.
        return getOption(393314,
                IMultipleActiveControl.class);
    }

    /**
     * 设置远程控制回调
     */
    public void setReverseControl(IMultipleReverseControl control) {
        // Hands the control straight to the SDK; mLelinkCast must already exist.
        mLelinkCast.setOption(393315, control);
    }

    public SourceControlCallback getReverseControl() {
        // Null until startServer first runs and creates it.
        return mSourceControlCallback;
    }

    public void setCastListener(ICastListener castListener) {
        // Replaces any earlier listener; null turns forwarding off.
        mCastListener = castListener;
    }

    public void setMaxFps(int maxFps) {
        Logger.i(TAG, "setMaxFps:" + maxFps);
        setOption(65539, maxFps);
    }

    public int setOption(int option, Object... args) {
        // The SDK result is turned into an int through its string form, so a null or non-numeric
        // result throws here; -1 is logged as an invalid call and still returned.
        String result = mLelinkCast.setOption(option, args).toString();
        int ret = Integer.valueOf(result);
        if (ret == -1) {
            Logger.w(TAG, "setOption invalid call");
        }
        return ret;
    }

    public <T> T getOption(int option, Class<T> type) {
        if (mLelinkCast != null) {
            Object value = mLelinkCast.getOption(option);
            try {
                // Class.cast makes a type mismatch log and return null instead of throwing; a null
                // value also comes back as null.
                return type.cast(value);
            } catch (Exception e) {
                Logger.w(TAG, e);
            }
        }
        return null;
    }

    public int performAction(int action, Object... args) {
        // Same int conversion and -1 logging as setOption, including its log text.
        String result = mLelinkCast.performAction(action, args).toString();
        int ret = Integer.valueOf(result);
        if (ret == -1) {
            Logger.w(TAG, "setOption invalid call");
        }
        return ret;
    }

    public void setDisplayFramerateSwitch(boolean enable) {
        setOption(65540, enable);
    }


    public void setLogListener() {
        // Registers a listener that logs each delay payload as UTF-8 text at error level.
        setOption(65608, new IMirrorTransportDelayListener() {
            @Override
            public void onMirrorTransportDelayCallback(byte[] bytes) {
                Log.e("FFFEI", new String(bytes, StandardCharsets.UTF_8));
            }
        });
    }
}
