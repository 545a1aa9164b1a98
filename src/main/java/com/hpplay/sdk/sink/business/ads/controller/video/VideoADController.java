/*
 * Plays one video ad and reports its life to the listener. showAD resets the flags and reports the
 * load, then builds the player and overlay. getVideoPath picks the source and the matching
 * videoUpdater from the cache mode, and the chosen path is passed to the player. The prepared,
 * error and completion listeners hold this controller and call back into it. updateCountdown and
 * updateSkipTip redraw the overlay from the duration and countdown that callers pass in. notifyEnd
 * stops the player and reports one end per showAD, and release also frees the updater.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common2.ad.ADInputBean;
import com.hpplay.common2.utils.FileUtil;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * Plays one video ad in a PlayerView with a skip and tip overlay. The source is chosen by cache
 * mode, and load, start, progress, error and end are reported to the listener.
 */
public class VideoADController extends BaseADController {
    protected String logTag = "AD_VideoADController";
    Context context;
    Session session;
    String videoUrl;
    PlayerView playerView;
    /**
     * Stays -1 until VideoPreparedListener sets it at playback start. It goes back to -1 after an
     * end is reported, and notifyPatch moves it forward.
     */
    protected long startTime = -1;
    private InfoListener playerCallback;
    RelativeLayout overlayLayout;
    protected TextView skipView;
    protected TextView tipView;
    /**
     * Set true only in showAD and never cleared here. It makes release report an end only for a
     * controller that was shown.
     */
    private boolean loaded = false;
    /**
     * Guards notifyEnd. showAD clears it, so a controller shown again can report a new end.
     */
    private boolean ended = false;
    /**
     * Assigned only in getVideoPath, and set to null by release. It stays unassigned when no
     * usable path is found.
     */
    protected VideoUpdate videoUpdater;
    /**
     * These three listeners hold this controller. releasePlayer detaches them from the player
     * before stopping it.
     */
    private OnPreparedListener prepareListener = new VideoPreparedListener(this);
    private ErrorListener errorListener = new VideoErrorListener(this);
    private CompletionListener completionListener = new VideoCompletionListener(this);
    /**
     * Turns true in updateSkipTip once the skip time has passed. Only showAD turns it back to
     * false.
     */
    protected boolean skippable = false;
    /**
     * Set when cache mode 3 finds no cached file and streams instead. release clears it.
     */
    boolean delayDownload = false;

    public VideoADController(Context context) {
        super(context);
        this.context = context;
        // The session's ad file manager is what getVideoPath uses to look up and download cached
        // videos.
        session = Session.getInstance();
    }

    /**
     * The listener is only handed to the player in initPlayer, which runs inside showAD. A call
     * made after showAD does not reach the current player.
     */
    public void setPlayerCallback(InfoListener listener) {
        playerCallback = listener;
    }

    private void initLayout() {
        // The player is added before the overlay, so the overlay is drawn above the video.
        initPlayer();
        overlayLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(overlayLayout, titleLayoutParams);

        // The skip view sits at the top right and starts empty. updateSkipTip writes its text.
        skipView = createTextView(context);
        int padding = SinkUtils.scaleToScreenInt(20);
        skipView.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                SinkUtils.scaleToScreenInt(65));
        skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipLayoutParams.topMargin = SinkUtils.scaleToScreenInt(35);
        skipLayoutParams.rightMargin = SinkUtils.scaleToScreenInt(35);
        overlayLayout.addView(skipView, skipLayoutParams);

