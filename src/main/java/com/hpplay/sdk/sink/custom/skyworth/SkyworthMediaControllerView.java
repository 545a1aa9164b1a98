/*
 * Drives a player overlay whose top bar shows a clock and whose bottom bar holds a play/pause
 * icon, position and duration texts and a progress bar. Player callbacks (prepare,
 * onVideoSizeChanged, start, pause, stop, startBuffering, startSeek) all funnel into
 * changeViewStatus. It picks the bar animations, the shared loading view and the icon, then
 * records the new playStatus. A Handler carries the delayed auto-hide and the debounced seek,
 * which stopSeek queues. The progress view's secondary progress holds a pending seek target, which
 * getProgressPosition prefers. Calls must come in order: prepare first, then onVideoSizeChanged,
 * because start, pause, buffering and seek are ignored until status 3.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.PositionChangeListener;
import com.hpplay.sdk.sink.business.PositionListener;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.AbsMediaControllerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.widget.ProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.animation.AnimationBuilder;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;
import com.hpplay.sdk.sink.util.FormatUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Player overlay with top clock bar and bottom progress bar. playStatus codes: 1 stop, 2 prepare,
 * 3 video size known, 4 start, 5 buffering, 6 pause, 7 seek, 9.
 */
public class SkyworthMediaControllerView extends AbsMediaControllerView implements PositionChangeListener, PositionListener {
    /**
     * Auto-hide delay used by scheduleHide in the start, buffering and pause states.
     */
    private static final int HIDE_DELAY_MS = 3000;
    private static final int MSG_HIDE = 1;
    /**
     * MSG_SEEK carries the seek target in arg1, as stopSeek builds it.
     */
    private static final int MSG_SEEK = 2;
    /**
     * Debounce window for stopSeek; each new call within this time replaces the pending seek
     * message.
     */
    public static final int SEEK_DELAY_MS = 500;

    private final String tag = "SkyworthDongle_MediaControllerView";
    private Context context;

    /**
     * Cached player duration; 0 means not yet fetched, and prepare resets it so onChangePosition
     * fetches it again.
     */
    private int duration = 0;
    /**
     * Assigned in prepare; while null, onChangePosition and startSeek return early, and pause
     * skips its position refresh.
     */
    IMediaPlayer mediaPlayer;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private ImageView playPauseIcon;
    private TextView clockText;
    /**
     * Only prepare and pause write this text; onChangePosition moves the bar but leaves the text
     * unchanged.
     */
    TextView positionText;
    private TextView durationText;
    private ProgressView progressView;
    /**
     * Starts at 1 (stop); start, pause, buffering and seek are ignored until status reaches 3 or
     * higher.
     */
    private int playStatus = 1;
    private Handler handler;
    /**
     * Attached to progressView in prepare, so it takes effect only after the first prepare.
     */
    private ProgressChangeListener progressListener;
    /**
     * Name of the icon last loaded into playPauseIcon, so updatePlayIcon reloads only when the
     * state flips; the empty start value makes the first load happen.
     */
    private String iconName = "";

