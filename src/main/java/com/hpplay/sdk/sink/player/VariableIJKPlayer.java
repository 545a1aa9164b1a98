/*
 * Adapts an IjkMediaPlayer to the ILelinkPlayer interface. The constructor creates the player only
 * when SinkUtils.loadNativeLibs succeeds; otherwise most methods do nothing or return false, 0 or
 * 0.0f. Options are applied only inside setDataSource, so they take effect only for a source set
 * through it. setDataSource derives those options from the OutParameters, the URL and the
 * session's AES data, then hands over the URL with or without headers. Each listener setter keeps
 * the caller's listener in a package-visible field and registers a new adapter built around this
 * object with the player, and setDataSource failures reach the caller unchecked through
 * sneakyThrow.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import lebotv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VariableIJKPlayer implements ILelinkPlayer {
    private static final String TAG = "VariableIJKPlayer";
    /**
     * Stays null when the native libraries fail to load, and every null check below depends on
     * that.
     */
    private IjkMediaPlayer mIjkMediaPlayer = null;
    OnPreparedListener mOnPreparedListener;
    OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    CompletionListener mOnCompletionListener;
    BufferingUpdateListener mOnBufferingUpdateListener;
    SeekCompleteListener mOnSeekCompleteListener;
    ErrorListener mOnErrorListener;
    InfoListener mOnInfoListener;
    private Context mContext;

    public VariableIJKPlayer(Context context) {
        SinkLog.i(TAG, "IjkMediaPlayer will be created!");
        mContext = context;
        // If loading fails, the object is still constructed, but most calls become no-ops.
        if (SinkUtils.loadNativeLibs(context)) {
            mIjkMediaPlayer = new IjkMediaPlayer();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setDataSource(OutParameters parames) {
        // The headers come from the same OutParameters object as the URL.
        setDataSource(parames, parames.headers);
    }

    private void setDataSource(OutParameters parames, Map<String, String> headers) {
        try {
            // With no player, an IOException is thrown, and sneakyThrow passes it to the caller
            // even though neither method declares it.
            if (mIjkMediaPlayer == null) {
                throw new IOException();
            }
            // Options are set before the data source, so they are already in place when the source
            // is handed over.
            setOption(parames);
            Uri uri = Uri.parse(parames.url);
            // Null headers select the plain string overload; otherwise the context, URI and header
            // map go to the overload that takes them.
            if (headers == null) {
                mIjkMediaPlayer.setDataSource(uri.toString());
            } else {
                mIjkMediaPlayer.setDataSource(mContext, uri, headers);
            }
        } catch (Throwable ex) {
            // Any throwable leaves this method as it is, including the IOException above and
            // failures from the option or source calls.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Configures the player for one URL. It sets fixed player and codec defaults, per-codec
     * MediaCodec use chosen by DeviceFeature, and seekability from isSeekable. It also sets a user
     * agent for some host suffixes, network timeouts and a protocol whitelist, plus an AES key and
     * IV when the session parser has them for the URL id.
     */
    private void setOption(OutParameters parames) {
        Uri uri = Uri.parse(parames.url);
        String host = uri.getHost();

        String path = uri.toString();
        SinkLog.i(TAG, "setDataSource url: " + path + " host: " + host);
        if (mIjkMediaPlayer != null) {
            if (parames.mimeType == 101) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 1L);
            }
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "accurate-seek-timeout", 2000L);
            // Both decoder switches take 1 or 0 from DeviceFeature. The AVC decision looks only at
            // the parameters, while the HEVC one also uses the context.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", DeviceFeature.useAvcMediaCodec(parames) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", DeviceFeature.useHevcMediaCodec(mContext, parames) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync", 0L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sps-pps-usage", DeviceFeature.getSpsPpsUsage(parames));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 3000000L);
            // The seekable option is only ever switched on here and is never explicitly set to 0.
            if (isSeekable(path)) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "seekable", 1L);
            }
            // Hosts are matched by suffix, so any subdomain of a listed host gets the same agent.
            // Unlisted hosts get no user_agent option at all.
            if (!TextUtils.isEmpty(host)) {
                if (host.endsWith("acfun.cn")) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "VLC/2.2.6 LibVLC/2.2.6");
                } else if (host.endsWith("huya.com")) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                } else if (host.endsWith("acgvideo.com") || host.endsWith("bilivideo.com")) {
                    SinkLog.i(TAG, "setOption,use user_agent ");
                    // For these two suffixes, a non-empty userAgent from the caller takes
                    // precedence over the fixed string.
                    if (!TextUtils.isEmpty(parames.userAgent)) {
                        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", parames.userAgent);
                    } else {
                        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                    }
                }
            }
            // The network settings from here on apply to every URL: RTSP over TCP, three timeouts
            // with the same value, all playlist extensions allowed, and safe set to 0.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 15000000L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rw_timeout", 15000000L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", 15000000L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_extensions", "ALL");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0L);
            // The AES data is looked up by the URL id with a second argument of 1. The key is set
            // whenever the bean exists, but the IV only when it is non-empty.
            PlayerInfoBean.AesBean aesBean = Session.getInstance().getParser(mContext).getAesBean(parames.urlID, 1);
            if (aesBean != null) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_key", aesBean.key);
                if (!TextUtils.isEmpty(aesBean.iv)) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_iv", aesBean.iv);
                }
            }
            // Only the protocols named in this list may be used to open the source, including the
            // ijk hook protocols and data URLs.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "rtmp,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);
            // 8388608 equals 8 × 1024 × 1024.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 8388608L);
        }
    }

    /**
     * Decides whether setOption forces the seekable option; the result starts false, and each of
     * the two checks can only turn it true.
     */
    private boolean isSeekable(String path) {
        boolean result = false;
        if (path.contains("?key=")) {
            String url = path.substring(0, path.indexOf("?key="));
            if (!TextUtils.isEmpty(url)) {
                String temp = url.substring(url.lastIndexOf("/"), url.length());
                if (!TextUtils.isEmpty(temp) && !temp.contains(".")) {
                    result = true;
                }
            }
        }
        if (!Pattern.compile("\\w\\.[^0-9]+").matcher(path).find()) {
            result = true;
        }
        return result;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void prepareAsync() {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.prepareAsync();
        }
    }

    @Override
    public boolean start() {
        // Returns false only when no player exists; true means the call was passed on, not that
        // playback started.
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.start();
        return true;
    }

    @Override
    public boolean stop() {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.stop();
        return true;
    }

    @Override
    public boolean pause() {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.pause();
        return true;
    }

    @Override
    public void reset() {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.reset();
        }
    }

    @Override
    public void release() {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.release();
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public boolean isPlaying() {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        return mIjkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mIjkMediaPlayer == null) {
            return 0;
        }
        // The player's long value is narrowed to int by a plain cast.
        return (int) mIjkMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mIjkMediaPlayer == null) {
            return 0;
        }
        return (int) mIjkMediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        if (mIjkMediaPlayer == null) {
            return 0;
        }
        return mIjkMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        if (mIjkMediaPlayer == null) {
            return 0;
        }
        return mIjkMediaPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public Object getTrackInfo() {
        return mIjkMediaPlayer.getTrackInfo();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Does nothing; volume changes only go through setVolume.
     */
    @Override
    public void updateVolume() {

    }

    @Override
    public boolean isLooping() {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        return mIjkMediaPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        // True means the speed was passed to the player; false means no player exists.
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setSpeed(speed);
            return true;
        }
        return false;
    }

    @Override
    public float getSpeed() {
        if (mIjkMediaPlayer != null) {
            return mIjkMediaPlayer.getSpeed(0.0f);
        }
        return 0.0f;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Each listener setter stores the listener first and then registers a fresh adapter around
        // this object. With no player, only the field is set.
        mOnPreparedListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnPreparedListener(new PlayerPreparedAdapter(this));
        }
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        mOnCompletionListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnCompletionListener(new PlayerCompletionAdapter(this));
        }
    }

    @Override
    public void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnBufferingUpdateListener(new PlayerBufferingAdapter(this));
        }
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnSeekCompleteListener(new PlayerSeekCompleteAdapter(this));
        }
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        mOnErrorListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnErrorListener(new PlayerErrorAdapter(this));
        }
    }

    @Override
    public void setOnInfoListener(InfoListener listener) {
        mOnInfoListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnInfoListener(new PlayerInfoAdapter(this));
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnVideoSizeChangedListener(new PlayerVideoSizeAdapter(this));
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }
}