        tipView = createTextView(context);
        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                SinkUtils.scaleToScreenInt(65));
        tipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tipView.setPadding(SinkUtils.scaleToScreenInt(37), SinkUtils.scaleToScreenInt(0), SinkUtils.scaleToScreenInt(37), SinkUtils.scaleToScreenInt(0));
        tipLayoutParams.topMargin = SinkUtils.scaleToScreenInt(35);
        tipLayoutParams.leftMargin = SinkUtils.scaleToScreenInt(35);
        overlayLayout.addView(tipView, tipLayoutParams);
        // The tip view is shown only when the bean carries a non-empty tip.
        tipView.setVisibility(INVISIBLE);

        if (effectiveBean != null) {
            if (!TextUtils.isEmpty(effectiveBean.tip)) {
                tipView.setVisibility(VISIBLE);
                tipView.setText(effectiveBean.tip);
            }
        }

        // The overlay stays invisible until the player reports it is prepared.
        overlayLayout.setVisibility(INVISIBLE);
    }

    /**
     * effectiveBean must already be set, because its type is read here to size the player.
     */
    private void initPlayer() {
        playerView = new PlayerView(context);
        int w = SinkUtils.screenWidth;
        int h = SinkUtils.screenHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);

        // With type 1001 the ad takes a one-ninth cell. The row index sets top and the column index
        // sets left, so position 5 gives row 1 and column 1, which places it in the middle.
        if (effectiveBean.type == 1001) {
            // For a 1920x1080 screen the cell is 640x360. Position 7 gives top (ceil(7/3)-1)*360 =
            // 720 and left (6%3)*640 = 0, which is the bottom-left cell.
            int adW = (int) (SinkUtils.screenWidth / 3.0f);
            int adH = (int) (SinkUtils.screenHeight / 3.0f);

            layoutParams.width = adW;
            layoutParams.height = adH;

            // 九宫格位置：按 position 计算所在行列
            int top = (int) ((Math.ceil(effectiveBean.position / 3.0f) - 1) * SinkUtils.screenHeight / 3.0d);
            int left = (int) (((effectiveBean.position - 1) % 3) * SinkUtils.screenWidth / 3.0d);
            SinkLog.i(logTag, "createADController top: " + top + "  left: " + left);

            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
        }

        addView(playerView, layoutParams);
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        playerView.requestFocus();

        playerView.setOnPreparedListener(prepareListener);
        playerView.setOnErrorListener(errorListener);
        playerView.setOnCompletionListener(completionListener);
        // playerCallback must be set before showAD, or the player gets a null info listener.
        playerView.setOnInfoListener(playerCallback);
        // The player is started here, before showAD gives it a URL through setPlayInfo.
        playerView.start();
    }

    @Override
    public void showAD() {
        // These resets come first so that a reused controller starts locked for skipping and able
        // to report its end again.
        loaded = true;
        ended = false;
        skippable = false;
        if (listener != null) {
            // The load is reported before any path check, so an ad with no video still yields
            // load, then error, then end.
            listener.onADLoad(this);
        }
        initLayout();

        // getVideoPath must run before attach, because it is what creates videoUpdater.
        videoUrl = getVideoPath();
        if (videoUpdater != null) {
            videoUpdater.attach(this);
        }


        // The session ID is empty and the ad flag is set. playerChoice comes from getPlayerChoice,
        // which a subclass may override.
        OutParameters out = new OutParameters();
        out.sessionID = "";
        out.isAD = true;
        out.playerChoice = getPlayerChoice();
        out.castType = 1;
        if (!TextUtils.isEmpty(videoUrl)) {
            out.url = videoUrl;
            SinkLog.i(logTag, "setADBeans load video");
            SinkLog.i(logTag, "showAD new out:" + System.identityHashCode(out) + " video url:" + videoUrl);
            playerView.setPlayInfo(out);
        } else {
            SinkLog.i(logTag, "setADBeans has no video");
            // An empty path reports error 208007 and ends the ad at once.
            notifyError("208007");
        }
    }

    /**
     * The updater is told about the resume, with the current player and bean, before the player
     * restarts.
     */
    public void resume() {
        SinkLog.i(logTag, "resume");
        if (videoUpdater != null) {
            videoUpdater.resume(playerView, effectiveBean);
        }
        playerView.start();
        playerView.onDoubleTap();
    }

    public void pause() {
        SinkLog.i(logTag, "pause");
        // The updater is informed first, as in resume.
        if (videoUpdater != null) {
            videoUpdater.pause(playerView, effectiveBean);
        }
        playerView.pause();
        playerView.onDoubleTap();
        playerView.start();

    }

    /**
     * VideoPreparedListener calls this before it sets startTime.
     */
    final void notifyStart() {
        SinkLog.i(logTag, "makeStart");
        if (listener != null) {
            listener.onADStart(this);
        }
    }

    /**
     * Reports whole seconds since playback start or since the last report, then moves the baseline
     * to now. For example, 2500 ms reports 2. Before preparation, or after an end, it reports -1.
     */
    public void notifyPatch() {
        SinkLog.i(logTag, "makePatch");
        if (listener != null) {
            if (startTime > 0) {
                long diff = System.currentTimeMillis() - startTime;
                listener.onADPatch(this, (int) diff / 1000);
                startTime = System.currentTimeMillis();
            } else {
                listener.onADPatch(this, -1);
            }
        }
    }

    /**
     * The code is passed through unchanged. The end that follows means a listener always sees
     * onADError before onADEnd.
     */
    protected void notifyError(String errorCode) {
        SinkLog.i(logTag, "makeError");
        if (listener != null) {
            listener.onADError(this, errorCode);
        }
        notifyEnd();
    }

    /**
     * ended is set only when a listener exists. With no listener the player is still released, and
     * a later call may still report the end.
     */
    protected void notifyEnd() {
        if (!ended) {
            // The player is released even when there is no listener. A repeat call stops nothing,
            // because playerView is then null.
            releasePlayer();
            if (listener != null) {
                SinkLog.i(logTag, "makeEnd");
                ended = true;
                if (startTime > 0) {
                    long diff = System.currentTimeMillis() - startTime;
                    // The time is rounded to the nearest second, so 4400 ms reports 4.
                    listener.onADEnd(this, Math.round(diff / 1000.0f));
                    startTime = -1;
                } else {
                    listener.onADEnd(this, -1);
                }
            }
        }
    }

    @Override
    public int getADType() {
        return effectiveBean.type;
    }

    @Override
    public boolean isSkippable() {
        return skippable;
    }

    @Override
    public void release() {
        SinkLog.i(logTag, "release");
        // Reporting the end already releases the player, so the releasePlayer call below only
        // matters when the ad was never shown.
        if (loaded) {
            notifyEnd();
        }
        if (videoUpdater != null) {
            videoUpdater.release();
            videoUpdater = null;
        }
        releasePlayer();
        delayDownload = false;
    }

    /**
     * The three callbacks are cleared before stop, so the player no longer calls back into this
     * controller. The info listener is left in place.
     */
    private void releasePlayer() {
        if (playerView != null) {
            playerView.setOnCompletionListener(null);
            playerView.setOnErrorListener(null);
            playerView.setOnPreparedListener(null);
            playerView.stop();
            playerView = null;
        }
    }

    /**
     * Cache mode 1 streams sourceUrl. Any other mode first tries the cached file. When nothing is
     * cached, mode 3 streams and marks delayDownload, and other modes start a download, then
     * stream only if free cache space is below fileSize, or return null otherwise.
     */
    protected String getVideoPath() {
        String videoPath = null;
        //cdnUrl
        if (effectiveBean.cacheMode == 1) {     //首选联网模式
            SinkLog.i(logTag, "getVideoPath cdn path");
            videoUpdater = new NetVideoUpdate(context);
            videoPath = effectiveBean.sourceUrl;
        } else {   //缓存模式
            boolean isDelayCache = effectiveBean.cacheMode == 3;
            ADInputBean inputBean = CreateUtils.createAdInputBean(effectiveBean);
            // An empty result means no cached file, and the code falls through to the streaming
            // and download cases.
            videoPath = session.getAdFileManager().getADPath(inputBean, 0);
            if (!TextUtils.isEmpty(videoPath)) {   //当前缓存的视频
                SinkLog.i(logTag, "getVideoPath cache path,videoPath=" + videoPath);
                videoUpdater = new LocalVideoUpdate(context);
            } else {    //缓存为空
                SinkLog.i(logTag, "isDelayCache=" + isDelayCache);
                if (isDelayCache) {  //延迟缓存
                    delayDownload = true;
                    videoUpdater = new NetVideoUpdate(context);
                    videoPath = effectiveBean.sourceUrl;
                } else {   //正常缓存
                    // The download is requested before the space check, so it is started even when
                    // playback falls back to streaming.
                    session.getAdFileManager().downloadAdVideo(inputBean, 0);
                    // 存储空间不足时改为使用cdnUrl播放视频
                    long size = FileUtil.getAvailSize(context.getCacheDir().getAbsolutePath());
                    // Without enough free cache space the ad streams from the network. With enough
                    // space the path is null, so showAD reports error 208007 for this showing.
                    if (size < effectiveBean.fileSize) {
                        SinkLog.i(logTag, "getVideoPath little memory path");
                        videoUpdater = new NetVideoUpdate(context);
                        videoPath = effectiveBean.sourceUrl;
                    } else {
                        SinkLog.i(logTag, "getVideoPath has none valid path");
                        videoPath = null;
                    }
                }
            }
        }
        return videoPath;
    }


    /**
     * View.postDelayed queues the task on this view's UI thread. Nothing here cancels it on
     * release.
     */
    final void scheduleDownload() {
        SinkLog.i(logTag, "downloadVideo");
        // The download is deferred 15 seconds after playback completes.
        postDelayed(new DownloadVideoTask(this), 15000);
    }

    /**
     * The value goes into OutParameters.playerChoice. A subclass can override it to pick another
     * player.
     */
    protected int getPlayerChoice() {
        return 1;
    }


    /**
     * Duration and countdown are in milliseconds. The text is updated before the end check, so the
     * last tick still draws its label. For example, a countdown of 2600 shows 3 plus the second
     * string.
     */
    protected void updateCountdown(final int duration, final int countdown) {
        int seconds = Math.round(countdown / 1000.0f);
        // The shown seconds never drop to 0: 300 ms rounds to 0 but displays as 1.
        String defaultText = seconds == 0 ? 1 + Resource.getString("second") : seconds + Resource.getString("second");
        // When countdown is zero or below, the end is reported after the overlay has been redrawn.
        updateSkipTip(duration, countdown, defaultText);
        if (countdown <= 0) {
            notifyEnd();
        }
    }

    protected void updateSkipTip(final int duration, final int countdown, String defaultTip) {
        String skipText = "";
        // With skipTime 5, duration 15000 and countdown 12000, offset is 3000 and left is 2000.
        // The text then shows 2 in place of __TS__, followed by skipTip.
        if (effectiveBean.skipTime > 0) {
            String skip = effectiveBean.skipTip;
            int offset = duration - countdown;
            // skipTime is in seconds and is compared with elapsed milliseconds. With skipTime 5,
            // skipping unlocks at 5000 ms elapsed.
            if (offset >= effectiveBean.skipTime * 1000) {
                skippable = true;    //可跳过
                if (!TextUtils.isEmpty(effectiveBean.skipTip)) {
                    skipText = " | " + skip;
                }
            } else {
                if (!TextUtils.isEmpty(effectiveBean.skipTip)) {
                    int left = effectiveBean.skipTime * 1000 - offset;
                    // The wait shown never drops below 1 second, even when less than 500 ms
                    // remain.
                    int sec = Math.max(1, Math.round(left / 1000.0f));
                    String ts = Resource.getString("ts");
                    ts = ts.replace("__TS__", sec + "");
                    skipText = " | " + ts + skip;
                }
            }
        }
        // 在指定时间段内给倒计时加上提示文字
        if (!effectiveBean.hintDisabled) {
            // hintStart and hintEnd are seconds, with both ends inclusive. With a window of 3 to
            // 6, the hint text prefixes the countdown from 3000 through 6000 ms elapsed.
            if (effectiveBean.hintEnd - effectiveBean.hintStart > 0) {
                int currentTime = duration - countdown;
                int volumeStartMillis = effectiveBean.hintStart * 1000;
                int videoStartMillis = effectiveBean.hintEnd * 1000;
                // Both bounds are inclusive, so the hint still shows at exactly hintEnd seconds.
                if (currentTime >= volumeStartMillis && currentTime <= videoStartMillis) {
                    defaultTip = effectiveBean.hintText + "  " + defaultTip;
                }
            }
        }
        if (skipView != null) {
            // The hint, if any, comes first, then the seconds text, then the skip part after " |
            // ".
            String finalText = defaultTip + skipText;
            // Text after the first "|" is drawn in yellow. If span setup throws, the plain text is
            // shown instead.
            if (finalText.contains("|")) {
                try {
                    int index = finalText.indexOf("|");
                    SpannableString spannableString = new SpannableString(finalText);
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length() - index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#efd43c")), index + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    skipView.setText(spannableString);
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                    skipView.setText(finalText);
                }
            } else {
                skipView.setText(finalText);
            }
        }
    }

    /**
     * Returns "1" for URLs starting with "http", "2" for any other path, and null if no path has
     * been chosen.
     */
    public String getVideoType() {
        String type;
        if (TextUtils.isEmpty(videoUrl)) {
            type = null;
        } else if (videoUrl.startsWith("http")) {
            type = String.valueOf(1);
        } else {
            type = String.valueOf(2);
        }
        return type;
    }
}
