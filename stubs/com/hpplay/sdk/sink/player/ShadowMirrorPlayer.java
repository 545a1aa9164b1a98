// Stand-in for liblelink's mirror player (the native methods of player.MirrorPlayer), which cannot be had
// here: a Robolectric shadow, registered by the tests that use it (shadows=..., instrumentedPackages=
// com.hpplay.sdk.sink.player). _create keeps its parameters (index 3 the session ID, 12 the frame handle type).
// A mirror's H.264 frames, handed on by the liblelink stand-in (ShadowBridge FRAME) or by setFrameData
// (plugins), go as the frame handle type (MirrorPlayer.MIRROR_FRAME_*) asks: as received back through
// onVideoFrameFromNative (the H.264 types), and/or decoded as written by a "video/avc" MediaCodec (Robolectric's
// shadow), then rendered to the surface or, in the YUV types, handed back through onVideoFrameFromNative.
// A mirror's audio (ShadowBridge AUDIO, to the player of the session's audio cast) is handed back as received
// through onAudioFrameFromNative in the frame types, and played (16-bit PCM, 44.1 kHz stereo) on an AudioTrack
// in types 0 and 6; _pause stops that sound until _start. _prepare reports
// prepared (1) and the mirror's size (2, as the sender gave it, else 1920x1080); _getFps gives the counters
// {frames received, frames queued to the decoder, frames decoded, bytes received}; _getDelay gives the last
// frame's net delay (arrival minus the sender's time stamp, ms of the real clock) or decode delay (ms in the decoder).
// Info events (200): network lag (700, the net delay) for each frame that arrives more than LAG_MS late, and the first
// decoded frame (11, ms since the player was created).
package com.hpplay.sdk.sink.player;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MirrorPlayer.class)
public class ShadowMirrorPlayer {
    private static final String TAG = "ShadowMirrorPlayer";
    private static final String AUDIO = "/audio";
    /** A frame later than this (ms) is network lag. */
    private static final int LAG_MS = 100;
    /** The players by session ID (audio players by session ID and AUDIO), and the mirror sizes the senders gave. */
    private static final Map<String, ShadowMirrorPlayer> players = new ConcurrentHashMap<>();
    public static final Map<String, int[]> sizes = new ConcurrentHashMap<>();

    @RealObject
    private MirrorPlayer player;
    /** What _create was given. */
    public Object[] params;
    private String key;
    private int frameHandleType;
    private int width = 1920;
    private int height = 1080;
    private Surface surface;
    private MediaCodec codec;
    private AudioTrack track;
    private final long[] fps = new long[4];
    private int netDelay;
    private int decodeDelay;
    private final long created = Instant.now().toEpochMilli();
    private boolean paused;
    public volatile int volume = -1;

    /** A frame of the sender of that session, with the sender's time stamp (ms); false when it has no player. */
    public static boolean frame(String sessionID, byte[] data, long pts) {
        ShadowMirrorPlayer p = players.get(sessionID);
        if (p == null) {
            return false;
        }
        p.decode(data, data.length, pts);
        return true;
    }

    /** Audio of the sender of that session; false when it has no audio player. */
    public static boolean audio(String sessionID, byte[] data, long pts) {
        ShadowMirrorPlayer p = players.get(sessionID + AUDIO);
        if (p == null) {
            return false;
        }
        p.play(data, pts);
        return true;
    }

    private synchronized void play(byte[] data, long pts) {
        fps[0]++;
        fps[3] += data.length;
        if (frameHandleType != MirrorPlayer.MIRROR_FRAME_DEFAULT) {
            player.onAudioFrameFromNative(data, data.length, pts);
        }
        if (paused || frameHandleType != MirrorPlayer.MIRROR_FRAME_DEFAULT && frameHandleType != MirrorPlayer.MIRROR_FRAME_H264_AND_PCM_WITH_RENDER) {
            return;
        }
        if (track == null) {
            track = new AudioTrack.Builder().setAudioFormat(new AudioFormat.Builder().setSampleRate(44100)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
                    .setBufferSizeInBytes(AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)).build();
            if (volume >= 0) {
                _setVolume(0, volume);
            }
            track.play();
        }
        track.write(data, 0, data.length);
    }

