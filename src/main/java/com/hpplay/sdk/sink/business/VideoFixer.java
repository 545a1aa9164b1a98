/*
 * Checks whether the current video can be handled and tracks repeated decode failures. fix and
 * fixPlayerAsync hand their work to AsyncManager as DecodeCapabilityTask and FixPlayerRunnable,
 * each given this instance. startFix counts failures inside a 5-second window and shows a single
 * toast once the count reaches three, and reset re-arms that toast. isHevcStream detects HEVC
 * video by reading track info as android MediaPlayer tracks for player type 1 or as ijk tracks for
 * player type 2.
 */
package com.hpplay.sdk.sink.business;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.codec.DecoderQuery;

import lebotv.danmaku.ijk.media.player.IjkMediaMeta;
import lebotv.danmaku.ijk.media.player.misc.ITrackInfo;
import lebotv.danmaku.ijk.media.player.misc.IjkMediaFormat;
import lebotv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class VideoFixer {
    private static final String TAG = "VideoFixer";
    Context context;
    DecoderQuery helper;
    /**
     * Bound to the main looper when the object is created, so FixerHandler processes its messages
     * on the UI thread whatever thread built this object.
     */
    Handler mainHandler = new FixerHandler(this, Looper.getMainLooper());
    /**
     * Compared against getTrackType for both track kinds; android's
     * MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO has the value 1.
     */
    private static final int VIDEO_TRACK_TYPE = 1;

    public VideoFixer(Context context) {
        this.context = context;
        // The session's resource cache, held through the DecoderQuery type.
        helper = Session.getInstance().getResourceCache();
    }

    /**
     * Once the video size is known, looks off the main thread whether the device can decode the
     * current player's video at that size.
     */
    public void fix(View renderView, int width, int height) {
        PlayController controller = UiSession.getInstance().getPlayController();
        // Returns without queuing work when there is no render view, controller or player view.
        // Otherwise width and height go to the task unchanged, with the player view's
        // LelinkPlayer.
        if (renderView == null || controller == null || controller.getPlayerView() == null) {
            return;
        }
        AsyncManager.getInstance().exeRunnable(new DecodeCapabilityTask(this, controller.getPlayerView().getLelinkPlayer(), width, height), null);
    }

    public void fixPlayerAsync(LelinkPlayer player, int encoderType, int deviceType) {
        AsyncManager.getInstance().exeRunnable(new FixPlayerRunnable(this, player, encoderType, deviceType), null);
    }

    private static final int MAX_FIX_COUNT = 3;
    private static final long FIX_WINDOW_MS = 5000;
    /**
     * Number of startFix calls in the current window.
     */
    private int fixCount = 0;
    private long windowStartMs = 0;
    /**
     * Ensures the failure toast shows at most once until reset.
     */
    private boolean notified = false;

    /**
     * Example: calls at t=0, 2000 and 4000 give counts 1, 2 and 3, and the third shows the toast.
     * A second call at t=7000 after one at t=0 sees 7000 > 5000, so the window restarts and the
     * count becomes 1. An elapsed time of exactly 5000 does not restart it.
     */
    public void startFix() {
        SinkLog.i(TAG, "fixIjk " + fixCount);
        if (fixCount == 0) {
            windowStartMs = System.currentTimeMillis();
        }
        long elapsed = System.currentTimeMillis() - windowStartMs;
        if (elapsed > FIX_WINDOW_MS) {
            fixCount = 0;
            windowStartMs = System.currentTimeMillis();
        }
        fixCount++;
        if (fixCount >= MAX_FIX_COUNT && !notified) {
            notified = true;
            SinkToastUtil.showMessage(context, Resource.getString("ijk_decode_failed"), SinkToastUtil.mode);
        }
    }

    public void reset() {
        fixCount = 0;
        notified = false;
        // Because fixCount is 0, the next startFix overwrites this start time before it is read.
        windowStartMs = -1;
    }

    /**
     * 判断当前播放器的视频轨道是否为 HEVC 编码
     */
    public boolean isHevcStream(LelinkPlayer player) {
        boolean isHevc = false;
        if (player != null) {
            // A null player and any other player type report false.
            switch (player.getPlayerType()) {
                case 1:
                    isHevc = hasHevcSystemTrack(player);
                    break;
                case 2:
                    isHevc = hasHevcIjkTrack(player);
                    break;
            }
        }
        return isHevc;
    }

    private boolean hasHevcSystemTrack(LelinkPlayer player) {
        if (player == null) {
            return false;
        }
        // Below API 16 the answer is always false. From API 16 to 18 the play URL is opened with
        // MediaExtractor instead, since MediaPlayer.TrackInfo.getFormat exists only from API 19.
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 19) {
            OutParameters outParameters = player.getPlayInfo();
            if (outParameters != null) {
                return hasHevcInFile(outParameters.url);
            }
            return false;
        }
        // getTrackInfo returns Object, and for this player type it is cast to
        // MediaPlayer.TrackInfo[]; an array of another type would throw ClassCastException.
        Object object = player.getTrackInfo();
        if (object == null) {
            SinkLog.i(TAG, "fixSystemPlayer ");
            return false;
        }
        MediaPlayer.TrackInfo[] trackInfo = (MediaPlayer.TrackInfo[]) object;
        SinkLog.i(TAG, "fixSystemPlayer size:" + trackInfo.length);
        for (int i = 0; i < trackInfo.length; i++) {
            MediaPlayer.TrackInfo t = trackInfo[i];
            int trackType = t.getTrackType();
            // Only video tracks with a non-null format are compared, and the first video/hevc mime
            // returns true.
            if (trackType == VIDEO_TRACK_TYPE) {
                MediaFormat mediaFormat = t.getFormat();
                if (mediaFormat != null) {
                    String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                    SinkLog.i(TAG, "fixSystemPlayer mime:" + mime + " / " + mediaFormat.toString());
                    if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @TargetApi(16)
    private boolean hasHevcInFile(String filePath) {
        try {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * A video track counts as HEVC if its mime equals video/hevc ignoring case, or if its stream
     * meta reports the codec short name hevc.
     */
    private boolean hasHevcIjkTrack(LelinkPlayer player) {
        Object object = player.getTrackInfo();
        if (object == null) {
            SinkLog.i(TAG, "fixIjkPlayer ");
            return false;
        }
        IjkTrackInfo[] trackInfo = (IjkTrackInfo[]) object;
        SinkLog.i(TAG, "fixIjkPlayer size:" + trackInfo.length);
        for (int i = 0; i < trackInfo.length; i++) {
            ITrackInfo t = trackInfo[i];
            int type = t.getTrackType();
            SinkLog.i(TAG, "fixIjkPlayer track:" + t.getTrackType() + "/" + t.getInfoInline());
            if (type == VIDEO_TRACK_TYPE) {
                // The generic track format is cast to IjkMediaFormat so that its underlying stream
                // meta can be read.
                IjkMediaFormat format = (IjkMediaFormat) t.getFormat();
                if (format != null) {
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    SinkLog.i(TAG, "fixIjkPlayer mime:" + mime);
                    if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mime)) {
                        return true;
                    }
                    IjkMediaMeta.IjkStreamMeta stream = format.mMediaFormat;
                    if (stream != null) {
                        String codec = stream.getCodecShortNameInline();
                        SinkLog.i(TAG, "fixIjkPlayer codec:" + codec);
                        if ("hevc".equalsIgnoreCase(codec)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void logMetaProps(IjkMediaMeta.IjkStreamMeta stream) {
        // Builds one log line listing each named property of the stream meta, each read both as a
        // string and as an int.
        String props = metaProp(stream, "format") +
                metaProp(stream, "duration_us") +
                metaProp(stream, "start_us") +
                metaProp(stream, "bitrate") +
                metaProp(stream, "video") +
                metaProp(stream, "audio") +
                metaProp(stream, "timedtext") +
                metaProp(stream, "type") +
                metaProp(stream, "video") +
                metaProp(stream, "audio") +
                metaProp(stream, "timedtext") +
                metaProp(stream, "unknown") +
                metaProp(stream, "language") +
                metaProp(stream, "codec_name") +
                metaProp(stream, "codec_profile") +
                metaProp(stream, "codec_level") +
                metaProp(stream, "codec_long_name") +
                metaProp(stream, "codec_pixel_format") +
                metaProp(stream, "codec_profile_id") +
                metaProp(stream, "width") +
                metaProp(stream, "height") +
                metaProp(stream, "fps_num") +
                metaProp(stream, "fps_den") +
                metaProp(stream, "tbr_num") +
                metaProp(stream, "tbr_den") +
                metaProp(stream, "sar_num") +
                metaProp(stream, "sar_den") +
                metaProp(stream, "sample_rate") +
                metaProp(stream, "channel_layout") +
                metaProp(stream, "streams");
        SinkLog.i(TAG, "fixIjkPlayer prop:" + props);
    }

    private String metaProp(IjkMediaMeta.IjkStreamMeta stream, String prop) {
        // Example: if the width reads as "1920" and 1920, the entry is "width:1920 / 1920"
        // followed by a newline.
        return prop + ":" + stream.getString(prop) + " / " + stream.getInt(prop) + "\n";
    }
}
