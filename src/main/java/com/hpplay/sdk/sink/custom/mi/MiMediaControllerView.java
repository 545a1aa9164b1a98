/*
 * Draws the playback overlay: a bottom panel with a progress bar, a seek-time label, current and
 * total time and a status icon, plus a thin mini progress bar along the bottom edge and a
 * top-right clock. The player drives it through prepare, start, pause, buffering and seek calls.
 * Each of these goes through changeViewStatus, which shows or hides the panel, the loading view
 * and the icon based on the new and previous status. onChangePosition moves both bars and the seek
 * label. Delayed hide and seek messages are posted to a Handler whose callback is
 * ControllerHandlerCallback, and each post first removes pending messages of the same kind.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.PositionChangeListener;
import com.hpplay.sdk.sink.business.PositionListener;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.widget.ProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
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

public class MiMediaControllerView extends BasePlayer implements
        PositionChangeListener, PositionListener {
    private static final String COVER_KEY = "mi_cover";
    private static final String TAG = "MI_MediaControllerView";
    /**
     * Wait before the hide message is delivered after a pause, after buffering starts, or after
     * start from any status other than pause.
     */
    private static final int HIDE_DELAY_MS = 3000;
    private static final int MSG_HIDE_CONTROLS = 1;
    /**
     * Handler what-codes. A MSG_SEEK message carries the seek position in arg1 and -1 in arg2 (see
     * stopSeek).
     */
    private static final int MSG_SEEK = 2;
    /**
     * Debounce window for stopSeek; each newer call restarts it.
     */
    public static final int SEEK_MESSAGE_DELAY_MS = 500;
    /**
     * Every other status in this class is a plain int: prepare sets 2, showError 3, start 4,
     * startBuffering 5, pause 6 and startSeek 7.
     */
    public static final int STATUS_IDLE = 1;

    private Context context;
    private RelativeLayout controlPanel;
    IMediaPlayer mediaPlayer;
    private TextView durationView;
    /**
     * Package-private because SeekProgressListener writes the formatted progress into it.
     */
    TextView currentTimeView;
    private ProgressView progressView;
    private ProgressView miniProgressView;
    private ImageView statusIconView;
    /**
     * Compared with "video_play" in showStateIcon before the pause image is loaded again.
     */
    private String statusIconName = "";
    /**
     * Set to 0 by prepare and filled from the player by onChangePosition, which also writes
     * durationView.
     */
    private int duration = 0;
    /**
     * Last value stored by changeViewStatus. start, pause and startBuffering ignore calls while it
     * is below 3, and SeekProgressListener reads it.
     */
    int status = STATUS_IDLE;
    TextView seekTimeView;
    /**
     * Built with the constructing thread's Looper, so delayed hide and seek messages run on that
     * thread.
     */
    private Handler handler = new Handler(new ControllerHandlerCallback(this));
    private TextView clockView;
    /**
     * Attached to progressView in prepare, not in createView.
     */
    private ProgressChangeListener progressListener = new SeekProgressListener(this);
    /**
     * Serves as the reset value of duration in prepare and as the zero hide delay in
     * changeViewStatus.
     */
    public static final int DEFAULT_PROGRESS = 0;

    /**
     * The views are built and set to idle right away, so the panel starts hidden before any player
     * is attached.
     */
    public MiMediaControllerView(Context context, OutParameters mirrorParameters) {
        super(context, mirrorParameters);
        init(context);
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        this.context = context;
        createView(context);
        changeViewStatus(STATUS_IDLE);
    }

    @Override
    public void prepare(IMediaPlayer mediaPlayer) {
        SinkLog.i(TAG, "prepare");
        this.mediaPlayer = mediaPlayer;
        duration = DEFAULT_PROGRESS;
        currentTimeView.setText(CreateUtils.formatDuration(0L));
        durationView.setText(CreateUtils.formatDuration(duration));
        progressView.setOnProgressChangedListener(progressListener);
        progressView.setMax(0L);
        changeViewStatus(2);
    }

    @Override
    public void showError() {
        // Status 3 only dismisses the cover, but it lifts the below-3 gate used by start, pause
        // and startBuffering.
        changeViewStatus(3);
    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start " + FormatUtils.formatStatus(status));
        // Statuses 1 and 2, set by init/stop and prepare, drop the call.
        if (status < 3) {
            SinkLog.i(TAG, "start ignore");
            return;
        }
        // The status changes before the max is set; changeViewStatus uses the previous status to
        // pick the hide delay.
        changeViewStatus(4);
        if (mediaPlayer != null) {
            // Both bars take the player's duration as max, so the positions onChangePosition
            // passes map straight onto them.
            progressView.setMax(mediaPlayer.getDuration());
            miniProgressView.setMax(mediaPlayer.getDuration());
        }
        // Clearing the secondary progress makes getProgressPosition and updateSeekPosition fall
        // back to the primary progress.
        progressView.setSecondaryProgress(0);
        // Drops a seek still waiting out the stopSeek debounce.
        handler.removeMessages(MSG_SEEK);
    }

    @Override
    public void onChangePosition(int position) {
        if (mediaPlayer != null && progressView != null) {
            // While status is 6 (set by pause), the bars stay frozen; pause has already placed the
            // label at the player's current position.
            if (status != 6) {
                progressView.setProgress(position);
                miniProgressView.setProgress(position);
                // The duration is fetched on the first update after prepare zeroes it. It is
                // fetched again on every update while the player still reports 0 or less.
                if (duration <= 0) {
                    duration = mediaPlayer.getDuration();
                    durationView.setText(CreateUtils.formatDuration(duration));
                }
                updateSeekPosition(position);
            } else {
                SinkLog.i(TAG, "onChangePosition ignore," + FormatUtils.formatStatus(status));
            }
        }
        // The clock is refreshed on each callback, even ignored ones, but updateClock only writes
        // while the clock is visible.
        updateClock();
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        SinkLog.i(TAG, "videoSizeChange");
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + FormatUtils.formatStatus(status));
        if (status < 3) {
            SinkLog.i(TAG, "pause ignore");
            return;
        }
        // Status 6 shows the pause icon and the panel and schedules a hide after HIDE_DELAY_MS.
        changeViewStatus(6);
        handler.removeMessages(MSG_SEEK);
        if (mediaPlayer != null) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            updateSeekPosition(currentPosition);
            currentTimeView.setText(CreateUtils.formatDuration(currentPosition));
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void startBuffering() {
        SinkLog.i(TAG, "startBuffering " + FormatUtils.formatStatus(status));
        if (status < 3) {
            SinkLog.i(TAG, "startBuffering ignore");
            return;
        }
        // Status 5 shows the loading view and schedules a hide after HIDE_DELAY_MS.
        changeViewStatus(5);
    }

    @Override
    public void stopBuffering() {
        SinkLog.i(TAG, "stopBuffering");
    }

    @Override
    public void startSeek(int position) {
        SinkLog.i(TAG, "startSeek " + FormatUtils.formatStatus(status));
        if (mediaPlayer != null) {
            // With no player the call is dropped without a log. With a player and status below 3,
            // only the ignore line is logged.
            if (status >= 3) {
                changeViewStatus(7);
                handler.removeMessages(MSG_SEEK);
                return;
            }
            SinkLog.i(TAG, "startSeek ignore");
        }
    }

    @Override
    public void setProgressPosition(int position) {
        SinkLog.i(TAG, "setProgressPosition position: " + position);
        // The target goes into the secondary progress, so getProgressPosition reports it until
        // start clears it; the seek label is shown and moved to it.
        progressView.setSecondaryProgress(position);
        showSeekPosition();
        updateSeekPosition(position);
    }

    @Override
    public int getProgressPosition() {
        int position = 0;
        if (progressView != null) {
            // A secondary value above 0 means a target from setProgressPosition is pending. For
            // example, secondary 45000 with progress 30000 returns 45000, while secondary 0 with
            // progress 30000 returns 30000.
            if (progressView.getSecondaryProgress() > 0) {
                SinkLog.i(TAG, "getProgressPosition getSecondProgress:" + progressView.getSecondaryProgress());
                position = (int) progressView.getSecondaryProgress();
            } else {
                SinkLog.i(TAG, "getProgressPosition getProgress:" + progressView.getProgress());
                position = (int) progressView.getProgress();
            }
        }
        return position;
    }

    @Override
    public void stopSeek(int position) {
        SinkLog.i(TAG, "stopSeek");
        handler.removeMessages(MSG_SEEK);
        // Replacing any pending message debounces seeks. Calls at positions 10000, 12000 and 15000
        // within 500 ms yield one MSG_SEEK with arg1 15000, delivered 500 ms after the last call.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SEEK, position, -1), SEEK_MESSAGE_DELAY_MS);
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        // Idle hides the controls and the icon. Both message kinds are then removed, so no delayed
        // hide or seek fires after stop.
        changeViewStatus(STATUS_IDLE);
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.removeMessages(MSG_SEEK);
    }

    @Override
    public void updateShowProgress(int showState) {
        SinkLog.i(TAG, "updateShowProgress " + showState);
        if (miniProgressView != null) {
            // Only showState 1 shows the mini bar; any other value hides it.
            if (showState == 1) {
                miniProgressView.setVisibility(View.VISIBLE);
            } else {
                miniProgressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the visual changes for the requested status, some of which depend on the old value
     * still in this.status. It then stores the new value. The store happens on every path,
     * including ignored repeats of 4 and 7 and values with no case.
     */
    final void changeViewStatus(int status) {
        SinkLog.i(TAG, "changeViewStatus status: " + FormatUtils.formatStatus(this.status) + " to " + FormatUtils.formatStatus(status));
        switch (status) {
            case STATUS_IDLE:
                hideControls();
                hideStateIcon();
                break;
            case 2:
                hideControls();
                showLoadingView();
                hideStateIcon();
                break;
            case 4:
                if (this.status == 4) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_START ignore");
                    break;
                }
                // Resuming from pause posts the hide with delay 0, so the panel leaves at once.
                // From any other status the hide waits HIDE_DELAY_MS.
                if (this.status == 6) {
                    scheduleHide(DEFAULT_PROGRESS);
                } else {
                    scheduleHide(HIDE_DELAY_MS);
                }
                hideLoadingView();
                hideStateIcon();
                break;
            case 5:
                showLoadingView();
                scheduleHide(HIDE_DELAY_MS);
                hideStateIcon();
                break;
            case 7:
                // A second 7 in a row skips showControls, so a pending hide is not cancelled
                // again.
                if (this.status == 7) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_SEEK ignore");
                    break;
                }
                showControls();
                hideLoadingView();
                break;
            case 6:
                showStateIcon(6);
                showControls();
                hideLoadingView();
                // Must come after showControls, because showControls removes pending hide messages
                // and would cancel this one.
                scheduleHide(HIDE_DELAY_MS);
                break;
            case 3:
                UiSession.getInstance().dismissMiCover(context);
                break;
            case 9:
                UiSession.getInstance().dismissMiCover(context);
                showControls();
                hideLoadingView();
                hideStateIcon();
                hideSeekPosition();
                break;
        }
        this.status = status;
    }

    /**
     * Removing first keeps at most one pending hide. For example, pause then start replaces the
     * 3000 ms hide with one at 0 ms.
     */
    private void scheduleHide(int delay) {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROLS), delay);
    }

    /**
     * Slides the panel down by its own height and the session's top view up by its height plus a
     * scaled 23-unit gap, then hides the clock. Visibility of the panel and top view is left
     * unchanged; only their translation moves. Nothing happens when controlPanel is null.
     */
    final void hideControls() {
        if (controlPanel != null) {
            animateTranslationY(controlPanel, controlPanel.getY(), controlPanel.getHeight());
            View topView = UiSession.getInstance().getTopView();
            if (topView != null) {
                animateTranslationY(topView, topView.getY(), 0 - topView.getHeight() - SinkUtils.scaleToScreenInt(23));
            }
            if (clockView != null) {
                clockView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the panel and top view visible and slides both back to translation 0. It removes any
     * pending hide, so the panel stays until a later scheduleHide. It also shows the clock and
     * refreshes its text.
     */
    private void showControls() {
        controlPanel.setVisibility(View.VISIBLE);
        animateTranslationY(controlPanel, controlPanel.getHeight(), 0.0f);
        View topView = UiSession.getInstance().getTopView();
        if (topView != null) {
            topView.setVisibility(View.VISIBLE);
            animateTranslationY(topView, 0 - topView.getHeight() - SinkUtils.scaleToScreenInt(23), 0.0f);
        }
        handler.removeMessages(MSG_HIDE_CONTROLS);
        if (clockView != null) {
            clockView.setVisibility(View.VISIBLE);
            updateClock();
        }
    }

    private void updateClock() {
        // hideControls sets the clock to GONE, so its text is only refreshed while the panel is
        // up.
        if (clockView != null && clockView.getVisibility() == View.VISIBLE) {
            try {
                // 24-hour format in the default locale, e.g. 14:05.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "HH:mm");
                Date curDate = new Date(System.currentTimeMillis());
                String str = simpleDateFormat.format(curDate);
                clockView.setText(str);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void showStateIcon(int status) {
        // Fades in from the current alpha to 1 whatever status is passed; only status 6 picks an
        // image.
        animateAlpha(statusIconView, statusIconView.getAlpha(), 1);
        switch (status) {
            case 6:
                if (!"video_play".equals(statusIconName)) {
                    statusIconName = "pause";
                    ImageLoader.with(context).load(Resource.getImageUrl(statusIconName)).into(statusIconView);
                }
                break;
        }
    }

    private void hideStateIcon() {
        animateAlpha(statusIconView, statusIconView.getAlpha(), 0);
    }

    private void showLoadingView() {
        SinkLog.i(TAG, "showLoadingView ");
        UiSession.getInstance().show(context);
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UiSession.getInstance().dismiss();
    }

    private void showSeekPosition() {
        SinkLog.i(TAG, "showSeekPosition");
        if (seekTimeView != null) {
            seekTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSeekPosition() {
        SinkLog.i(TAG, "hideSeekPosition");
        if (seekTimeView != null) {
            seekTimeView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSeekPosition(int position) {
        if (seekTimeView != null && progressView != null) {
            seekTimeView.setText(CreateUtils.formatDuration(position));
            long max = progressView.getMax();
            int progressLen = 0;
            // With max 0, as right after prepare, the offset stays 0 and the label sits at the
            // bar's left margin.
            if (max > 0) {
                if (progressView.getSecondaryProgress() > 0) {
                    // Uses the pending seek target if there is one, otherwise the played position.
                    // The float cast avoids long division, which would give 0 for any value below
                    // max.
                    progressLen = (int) ((progressView.getSecondaryProgress() / (float) max) * progressView.getWidth());
                } else {
                    progressLen = (int) ((progressView.getProgress() / (float) max) * progressView.getWidth());
                }
            }
            // Center the label over the progress point and keep it on screen
            progressLen += SinkUtils.scaleToScreenInt(40);
            // Example: max 1000, secondary 0, progress 250, bar width 800, label width 100. That
            // gives 250/1000*800 = 200, plus a 40 margin = 240, so x = 240 - 50 = 190.
            int x = progressLen - seekTimeView.getWidth() / 2;
            // Clamped to the range 0 to screenWidth minus the label width; a computed x of -20
            // becomes 0.
            x = Math.max(0, Math.min(x, SinkUtils.screenWidth - seekTimeView.getWidth()));
            seekTimeView.setX(x);
            return;
        }
        SinkLog.w(TAG, "setSeekPosition ignore");
    }

    @Override
    public ViewGroup createView(Context context) {
        ViewGroup viewGroup = this;
        // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT.
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        viewGroup.setFocusable(false);
        viewGroup.setFocusableInTouchMode(false);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        viewGroup.addView(layout);

        controlPanel = new RelativeLayout(context);
        // The panel is 200 scaled units tall and pinned to the bottom; hideControls slides it down
        // by this height.
        RelativeLayout.LayoutParams controlPanelLayoutParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(200));
        controlPanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(controlPanel, controlPanelLayoutParams);
        ImageView divider = new ImageView(context);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams controlPanelBgLayoutParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(200));
        controlPanel.addView(divider, controlPanelBgLayoutParams);
        ImageLoader.with(context).load(Resource.getImageUrl("player_controller")).into(divider);


        // Added before progressView so the bar can be placed ABOVE it by id.
        seekTimeView = new TextView(context);
        seekTimeView.setText("00:00");
        seekTimeView.setId(SinkUtils.generateViewId());
        seekTimeView.setTextColor(Color.parseColor("#4DA1FF"));
        seekTimeView.setGravity(Gravity.CENTER);
        seekTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(40));
        seekTimeView.setTypeface(Typeface.SANS_SERIF);
        RelativeLayout.LayoutParams seekTimeLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        seekTimeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        seekTimeLayoutParams.bottomMargin = SinkUtils.scaleToScreenInt(30);
        controlPanel.addView(seekTimeView, seekTimeLayoutParams);
        // Stays hidden until setProgressPosition shows it.
        hideSeekPosition();

        progressView = new ProgressView(context);
        progressView.setId(SinkUtils.generateViewId());
        // prepare later sets the max to 0 and start sets it to the player's duration.
        progressView.setMax(1000L);
        progressView.setFocusable(false);
        progressView.setFocusableInTouchMode(false);
        progressView.setTrackColor(Color.parseColor("#4fffffff"));
        progressView.setSecondaryColor(Color.parseColor("#82ABFA"));
        progressView.setProgressColor(Color.parseColor("#2F76FF"));
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(6));
        progressLayoutParams.addRule(RelativeLayout.ABOVE, seekTimeView.getId());
        // updateSeekPosition adds this same 40-unit left margin when placing the seek label.
        progressLayoutParams.leftMargin = progressLayoutParams.rightMargin = SinkUtils.scaleToScreenInt(40);
        controlPanel.addView(progressView, progressLayoutParams);

        miniProgressView = new ProgressView(context);
        miniProgressView.setId(SinkUtils.generateViewId());
        miniProgressView.setMax(1000L);
        miniProgressView.setFocusable(false);
        miniProgressView.setFocusableInTouchMode(false);
        miniProgressView.setTrackColor(Color.parseColor("#4fffffff"));
        miniProgressView.setProgressColor(Color.parseColor("#2F76FF"));
        FrameLayout.LayoutParams miniProgressLayoutParams = new FrameLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(6));
        miniProgressLayoutParams.gravity = Gravity.BOTTOM;
        // Added to the root rather than the panel, so it stays on screen when the panel slides
        // away.
        viewGroup.addView(miniProgressView, miniProgressLayoutParams);
        // A stored value of 0 starts the mini bar hidden; updateShowProgress can change it later.
        if (Preference.getInstance().getShowProgress() == 0) {
            miniProgressView.setVisibility(View.GONE);
        }

        // The time row is chained right to left: duration at the right, "/" left of it, current
        // time left of that, and the status icon leftmost. All of them are bottom-aligned to
        // durationView.
        durationView = new TextView(context);
        durationView.setId(SinkUtils.generateViewId());
        durationView.setTextColor(Color.parseColor("#a9ffffff"));
        durationView.setGravity(Gravity.CENTER);
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(38));
        durationView.setTypeface(Typeface.SANS_SERIF);
        RelativeLayout.LayoutParams durationLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationLayoutParams.addRule(RelativeLayout.ABOVE, progressView.getId());
        durationLayoutParams.rightMargin = SinkUtils.scaleToScreenInt(48);
        durationLayoutParams.bottomMargin = SinkUtils.scaleToScreenInt(5);
        controlPanel.addView(durationView, durationLayoutParams);

        TextView splitTextView = new TextView(context);
        splitTextView.setId(SinkUtils.generateViewId());
        splitTextView.setTextColor(Color.WHITE);
        splitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(40));
        splitTextView.setText("/");
        RelativeLayout.LayoutParams splitLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        splitLayoutParams.addRule(RelativeLayout.LEFT_OF, durationView.getId());
        splitLayoutParams.rightMargin = SinkUtils.scaleToScreenInt(8);
        splitLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, durationView.getId());
        controlPanel.addView(splitTextView, splitLayoutParams);

        currentTimeView = new TextView(context);
        currentTimeView.setId(SinkUtils.generateViewId());
        currentTimeView.setTextColor(Color.parseColor("#efffffff"));
        currentTimeView.setGravity(Gravity.CENTER);
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(40));
        RelativeLayout.LayoutParams currentTimeLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        currentTimeLayoutParams.addRule(RelativeLayout.LEFT_OF, splitTextView.getId());
        currentTimeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, durationView.getId());
        currentTimeLayoutParams.rightMargin = splitLayoutParams.rightMargin;
        controlPanel.addView(currentTimeView, currentTimeLayoutParams);

        ImageView statusIcon = new ImageView(context);
        RelativeLayout.LayoutParams statusIconLayoutParams = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(32), SinkUtils.scaleToScreenInt(32));
        statusIconLayoutParams.addRule(RelativeLayout.LEFT_OF, currentTimeView.getId());
        statusIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, durationView.getId());
        statusIconLayoutParams.rightMargin = SinkUtils.scaleToScreenInt(6);
        statusIconLayoutParams.bottomMargin = SinkUtils.scaleToScreenInt(8);
        controlPanel.addView(statusIcon, statusIconLayoutParams);
        // The icon starts at full alpha; the idle status set by init fades it out through
        // hideStateIcon.
        statusIconView = statusIcon;
        statusIcon.setColorFilter(Color.parseColor("#e0ffffff"));

        clockView = new TextView(context);
        clockView.setTextColor(Color.WHITE);
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(42));
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                -2, -2);
        params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params5.topMargin = params5.rightMargin = SinkUtils.scaleToScreenInt(40);
        // The clock sits on the outer layout at the top right, not in the panel, so only its
        // visibility follows the panel.
        layout.addView(clockView, params5);
        // The panel and top view start invisible, and only showControls makes them visible again.
        controlPanel.setVisibility(View.INVISIBLE);
        View topView = UiSession.getInstance().getTopView();
        if (topView != null) {
            topView.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    private static void animateAlpha(View holder, float a, float b) {
        AnimationBuilder.getInstance().target(holder).alpha(a, b).start();
    }

    private void animateTranslationY(View view, float y1, float y2) {
        // The exact comparison skips the 300 ms slide when the view already sits at the target, so
        // repeated hide or show calls don't replay it.
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(BigDecimal.valueOf(y2)) != 0) {
            AnimationBuilder.getInstance().target(view).translationY(y1, y2).duration(
                    300).start();
        }
    }
}
