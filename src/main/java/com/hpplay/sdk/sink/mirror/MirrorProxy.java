/*
 * Connects an ISupport plugin implementation to the sink's mirror players. Public calls are
 * forwarded to the plugin as numbered actions, and the package-level on* methods take server,
 * session and frame events. Video frames are queued as they arrive (some split in two), while
 * audio is repacked into 1920-byte blocks. One render task per media type drains its queue into
 * the MirrorPlayer given by setMirrorPlayer. Start and stop events are posted to a main-looper
 * Handler, so ProxyMessageHandler dispatches them there. The session IDs, start flags, queues and
 * players are shared between the event side, the render tasks and that handler.
 */
package com.hpplay.sdk.sink.mirror;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.support.ICallback;
import com.hpplay.support.ISupport;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class MirrorProxy {
    private static final String TAG = "MirrorProxy";

    private static final int WHAT_VIDEO_STOP = 3;
    private static final int WHAT_AUDIO_STOP = 4;
    private static final int WHAT_VIDEO_START = 5;
    private static final int WHAT_AUDIO_START = 6;

    /**
     * Frames waiting for VideoRenderTask. Filled by onReceiveVideoFrame and cleared on video start
     * and on release.
     */
    volatile LinkedBlockingQueue<FrameBean> mVideoFrameList;
    /**
     * Complete 1920-byte audio blocks waiting for AudioRenderTask, filled only by receiveAudio.
     */
    volatile LinkedBlockingQueue<byte[]> mAudioFrameList;
    /**
     * Collects incoming audio bytes until a full block can be queued. Leftover bytes carry over
     * from one call to the next.
     */
    private ByteBuffer mAudioBuffer;
    MirrorPlayer mAudioPlayer;
    MirrorPlayer mVideoPlayer;

    private ISupport mProxy;
    private AsyncTask mAudioThread;
    private AsyncTask mVideoThread;
    private int mProtocol;
    private int mPlugin;
    private String mCurrentVideoSession;
    private String mCurrentAudioSession;
    private String mUri;
    private String mSourceUid;
    private String mRealSession;
    ClassLoader mClassLoader;
    Context mContext;
    /**
     * Loop conditions for the render tasks. Each is set true just before its task starts and false
     * on release, which ends that task's loop.
     */
    boolean isStartVideo;
    boolean isStartAudio;
    private ICallback mCallback;
    /**
     * The what values 3 to 6 posted here match the cases handled by ProxyMessageHandler on the
     * main looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new ProxyMessageHandler(this));
    /**
     * Running byte totals of received frames, read by getNewFrameSize and reset to zero when the
     * handler processes a start.
     */
    long mVideoSize;
    long mAudioSize;

    public MirrorProxy(int protocol, int plugin, ClassLoader classLoader) {
        mProtocol = protocol;
        mPlugin = plugin;
        mClassLoader = classLoader;
        mVideoFrameList = new LinkedBlockingQueue<>();
        mAudioBuffer = ByteBuffer.allocate(1920);
        mAudioFrameList = new LinkedBlockingQueue<>();
        mCurrentVideoSession = null;
        mCurrentAudioSession = null;
        mCallback = new ProxyCallback(this);
        mContext = SinkUtils.getApplication();
    }

    /**
     * Must run before the other public calls, since each of them logs and returns while no
     * implementation is set. It registers the callback built in the constructor.
     */
    public void setImpl(ISupport impl) {
        SinkLog.i(TAG, "setImpl " + this);
        mProxy = impl;
        mProxy.setCallback(mCallback);
    }

    public void init(Object... values) {
        if (mProxy == null) {
            SinkLog.i(TAG, "init ignore");
            return;
        }
        SinkLog.i(TAG, "init");
        mProxy.performAction(createAction(10000, values));
    }

    /**
     * Mime type 101 stores the audio player and 102 the video player; any other value is ignored.
     */
    public void setMirrorPlayer(MirrorPlayer player, int mimeType) {
        SinkLog.i(TAG, "setMirrorPlayer");
        switch (mimeType) {
            case 101:
                mAudioPlayer = player;
                break;
            case 102:
                mVideoPlayer = player;
                break;
        }
    }

    public void startServer(Object... values) {
        if (mProxy == null) {
            SinkLog.i(TAG, "startServer ignore");
            return;
        }
        mProxy.performAction(createAction(10002, values));
    }

    public String getCastCode() {
        if (mProxy == null) {
            SinkLog.i(TAG, "getCastCode ignore");
            return null;
        }
        // Reads option 20000 from the plugin and returns null when the plugin gives nothing back.
        Object option = mProxy.getOption(createOption(20000));
        return option == null ? null : option.toString();
    }

    /**
     * These values are only copied into the OutParameters built by onVideoStart and onAudioStart,
     * so they must be set before a session starts to be reported.
     */
    public void setCastInfo(String uri, String sourceUid, String realSessionId) {
        mUri = uri;
        mSourceUid = sourceUid;
        mRealSession = realSessionId;
    }

    public void stopServer(Object... values) {
        if (mProxy == null) {
            SinkLog.i(TAG, "stopServer ignore");
            return;
        }
        mProxy.performAction(createAction(10003, values));
    }

    /**
     * Sends action 10004, then starts the render task for that type. The session ID is recorded
     * later, by onVideoStart or onAudioStart.
     */
    public void startMirror(String sessionID, int mimeType) {
        if (mProxy == null) {
            SinkLog.i(TAG, "startRender ignore");
            return;
        }
        SinkLog.i(TAG, "startRender");
        mProxy.performAction(createAction(10004, sessionID, mimeType));
        if (mimeType == 102) {
            startVideoRender();
        } else if (mimeType == 101) {
            startAudioRender();
        } else {
            SinkLog.i(TAG, "startRender ignore " + mimeType);
        }
    }

    /**
     * Only the session currently recorded for that type can be stopped. A different or already
     * cleared session returns without telling the plugin, and unknown mime types do nothing.
     */
    public void stopMirror(String sessionID, int mimeType) {
        if (mProxy == null) {
            SinkLog.i(TAG, "stopRender ignore");
            return;
        }
        switch (mimeType) {
            case 101:
                if (!TextUtils.equals(mCurrentAudioSession, sessionID)) {
                    SinkLog.i(TAG, "stopRender ignore, unEqual session " + sessionID + "/" + mCurrentAudioSession);
                    return;
                }
                SinkLog.i(TAG, "stopRender " + sessionID);
                mProxy.performAction(createAction(10005, sessionID, mimeType));
                releaseAudioFrame(sessionID);
                break;
            case 102:
                if (!TextUtils.equals(mCurrentVideoSession, sessionID)) {
                    SinkLog.i(TAG, "stopRender ignore, unEqual session " + sessionID + "/" + mCurrentVideoSession);
                    return;
                }
                SinkLog.i(TAG, "stopRender " + sessionID);
                mProxy.performAction(createAction(10005, sessionID, mimeType));
                releaseVideoFrame(sessionID);
                break;
        }
    }

    /**
     * 释放视频资源
     */
    private void releaseVideoFrame(String sessionID) {
        // The session check is repeated because onVideoStop calls this directly. The flag is
        // cleared before cancel(true) so the task's loop ends, while the cancel can interrupt a
        // take that is waiting.
        if (!TextUtils.equals(mCurrentVideoSession, sessionID)) {
            SinkLog.i(TAG, "releaseVideoFrame ignore, unEqual session " + sessionID + "/" + mCurrentVideoSession);
            return;
        }
        SinkLog.i(TAG, "releaseVideoFrame " + sessionID);
        isStartVideo = false;
        if (mVideoThread != null) {
            mVideoThread.cancel(true);
            mVideoThread = null;
        }
        // Drops frames not yet rendered, so they cannot reach a later session.
        mVideoFrameList.clear();
        mCurrentVideoSession = null;
        SinkLog.i(TAG, "releaseVideoFrame end " + sessionID);
    }

    /**
     * 释放音频资源
     */
    private void releaseAudioFrame(String sessionID) {
        // Follows the same steps as releaseVideoFrame, but for the audio task and queue. The
        // partial block in mAudioBuffer is kept here and emptied only by onAudioStop.
        if (!TextUtils.equals(mCurrentAudioSession, sessionID)) {
            SinkLog.i(TAG, "mCurrentAudioSession ignore, unEqual session " + sessionID + "/" + mCurrentAudioSession);
            return;
        }
        SinkLog.i(TAG, "releaseAudioFrame");
        isStartAudio = false;
        if (mAudioThread != null) {
            mAudioThread.cancel(true);
            mAudioThread = null;
        }
        mAudioFrameList.clear();
        mCurrentAudioSession = null;
    }

    /**
     * Sends action 10001 only; the render tasks and queues are left untouched.
     */
    public void release() {
        if (mProxy == null) {
            return;
        }
        SinkLog.i(TAG, "release");
        mProxy.performAction(createAction(10001));
    }

    /**
     * Wraps an action code and its arguments for performAction, while createOption does the same
     * for getOption.
     */
    private ActionParameter createAction(int action, Object... values) {
        ActionParameter ap = new ActionParameter();
        ap.action = action;
        ap.values = values;
        return ap;
    }

    private OptionParameter createOption(int option, Object... values) {
        OptionParameter op = new OptionParameter();
        op.option = option;
        op.values = values;
        return op;
    }

    /**
     * Forwards to the server callback from MirrorEntrance when one is registered, and does nothing
     * otherwise.
     */
    final void onServerStart() {
        IDingServerCallback serverCallback = MirrorEntrance.getInstance().getDingServerCallback();
        if (serverCallback != null) {
            serverCallback.onServerStart();
        }
    }

    /**
     * Only error 10000 is forwarded, with -1 for both extra values; every other code is only
     * logged.
     */
    final void onError(int error) {
        SinkLog.i(TAG, "onError " + error);
        switch (error) {
            case 10000:
                IDingServerCallback serverCallback = MirrorEntrance.getInstance().getDingServerCallback();
                if (serverCallback != null) {
                    serverCallback.onServerError(error, -1, -1);
                }
                break;
            default:
                break;
        }
    }

    final void onServerStop() {
        IDingServerCallback serverCallback = MirrorEntrance.getInstance().getDingServerCallback();
        if (serverCallback != null) {
            serverCallback.onServerStop();
        }
    }

    /**
     * Records the session so stopMirror and releaseVideoFrame accept it, and clears frames left
     * from earlier. It then posts the start, so ProxyMessageHandler dispatches it and resets
     * mVideoSize.
     */
    final void onVideoStart(String sessionID) {
        SinkLog.i(TAG, "onVideoStart " + sessionID);
        mCurrentVideoSession = sessionID;
        OutParameters out = new OutParameters();
        out.sessionID = sessionID;
        // The uri, source uid and real session ID come from the last setCastInfo call.
        out.urlID = mUri;
        out.castType = 2;
        out.mimeType = 102;
        out.protocol = mProtocol;
        out.plugin = mPlugin;
        out.sourceUid = mSourceUid;
        out.realSessionID = mRealSession;
        if (mVideoFrameList != null) {
            mVideoFrameList.clear();
        }
        mHandler.obtainMessage(MirrorProxy.WHAT_VIDEO_START, out).sendToTarget();
    }

    /**
     * Audio counterpart of onVideoStart, using mime type 101 and the audio queue.
     */
    final void onAudioStart(String sessionID) {
        SinkLog.i(TAG, "onAudioStart " + sessionID);
        mCurrentAudioSession = sessionID;
        OutParameters out = new OutParameters();
        out.sessionID = sessionID;
        out.urlID = mUri;
        out.castType = 2;
        out.mimeType = 101;
        out.protocol = mProtocol;
        out.plugin = mPlugin;
        out.sourceUid = mSourceUid;
        out.realSessionID = mRealSession;
        if (mAudioFrameList != null) {
            mAudioFrameList.clear();
        }
        mHandler.obtainMessage(MirrorProxy.WHAT_AUDIO_START, out).sendToTarget();
    }

    final void onReceiveVideoFrame(String sessionID, byte[] data, long pts) {
        if (mHandler == null) {
            SinkLog.i(TAG, "onReceiveVideoFrame ignore");
            return;
        }
        // Counts bytes before any split, so the total matches what was delivered.
        mVideoSize += data.length;
        int type = CodecUtils.getFrameType(data);
        // For frame type 7, the bytes before the third start code become one queued frame and the
        // rest a second one, both with the same pts. For example, start codes at 0, 12 and 20 give
        // frames of bytes 0 to 19 and 20 to the end. When findIPosition returns 0, the whole
        // buffer is queued as one frame.
        if (type == 7) {
            int iPosition = findIPosition(data);
            if (iPosition > 0) {
                // 前面字节
                byte[] bytes1 = new byte[iPosition];
                System.arraycopy(data, 0, bytes1, 0, bytes1.length);
                FrameBean b1 = new FrameBean();
                b1.frame = bytes1;
                b1.pts = pts;
                mVideoFrameList.offer(b1);
                // 关键帧
                byte[] bytes2 = new byte[data.length - bytes1.length];
                System.arraycopy(data, bytes1.length, bytes2, 0, bytes2.length);
                FrameBean b2 = new FrameBean();
                b2.frame = bytes2;
                b2.pts = pts;
                mVideoFrameList.offer(b2);
                return;
            }
        }
        FrameBean b = new FrameBean();
        b.frame = data;
        b.pts = pts;
        mVideoFrameList.offer(b);
    }

    /**
     * Scans with CodecUtils.isHead, which gives -1 at a non-start position and otherwise the start
     * code's length to skip. Returns the offset of the third start code found, or 0 after logging
     * the whole buffer when fewer than three exist.
     */
    private int findIPosition(byte[] data) {
        int vps_pps_start_index = 0;
        int index = 0;
        while (index < data.length) {
            int temp = CodecUtils.isHead(data, index);
            switch (temp) {
                case -1: // not head
                    index += 1;
                    break;
                default:
                    vps_pps_start_index++;
                    if (vps_pps_start_index == 3) { // find vps pps and I
                        // I帧起始码 00 00 00 01 的位置
                        return index;
                    }
                    index += temp; // append 00 00 00 01
                    break;
            }
        }
        LeLog.w(TAG, "findIPosition failed \n" + Arrays.toString(data));
        return 0;
    }

    final void onReceiveAudioFrame(String sessionID, byte[] data) {
        if (mHandler == null) {
            SinkLog.i(TAG, "onReceiveAudioFrame ignore");
            return;
        }
        mAudioSize += data.length;
        receiveAudio(data);
    }

    /**
     * Repacks audio of any length into 1920-byte blocks. With an empty buffer and 5000 input
     * bytes, 1920 bytes fill the buffer and are queued, then t = (5000 - 1920) / 1920 = 1 more
     * block covers bytes 1920 to 3839, and the last 1160 bytes stay buffered for the next call.
     */
    private void receiveAudio(byte[] data) {
        byte[] temp = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, temp.length);
        int remain = mAudioBuffer.remaining();
        // The comparison is strict, so input that exactly fills the remaining space is queued at
        // once with nothing left over.
        if (temp.length < remain) {
            mAudioBuffer.put(temp, 0, temp.length);
            return;
        }
        mAudioBuffer.put(temp, 0, remain);
        ((Buffer) mAudioBuffer).flip();
        // A new array per block, because the queue keeps this reference while mAudioBuffer is
        // reused.
        byte[] afterTemp = new byte[mAudioBuffer.capacity()];
        mAudioBuffer.get(afterTemp);
        mAudioFrameList.offer(afterTemp);
        ((Buffer) mAudioBuffer).clear();
        ((Buffer) mAudioBuffer).rewind();
        // Counts the whole blocks still left in the input after the first one. Whatever remains
        // after them is shorter than one block and is buffered below.
        int t = (temp.length - remain) / mAudioBuffer.capacity();
        for (int i = 0; i < t; i++) {
            ((Buffer) mAudioBuffer).clear();
            ((Buffer) mAudioBuffer).rewind();
            mAudioBuffer.put(temp, remain, mAudioBuffer.capacity());
            remain += mAudioBuffer.capacity();
            ((Buffer) mAudioBuffer).flip();
            byte[] afterTemp2 = new byte[mAudioBuffer.capacity()];
            mAudioBuffer.get(afterTemp2);
            mAudioFrameList.offer(afterTemp2);
            ((Buffer) mAudioBuffer).clear();
            ((Buffer) mAudioBuffer).rewind();
        }
        if (remain < temp.length) {
            mAudioBuffer.put(temp, remain, temp.length - remain);
        }
    }

    /**
     * Cancels any earlier audio task before starting a new one. The flag is set before the task
     * starts so the new loop does not exit at once.
     */
    private void startAudioRender() {
        LeLog.i(TAG, "startAudioRender");
        if (mAudioThread != null) {
            try {
                mAudioThread.cancel(true);
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            mAudioThread = null;
        }
        isStartAudio = true;
        mAudioThread = AsyncManager.getInstance().exeRunnable(new AudioRenderTask(this), null);
    }

    /**
     * Video counterpart of startAudioRender.
     */
    private void startVideoRender() {
        LeLog.i(TAG, "startVideoRender");
        if (mVideoThread != null) {
            try {
                mVideoThread.cancel(true);
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            mVideoThread = null;
        }
        isStartVideo = true;
        mVideoThread = AsyncManager.getInstance().exeRunnable(new VideoRenderTask(this), null);
    }

    /**
     * Ignores a null session. Otherwise it releases the video task and queue when the session
     * matches, then posts the stop with stopReason 1 so ProxyMessageHandler clears the video
     * player and dispatches it. The stop is posted even when releaseVideoFrame skips its work for
     * a different session.
     */
    final void onVideoStop(String sessionID) {
        if (mHandler == null) {
            return;
        }
        if (sessionID == null) {
            SinkLog.i(TAG, "onVideoStop ignore, invalid session");
            return;
        }
        SinkLog.i(TAG, "onVideoStop " + sessionID);
        OutParameters out = new OutParameters();
        out.sessionID = sessionID;
        out.castType = 2;
        out.mimeType = 102;
        out.protocol = mProtocol;
        out.plugin = mPlugin;
        out.stopReason = 1;
        releaseVideoFrame(sessionID);
        mHandler.obtainMessage(MirrorProxy.WHAT_VIDEO_STOP, out).sendToTarget();
    }

    /**
     * Audio counterpart of onVideoStop. Afterwards it also empties mAudioBuffer, so leftover
     * partial bytes do not begin the next session's first block.
     */
    final void onAudioStop(String sessionID) {
        if (mHandler == null) {
            return;
        }
        if (sessionID == null) {
            SinkLog.i(TAG, "onAudioStop ignore, invalid session");
            return;
        }
        SinkLog.i(TAG, "onAudioStop " + sessionID);
        OutParameters out = new OutParameters();
        out.sessionID = sessionID;
        out.castType = 2;
        out.mimeType = 101;
        out.protocol = mProtocol;
        out.plugin = mPlugin;
        out.stopReason = 1;
        releaseAudioFrame(sessionID);
        mHandler.obtainMessage(MirrorProxy.WHAT_AUDIO_STOP, out).sendToTarget();
        ((Buffer) mAudioBuffer).clear();
        ((Buffer) mAudioBuffer).rewind();
    }

    /**
     * Returns the byte total since the last start for mime type 101 or 102, and 0 for any other
     * type.
     */
    public long getNewFrameSize(int mimeType) {
        long size = 0;
        switch (mimeType) {
            case 101:
                size = mAudioSize;
                break;
            case 102:
                size = mVideoSize;
                break;
        }
        return size;
    }
}