    public SkyworthMediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        // Handler messages are dispatched through ControllerMessageCallback: MSG_HIDE for
        // auto-hide, MSG_SEEK for the delayed seek.
        handler = new Handler(new ControllerMessageCallback(this));
        // One listener instance is created here and reattached on every prepare.
        progressListener = new SkyworthProgressListener(this);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        initView(context);
    }

    @Override
    public ViewGroup initView(Context context) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the overlay fills its parent.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // The overlay and, below, the progress bar take no focus.
        setFocusable(false);
        setFocusableInTouchMode(false);
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(0);
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(root);
        // Uses this.context, set in initialize before initView, so it is non-null here.
        topBar = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(110));
        root.addView(topBar, topBarParams);
        ImageView topBg = new ImageView(context);
        topBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams topBgParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(110));
        topBar.addView(topBg, topBgParams);
        ImageLoader.with(context).load(Resource.getImageUrl("skyworth_dongle_player_controller_top")).into(topBg);
        clockText = new TextView(this.context);
        // -1 is opaque white as an ARGB int.
        clockText.setTextColor(-1);
        clockText.setTextSize(0, SinkUtils.scaleToScreenInt(30));
        RelativeLayout.LayoutParams clockParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 11 is ALIGN_PARENT_RIGHT.
        clockParams.addRule(11);
        // Chained assignment gives the top and right margins the same scaled 36.
        clockParams.topMargin = clockParams.rightMargin = SinkUtils.scaleToScreenInt(36);
        topBar.addView(clockText, clockParams);
        bottomBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(102));
        // Rule 12 is ALIGN_PARENT_BOTTOM.
        bottomBarParams.addRule(12);
        root.addView(bottomBar, bottomBarParams);
        ImageView bottomBg = new ImageView(context);
        bottomBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Background is taller (360) than the 102-high bar; the bar clips it.
        RelativeLayout.LayoutParams bottomBgParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(360));
        bottomBar.addView(bottomBg, bottomBgParams);
        ImageLoader.with(context).load(Resource.getImageUrl("skyworth_dongle_player_controller_bottom")).into(bottomBg);
        ImageView playIconView = new ImageView(this.context);
        playIconView.setId(SinkUtils.generateViewId());
        RelativeLayout.LayoutParams playIconParams = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(30), SinkUtils.scaleToScreenInt(36));
        playIconParams.topMargin = SinkUtils.scaleToScreenInt(35);
        playIconParams.leftMargin = SinkUtils.scaleToScreenInt(80);
        bottomBar.addView(playIconView, playIconParams);
        // Kept in a field so updatePlayIcon and hidePlayIcon can fade and swap it later.
        playPauseIcon = playIconView;
        positionText = new TextView(context);
        positionText.setId(SinkUtils.generateViewId());
        // Alpha ef makes the text nearly, not fully, opaque white.
        positionText.setTextColor(Color.parseColor("#efffffff"));
        positionText.setTextSize(0, SinkUtils.scaleToScreenInt(24));
        positionText.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams positionParams = new RelativeLayout.LayoutParams(-2, -2);
        positionParams.topMargin = SinkUtils.scaleToScreenInt(36);
        positionParams.leftMargin = SinkUtils.scaleToScreenInt(33);
        // Rule 1 is RIGHT_OF; the ids from generateViewId are needed for these relative rules.
        positionParams.addRule(1, playIconView.getId());
        bottomBar.addView(positionText, positionParams);
        durationText = new TextView(context);
        durationText.setId(SinkUtils.generateViewId());
        durationText.setTextColor(Color.parseColor("#efffffff"));
        durationText.setTextSize(0, SinkUtils.scaleToScreenInt(24));
        durationText.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(-2, -2);
        durationParams.addRule(11);
        durationParams.topMargin = SinkUtils.scaleToScreenInt(36);
        durationParams.rightMargin = SinkUtils.scaleToScreenInt(80);
        bottomBar.addView(durationText, durationParams);
        // These params are never attached to a view.
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(-2, -2);
        textViewParams.addRule(1, positionText.getId());
        textViewParams.topMargin = SinkUtils.scaleToScreenInt(2);
        textViewParams.leftMargin = textViewParams.rightMargin = SinkUtils.scaleToScreenInt(30);
        progressView = new ProgressView(context);
        progressView.setId(SinkUtils.generateViewId());
        // This max of 100 is only the initial value; prepare sets it to 0 and start sets it to the
        // player duration.
        progressView.setMax(100L);
        progressView.setFocusable(false);
        progressView.setFocusableInTouchMode(false);
        progressView.setThumb(Resource.getBitmap("skyworth_dongle_video_anchor"));
        progressView.setTrackColor(Color.parseColor("#5b5865"));
        progressView.setSecondaryColor(Color.parseColor("#7b8287"));
        progressView.setProgressColor(Color.parseColor("#f57c23"));
        RelativeLayout.LayoutParams VideoProgressParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(14));
        VideoProgressParams.topMargin = SinkUtils.scaleToScreenInt(47);
        VideoProgressParams.leftMargin = VideoProgressParams.rightMargin = SinkUtils.scaleToScreenInt(30);
        VideoProgressParams.addRule(1, positionText.getId());
        // Rule 0 is LEFT_OF, so the bar stretches between the position and duration texts.
        VideoProgressParams.addRule(0, durationText.getId());
        bottomBar.addView(progressView, VideoProgressParams);
        return this;
    }

    @Override
    public void onChangePosition(int position) {
        // Position updates can arrive before prepare has supplied a player; they are dropped until
        // then.
        if (mediaPlayer == null || progressView == null) {
            return;
        }
        // While paused, position updates are dropped so the bar keeps the pause position.
        if (playStatus != 6) {
            // The raw position is stored in the same units as the max that start sets from
            // getDuration.
            progressView.setProgress(position);
            // Duration is fetched lazily once the player reports a positive value; prepare resets
            // it to 0 so each new source refetches it.
            if (duration <= 0) {
                duration = mediaPlayer.getDuration();
                durationText.setText(CreateUtils.formatDuration(duration));
            }
            // Called for its calculation only; the computed pixel offset is not returned or
            // stored.
            updateProgressBar(position);
        } else {
            SinkLog.i(tag, "onChangePosition ignore" + "," + FormatUtils.formatStatus(playStatus));
        }
    }

    @Override
    public void prepare(IMediaPlayer player) {
        SinkLog.i(tag, "prepare");
        mediaPlayer = player;
        duration = 0;
        // Both texts show a zero time until the first position update fetches the real duration.
        positionText.setText(CreateUtils.formatDuration(0L));
        durationText.setText(CreateUtils.formatDuration(duration));
        progressView.setOnProgressChangedListener(progressListener);
        // Max 0 makes updateProgressBar skip its calculation until start sets the real duration.
        progressView.setMax(0L);
        // Status 2 hides the bars and the play icon and shows the loading view.
        changeViewStatus(2);
    }

    @Override
    public void onVideoSizeChanged() {
        // Status 3 dismisses the cover and opens the gate that start, pause, buffering and seek
        // check.
        changeViewStatus(3);
    }

    @Override
    public void start() {
        SinkLog.i(tag, "start " + FormatUtils.formatStatus(playStatus));
        // Before status 3 the video size is unknown, so start is only logged and ignored.
        if (playStatus < 3) {
            SinkLog.i(tag, "start ignore");
            return;
        }
        // The status change runs before the max update, so the icon and hide timer follow even
        // when mediaPlayer is null and max stays 0.
        changeViewStatus(4);
        if (mediaPlayer != null) {
            progressView.setMax((long) mediaPlayer.getDuration());
        }
        // Clearing the secondary progress ends any pending seek target, so getProgressPosition
        // falls back to the primary progress.
        progressView.setSecondaryProgress(0L);
        // A pending delayed seek is dropped once playback resumes.
        handler.removeMessages(MSG_SEEK);
    }

    @Override
    public void pause() {
        SinkLog.i(tag, "pause " + FormatUtils.formatStatus(playStatus));
        if (playStatus < 3) {
            SinkLog.i(tag, "pause ignore");
            return;
        }
        // Status 6 shows the bars and play icon and schedules the hide; onChangePosition then
        // ignores updates until the status changes.
        changeViewStatus(6);
        handler.removeMessages(MSG_SEEK);
        if (mediaPlayer != null) {
            // The position is read here because position updates are ignored while paused.
            int position = mediaPlayer.getCurrentPosition();
            updateProgressBar(position);
            positionText.setText(CreateUtils.formatDuration(position));
        }
    }

    @Override
    public void stop() {
        SinkLog.i(tag, "stop");
        // Stop is not gated by status; setting 1 means later start or pause calls are ignored
        // until onVideoSizeChanged runs again.
        changeViewStatus(1);
        // Clears both pending messages so no hide or delayed seek fires after stop.
        handler.removeMessages(MSG_HIDE);
        handler.removeMessages(MSG_SEEK);
    }

    @Override
    public void startBuffering() {
        SinkLog.i(tag, "startBuffering " + FormatUtils.formatStatus(playStatus));
        if (playStatus < 3) {
            SinkLog.i(tag, "startBuffering ignore");
            return;
        }
        // Status 5 shows the loading view and hides the icon but leaves the bars where they are,
        // with a hide scheduled.
        changeViewStatus(5);
    }

    @Override
    public void stopBuffering() {
        // Only logs; playStatus stays 5 until the next start, pause or seek changes it.
        SinkLog.i(tag, "stopBuffering");
    }

    @Override
    public void startSeek(int seekTo) {
        SinkLog.i(tag, "startSeek " + FormatUtils.formatStatus(playStatus));
        // The seekTo argument is not used here; the target comes later through stopSeek.
        if (mediaPlayer == null) {
            return;
        }
        if (playStatus < 3) {
            SinkLog.i(tag, "startSeek ignore");
            return;
        }
        // Seek shows the bars without scheduling a hide, so they stay up until a later state
        // schedules one.
        changeViewStatus(7);
        handler.removeMessages(MSG_SEEK);
    }

    @Override
    public void setProgressPosition(int percent) {
        SinkLog.i(tag, "setProgressPosition position: " + percent);
        // The secondary progress holds the seek target; getProgressPosition prefers it whenever it
        // is above 0.
        progressView.setSecondaryProgress((long) percent);
        showSeekPosition();
        updateProgressBar(percent);
    }

    @Override
    public void updateSeek(int increase, int position) {
    }

    @Override
    public void release() {
    }

    @Override
    public void setBufferingPercent(int percent) {
    }

    @Override
    public int getProgressPosition() {
        // Returns 0 when the progress view has not been built.
        int progress = 0;
        if (progressView != null) {
            // Secondary progress above 0 means a seek is pending; start resets it to 0.
            if (progressView.getSecondaryProgress() > 0) {
                SinkLog.i(tag, "getProgressPosition getSecondProgress:" + progressView.getSecondaryProgress());
                progress = (int) progressView.getSecondaryProgress();
            } else {
                SinkLog.i(tag, "getProgressPosition getProgress:" + progressView.getProgress());
                progress = (int) progressView.getProgress();
            }
        }
        return progress;
    }

    @Override
    public void stopSeek(final int seekTo) {
        SinkLog.i(tag, "stopSeek");
        handler.removeMessages(MSG_SEEK);
        // Repeated stopSeek calls within 500 ms replace each other, so only the last target is
        // sent; arg2 is unused (-1).
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SEEK, seekTo, -1), SEEK_DELAY_MS);
    }

    /**
     * playStatus is assigned after the switch, so the cases compare against the previous status.
     */
    final void changeViewStatus(int status) {
        SinkLog.i(tag, "changeViewStatus status: " + FormatUtils.formatStatus(playStatus) + " to " + FormatUtils.formatStatus(status));
        switch (status) {
            case 1: // stop
                // Bars slide off-screen; the loading view is not touched here.
                hideControlBars();
                hidePlayIcon();
                break;
            case 2: // prepare
                hideControlBars();
                showLoadingView();
                hidePlayIcon();
                break;
            case 3:
                // Only dismisses the cover; bars, icon and loading view are left as they are.
                UiSession.getInstance().dismissMiCover(context);
                break;
            case 4: // start
                // Repeated start is a no-op, so the hide timer is not restarted.
                if (playStatus == 4) {
                    SinkLog.i(tag, "changeViewStatus to STATUS_START ignore");
                    break;
                }
                // Whether resuming from pause or starting fresh, the same 3000 ms hide is
                // scheduled.
                if (playStatus == 6) {
                    scheduleHide(HIDE_DELAY_MS);
                } else {
                    scheduleHide(HIDE_DELAY_MS);
                }
                hideLoadingView();
                // Status 4 shows the pause icon, which is what a user would press next.
                updatePlayIcon(4);
                break;
            case 5: // buffering
                showLoadingView();
                scheduleHide(HIDE_DELAY_MS);
                hidePlayIcon();
                break;
            case 6: // pause
                updatePlayIcon(6);
                // showControls clears any pending hide, so the scheduleHide call after it starts a
                // fresh 3000 ms timer.
                showControls();
                hideLoadingView();
                scheduleHide(HIDE_DELAY_MS);
                break;
            case 7: // seek
                if (playStatus == 7) {
                    SinkLog.i(tag, "changeViewStatus to STATUS_SEEK ignore");
                    break;
                }
                showControls();
                hideLoadingView();
                break;
            // No method in this class passes 9; it shows the bars while hiding the icon, loading
            // view and seek position.
            case 9:
                showControls();
                hideLoadingView();
                hidePlayIcon();
                hideSeekPosition();
                break;
            default:
                break;
        }
        // Assigned last so the repeat checks above see the previous status.
        playStatus = status;
    }

    /**
     * Only bottomBar is checked, but initView creates topBar before it, so both are set or neither
     * is.
     */
    final void hideControlBars() {
        if (bottomBar != null) {
            // The top bar moves up by its own height and the bottom bar down by its own, leaving
            // both VISIBLE but off-screen.
            animateTranslationY(topBar, topBar.getY(), -topBar.getHeight());
            animateTranslationY(bottomBar, bottomBar.getY(), bottomBar.getHeight());
        }
    }

    private void showControls() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        animateTranslationY(topBar, topBar.getY(), 0);
        // The bottom bar always animates from its full height up to 0, while the top bar starts
        // from its current Y.
        animateTranslationY(bottomBar, bottomBar.getHeight(), 0);
        // Pending auto-hide is cancelled while controls are shown; states that want auto-hide call
        // scheduleHide afterwards.
        handler.removeMessages(MSG_HIDE);
        if (clockText != null) {
            clockText.setVisibility(View.VISIBLE);
            // The clock refreshes only when the controls are shown; no timer keeps it current
            // while visible.
            updateClock();
        }
    }

    /**
     * Only one hide is pending at a time; each call restarts the delay.
     */
    private void scheduleHide(int delay) {
        handler.removeMessages(MSG_HIDE);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), delay);
    }

    private void updateClock() {
        // Skips the update while the clock is hidden; showControls makes it visible right before
        // calling this.
        if (clockText != null && clockText.getVisibility() == View.VISIBLE) {
            try {
                // 24-hour hours and minutes using the default locale, for example 14:05.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Date currentTime = new Date(System.currentTimeMillis());
                String time = format.format(currentTime);
                clockText.setText(time);
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
    }

    private void updatePlayIcon(int status) {
        // Every call fades the icon back to full opacity, even for a status with no matching case.
        animateAlpha(playPauseIcon, playPauseIcon.getAlpha(), 1);
        switch (status) {
            case 4:
                // Pause icon while playing, play icon while paused.
                if (!"skyworth_dongle_pause".equals(iconName)) {
                    iconName = "skyworth_dongle_pause";
                    ImageLoader.with(context).load(Resource.getImageUrl(iconName)).into(playPauseIcon);
                }
                break;
            case 6:
                if (!"skyworth_dongle_play".equals(iconName)) {
                    iconName = "skyworth_dongle_play";
                    ImageLoader.with(context).load(Resource.getImageUrl(iconName)).into(playPauseIcon);
                }
                break;
            default:
                break;
        }
    }

    private static void animateAlpha(View view, float start, float end) {
        AnimationBuilder.create().target(view).alpha(start, end).start();
    }

    /**
     * start is where the animation begins, end where it stops; end is also compared with the
     * current translation to decide whether to run.
     */
    private void animateTranslationY(View view, float start, float end) {
        float translationY = view.getTranslationY();
        BigDecimal decimal = BigDecimal.valueOf(translationY);
        // BigDecimal comparison skips the animation when the view is already at its target, for
        // example a second hide in a row.
        if (decimal.compareTo(BigDecimal.valueOf(end)) != 0) {
            // Each bar movement runs for 300 ms.
            AnimationBuilder.create().target(view).translationY(start, end).duration(300).start();
        }
    }

    public void hidePlayIcon() {
        // Fades to transparent; the view stays laid out, so the space is kept.
        animateAlpha(playPauseIcon, playPauseIcon.getAlpha(), 0);
    }

    private void showLoadingView() {
        SinkLog.i(tag, "showLoadingView ");
        // The loading view is a shared UiSession singleton, not a child of this overlay.
        UiSession.getInstance().show(context);
    }

    private void hideLoadingView() {
        SinkLog.i(tag, "hideLoadingView");
        UiSession.getInstance().dismiss();
    }

    private void showSeekPosition() {
        // Only logs; there is no separate seek position view to show.
        SinkLog.i(tag, "showSeekPosition");
    }

    /**
     * The computed pixel value is assigned only to the local parameter. Example: progress 50 of
     * max 200 on a 400 px bar gives 100.
     */
    private void updateProgressBar(int position) {
        long max = progressView.getMax();
        // Max is 0 from prepare until start, so the calculation is skipped in that window.
        if (max > 0) {
            // A pending seek target in the secondary progress takes priority over the playback
            // progress.
            if (progressView.getSecondaryProgress() > 0) {
                position = (int) ((float) progressView.getSecondaryProgress() / (float) max * progressView.getWidth());
            } else {
                position = (int) ((float) progressView.getProgress() / (float) max * progressView.getWidth());
            }
        }
    }

    private void hideSeekPosition() {
        // Only logs, matching showSeekPosition.
        SinkLog.i(tag, "hideSeekPosition");
    }
}