    private synchronized void decode(byte[] data, int len, long pts) {
        long now = Instant.now().toEpochMilli(); // the real clock: System.currentTimeMillis is the looper's here
        fps[0]++;
        fps[3] += len;
        netDelay = (int) (now - pts);
        if (netDelay > LAG_MS) {
            player.onNotifyFromNative(200, MirrorPlayer.MEDIA_INFO_LAG, netDelay);
        }
        boolean h264 = frameHandleType == MirrorPlayer.MIRROR_FRAME_H264_AND_PCM_WITHOUT_RENDER
                || frameHandleType == MirrorPlayer.MIRROR_FRAME_H264_AND_AAC || frameHandleType == MirrorPlayer.MIRROR_FRAME_H264_AND_PCM_WITH_RENDER;
        if (h264) {
            player.onVideoFrameFromNative(data, len, pts, width, height);
            if (frameHandleType != MirrorPlayer.MIRROR_FRAME_H264_AND_PCM_WITH_RENDER) {
                return;
            }
        }
        boolean yuv = frameHandleType == MirrorPlayer.MIRROR_FRAME_YUV_AND_PCM || frameHandleType == MirrorPlayer.MIRROR_FRAME_YUV_AND_AAC;
        if (codec == null) {
            try {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height),
                        yuv ? null : surface, null, 0);
                codec.start();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                player.onNotifyFromNative(100, MirrorPlayer.ERROR_CODEC_CREATE_FAILED, 0);
                return;
            }
        }
        int in = codec.dequeueInputBuffer(0);
        if (in < 0) {
            return;
        }
        codec.getInputBuffer(in).put(data, 0, len);
        codec.queueInputBuffer(in, 0, len, pts * 1000, 0);
        fps[1]++;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int out; (out = codec.dequeueOutputBuffer(info, 10000)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
            if (out < 0) {
                continue; // format or buffers changed
            }
            if (++fps[2] == 1) {
                player.onNotifyFromNative(200, MirrorPlayer.MEDIA_INFO_FIRST_DECODE, (int) (Instant.now().toEpochMilli() - created));
            }
            decodeDelay = (int) (Instant.now().toEpochMilli() - now);
            if (!yuv) {
                codec.releaseOutputBuffer(out, surface != null);
                continue;
            }
            ByteBuffer buffer = codec.getOutputBuffer(out);
            byte[] frame = new byte[info.size];
            buffer.get(frame);
            codec.releaseOutputBuffer(out, false);
            player.onVideoFrameFromNative(frame, frame.length, info.presentationTimeUs / 1000, width, height);
        }
    }

    @Implementation
    protected long _create(Object[] params) throws ReflectiveOperationException {
        this.params = params;
        String sessionID = (String) params[3];
        frameHandleType = (Integer) params[12];
        int[] size = sizes.get(sessionID);
        if (size != null) {
            width = size[0];
            height = size[1];
        }
        Field playInfo = MirrorPlayer.class.getDeclaredField("mPlayInfo"); // what the native side is given with the session
        playInfo.setAccessible(true);
        OutParameters info = (OutParameters) playInfo.get(player);
        key = info.mimeType == Bridge.MIMETYPE_AUDIO ? sessionID + AUDIO : sessionID;
        players.put(key, this);
        return System.identityHashCode(this);
    }

    @Implementation
    protected void _setFrameData(String sessionID, int type, byte[] data, int len, long pts) {
        decode(data, len, pts);
    }

    @Implementation
    protected void _prepare(long ctx) {
        player.onNotifyFromNative(1, 0, 0);
        player.onNotifyFromNative(2, width, height);
    }

    @Implementation
    protected synchronized void _start(long ctx) {
        paused = false;
        if (track != null) {
            track.play();
        }
    }

    @Implementation
    protected synchronized void _stop(long ctx) {
        players.remove(key, this);
        if (track != null) {
            track.release();
            track = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    @Implementation
    protected synchronized int _pause(long ctx) {
        paused = true;
        if (track != null) {
            track.pause();
        }
        return 0;
    }

    @Implementation
    protected int _getVideoWidth(long ctx) {
        return width;
    }

    @Implementation
    protected int _getVideoHeight(long ctx) {
        return height;
    }

    @Implementation
    protected synchronized long[] _getFps(long ctx) {
        return fps.clone();
    }

    @Implementation
    protected int _getDelay(long ctx, int type) {
        return type == MirrorPlayer.DELAY_NET ? netDelay : decodeDelay;
    }

    @Implementation
    protected void _setSurface(long ctx, Surface surface) {
        this.surface = surface;
    }

    @Implementation
    protected int _clearFrameStore(int mimeType) {
        return 0;
    }

    @Implementation
    protected synchronized int _setVolume(long ctx, int volume) {
        this.volume = volume;
        if (track != null) {
            track.setVolume(volume / (float) MirrorPlayer.MAX_MIRROR_VOLUME);
        }
        return 0;
    }
}
