// Stands in for the IJK player (a native renderer that cannot be had here). It decodes and draws nothing: it reads
// the tracks of the source it is given with Android's MediaExtractor, then reports prepared, video size, duration,
// a position that advances with time while started, seek completion and completion, as the player would.
package lebotv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lebotv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    // Events reach the listeners on the looper of the creating thread, or the main looper.
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Map<String, String> options = new HashMap<>();
    private String path;
    private Context context;
    private Map<String, String> headers;
    private SurfaceHolder holder;
    private List<IjkMediaMeta.IjkStreamMeta> streams;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private long duration;
    private long position;
    private long startAt;
    private int width;
    private int height;
    private float speed = 1.0f;
    // Raised by reset, so a probe still running for an earlier source reports nothing.
    private int generation;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (looping) {
                position = 0;
                start();
            } else if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setDisplay(SurfaceHolder sh) {
        holder = sh;
    }

    public void setSurface(Surface surface) {
        // Nothing is drawn, so the surface is not used.
    }

    public void setDataSource(String path) throws IOException {
        this.path = path;
        context = null;
        headers = null;
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.path = uri.toString();
        this.context = context;
        this.headers = headers;
    }

    /**
     * The source is read on a worker thread. A source that cannot be read gives no tracks: duration and size
     * stay 0, as for a live stream, and prepared is still reported.
     */
    public void prepareAsync() {
        final int gen = generation;
        final String source = path;
        final Context ctx = context;
        final Map<String, String> hdrs = headers;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IjkMediaMeta.IjkStreamMeta> found = new ArrayList<>();
                MediaExtractor extractor = new MediaExtractor();
                try {
                    if (ctx == null) {
                        extractor.setDataSource(source);
                    } else {
                        extractor.setDataSource(ctx, Uri.parse(source), hdrs);
                    }
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        found.add(IjkMediaMeta.IjkStreamMeta.from(extractor.getTrackFormat(i)));
                    }
                } catch (Exception e) {
                    found.clear();
                } finally {
                    extractor.release();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation) {
                            onProbed(found);
                        }
                    }
                });
            }
        }, "IjkProbe").start();
    }

    private void onProbed(List<IjkMediaMeta.IjkStreamMeta> found) {
        streams = found;
        for (IjkMediaMeta.IjkStreamMeta stream : found) {
            duration = Math.max(duration, stream.getLong("duration_us") / 1000);
            if (width == 0 && "video".equals(stream.getString("type"))) {
                width = stream.getInt("width");
                height = stream.getInt("height");
            }
        }
        prepared = true;
        if (width > 0 && height > 0 && onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (!"0".equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) {
            start();
        }
    }

    public void start() {
        if (prepared && !playing) {
            startAt = SystemClock.uptimeMillis();
            playing = true;
            keepScreenOn();
            scheduleEnd();
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(endTask);
            keepScreenOn();
        }
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        path = null;
        context = null;
        headers = null;
        streams = null;
        prepared = false;
        playing = false;
        duration = 0;
        position = 0;
        width = 0;
        height = 0;
        speed = 1.0f;
        options.clear();
    }

    public void release() {
        reset();
        holder = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    private boolean screenOnWhilePlaying;

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        keepScreenOn();
    }

    private void keepScreenOn() {
        if (holder != null) {
            holder.setKeepScreenOn(screenOnWhilePlaying && playing);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startAt = SystemClock.uptimeMillis();
        scheduleEnd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        long current = position;
        if (playing) {
            current += (long) ((SystemClock.uptimeMillis() - startAt) * speed);
        }
        return duration > 0 ? Math.min(current, duration) : current;
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    /**
     * Null until prepared, as the player has no stream metadata before that.
     */
    public IjkTrackInfo[] getTrackInfo() {
        if (streams == null) {
            return null;
        }
        IjkTrackInfo[] tracks = new IjkTrackInfo[streams.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new IjkTrackInfo(streams.get(i));
        }
        return tracks;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        // No sound is produced, so there is nothing to scale.
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSpeed(float speed) {
        position = getCurrentPosition();
        startAt = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleEnd();
    }

    public float getSpeed(float defaultValue) {
        return prepared ? speed : defaultValue;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (playing && duration > 0) {
            handler.postDelayed(endTask, (long) ((duration - getCurrentPosition()) / speed));
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
