/*
 * Drives the media playback overlay from player callbacks. prepare, onPrepared, start, pause,
 * startBuffering, startSeek and stop each end in changeViewStatus, which records the status and
 * then shows or hides the shared UiSession loading view, the sliding progress row, the title and
 * the control icon. Status guards drop calls made before onPrepared, so prepare must come first.
 * onChangePosition feeds the bar from the player, fetches the duration lazily and ends buffering
 * once playback moves on. Seeking runs startSeek, then showSeekIcon for each position, then
 * stopSeek; a delayed hide message is posted after a show and cancelled by each new show or by
 * stop.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.PositionChangeListener;
import com.hpplay.sdk.sink.business.PositionListener;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.source.MediaSourceManager;
import com.hpplay.sdk.sink.business.widget.ProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.math.BigDecimal;

/**
 * Overlay for media playback: a loading view, a progress bar and a play/pause icon. Status runs 1
 * init, 2 preparing, 3 prepared, 4 playing, 5 buffering, 6 paused, 7 seeking, 9 stopped.
 */
public class MediaControllerView extends BasePlayer implements PositionChangeListener, PositionListener {
    /**
     * Delay in milliseconds before the queued hide message is delivered to the handler.
     */
    public static final int HIDE_DELAY_MS = 3000;
    /**
     * Message code for the pending hide; scheduleHideProgress, showProgressView and stop all
     * remove it by this code.
     */
    private static final int MSG_HIDE_PROGRESS = 1;
    private static final String TAG = "MediaControllerView";
    private TextView titleView;
    private RelativeLayout progressContainer;
    /**
     * Assigned in prepare and null before it; startSeek, stopSeek and onChangePosition check for
     * null before they use it.
     */
    private IMediaPlayer mediaPlayer;
    private ProgressView progressView;
    TextView currentTimeView;
    private TextView durationView;
    private ImageView controlIcon;
    private ImageView bottomBackground;
    private Context context;
    /**
     * Key of the image last loaded into controlIcon. Comparing against it skips reloading an image
     * that is already shown; it becomes "video_pause" in createView.
     */
    private String iconKey = "";
    private OutParameters outParameters;

    /**
     * Player position read in startSeek, used by showSeekIcon as the baseline for direction.
     */
    private int lastPosition = 0;
    private int positionSnapshot = 0;
    /**
     * Reset to 0 in prepare, and replaced by the first value fetched in onChangePosition while it
     * is 0 or less.
     */
    private int duration = 0;
    private int status = 1;
    /**
     * Set by showProgressView and cleared by hideProgressView, so the show animations run only
     * once for each hide.
     */
    private boolean progressShowing = false;
    /**
     * Seek target used only on Hi3798Mv310 devices; -1 means there is no pending target, and
     * progress updates from showSeekIcon are shown.
     */
    private int seekTarget = -1;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this view, so hide
     * messages are delivered on that thread.
     */
    private Handler handler = new Handler(new MediaControllerHandler(this));
    /**
     * Attached to progressView in prepare, not in createView.
     */
    private ProgressChangeListener progressListener = new MediaControllerProgressListener(this);

    public MediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        this.context = context;
        this.outParameters = outParameters;
        // context and outParameters must be assigned before this, because createView reads both
        // for the icon image and the title text.
        init(context);
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        createView(context);
        // Status 1 matches no case in changeViewStatus, so this only records the initial status.
        changeViewStatus(1);
    }

    @Override
    public void prepare(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        // A new player replaces the old one, and the labels and duration start again from 0.
        this.mediaPlayer = player;
        this.duration = 0;
        this.currentTimeView.setText(CreateUtils.formatDuration(0));
        this.durationView.setText(CreateUtils.formatDuration(this.duration));
        this.progressView.setOnProgressChangedListener(this.progressListener);
        // Max is reset to 0 here and set to the real duration only in start(), once the player can
        // report it.
        this.progressView.setMax(0);
        // Status 2 shows the loading view with the media title or the casting tip.
        changeViewStatus(2);
    }

    @Override
    public void onPrepared() {
        SinkLog.i(TAG, "prepared");
        // A target left over from an earlier seek would otherwise keep showSeekIcon from moving
        // the bar.
        this.seekTarget = -1;
        changeViewStatus(3);
    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start " + getStatusName(this.status));
        // Calls that arrive before onPrepared (status below 3) are ignored. The same guard is used
        // in pause, startBuffering and startSeek.
        if (this.status < 3) {
            SinkLog.i(TAG, "start ignore");
            return;
        }
        changeViewStatus(4);
        if (this.mediaPlayer != null) {
            // Max is set after the status change, when the player has been prepared and can report
            // its duration.
            this.progressView.setMax((long) this.mediaPlayer.getDuration());
        }
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + getStatusName(this.status));
        if (this.status < 3) {
            SinkLog.i(TAG, "pause ignore");
        } else {
            // Paused: shows the play icon and the controls.
            changeViewStatus(6);
        }
    }

    @Override
    public void startBuffering() {
        SinkLog.i(TAG, "startBuffering " + getStatusName(this.status));
        if (this.status < 3) {
            SinkLog.i(TAG, "startBuffering ignore");
        } else {
            // Buffering shows the loading view, which also takes the position snapshot.
            changeViewStatus(5);
        }
    }

    @Override
    public void stopBuffering() {
        // Only logs. Buffering ends through the 2000 ms check in onChangePosition or through a
        // later start call.
        SinkLog.i(TAG, "stopBuffering");
    }

    @Override
    public void startSeek(int position) {
        SinkLog.i(TAG, "startSeek " + getStatusName(this.status));
        if (this.mediaPlayer == null) {
            return;
        }
        if (this.status < 3) {
            SinkLog.i(TAG, "startSeek ignore");
            return;
        }
        // The current position is captured after pausing, so showSeekIcon can compare each seek
        // position against it to choose forward or rewind.
        this.mediaPlayer.pause();
        this.lastPosition = this.mediaPlayer.getCurrentPosition();
        // Example: a seek to 60000 on such a device sets seekTarget to 60000, so the bar stays
        // still until that position is reported.
        if (DeviceFeature.isHi3798Mv310()) {
            this.seekTarget = position;
        }
        // Status 7 slides the control icon into view. setControlIcon changes no image for 7, so
        // showSeekIcon picks the image.
        changeViewStatus(7);
    }

    @Override
    public void showSeekIcon(int position) {
        // 1 = fast forward, 2 = rewind
        int direction = 2;
        // Example: lastPosition 30000 and position 45000 give 1, forward. An equal or smaller
        // position keeps 2, rewind.
        if (position > this.lastPosition) {
            direction = 1;
        }
        // While a target is pending, intermediate positions do not move the bar; it updates again
        // once the target position itself arrives.
        if (this.seekTarget > 0 && position == this.seekTarget) {
            this.seekTarget = -1;
        }
        if (this.seekTarget == -1) {
            this.progressView.setProgress((long) position);
        }
        if (direction == 1) {
            if (!"video_seek_ff".equals(this.iconKey)) {
                this.iconKey = "video_seek_ff";
                ImageLoader.with(this.context).load(Resource.getImagePath(this.iconKey)).asIcon().into(this.controlIcon);
            }
        } else if (!"video_seek_rew".equals(this.iconKey)) {
            this.iconKey = "video_seek_rew";
            ImageLoader.with(this.context).load(Resource.getImagePath(this.iconKey)).asIcon().into(this.controlIcon);
        }
    }

    @Override
    public int getPlayProgress() {
        // Reads the bar's value, not the player's position; returns 0 when the bar does not exist.
        return this.progressView != null ? (int) this.progressView.getProgress() : 0;
    }

    @Override
    public void stopSeek(int position) {
        SinkLog.i(TAG, "stopSeek");
        // The status is not changed here; it stays 7 until another call, such as start, moves it
        // on.
        if (this.mediaPlayer != null) {
            // A position of 0 or less is treated as "no seek" and simply resumes playback.
            if (position > 0) {
                this.mediaPlayer.seekTo(position);
            } else {
                this.mediaPlayer.start();
            }
        }
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        // Status 9 hides the progress row and the loading view; a second stop is ignored inside
        // changeViewStatus.
        changeViewStatus(9);
        // Drops any pending hide, so the progress bar is not animated after stop.
        this.handler.removeMessages(MSG_HIDE_PROGRESS);
    }

    @Override
    public void onChangePosition(int position) {
        // In the paused state the bar keeps the value set during pause or seek, rather than
        // following the player.
        if (this.mediaPlayer != null && this.progressView != null && this.status != 6) {
            // The bar follows the player's own current position.
            int curPosition = this.mediaPlayer.getCurrentPosition();
            this.progressView.setProgress((long) curPosition);
            // Playback moved on by at least 2s since loading began: treat buffering as over
            if (this.status == 5 && Math.abs(curPosition - this.positionSnapshot) >= 2000) {
                SinkLog.i(TAG, "onChangePosition trig start, " + this.positionSnapshot + "/" + curPosition);
                // start sets status 4, which hides the loading view and shows the controls.
                // Example: snapshot 10000 and position 12000 differ by 2000, which triggers it.
                // Because of Math.abs, a jump backward of 2000 or more also triggers it.
                start();
            }
            // The duration is fetched lazily, because the player may report 0 until playback is
            // under way.
            if (this.duration <= 0) {
                this.duration = this.mediaPlayer.getDuration();
                this.durationView.setText(CreateUtils.formatDuration(this.duration));
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        SinkLog.i(TAG, "videoSizeChange mWidth " + width + "  mHeight " + height);
    }

    @Override
    public void updateShowProgress(int showState) {
        SinkLog.i(TAG, "updateShowProgress");
    }

    @Override
    public void updateLoadingText() {
        // While preparing without a media title, the casting tip is written again. A title
        // supplied by the sender is left as it is.
        if (this.status == 2 && ((this.outParameters == null || TextUtils.isEmpty(this.outParameters.mediaTitle)) && UiSession.getInstance().getTitleView() != null)) {
            UiSession.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
        }
        // While buffering, the loading tip is written again, and the menu tip too when the config
        // enables it.
        if (this.status == 5) {
            if (UiSession.getInstance().getTitleView() != null) {
                UiSession.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_loading"));
            }
            if (UiSession.getInstance().getContentView() != null && Session.getInstance().getConfig().isMediaMenuTipEnabled()) {
                UiSession.getInstance().getContentView().setText(Resource.getString("player_loading_tip_menu"));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SinkLog.i(TAG, "onTouchEvent");
        switch (event.getAction()) {
            // Action 1 is ACTION_UP. A tap while playing shows the controls again and restarts the
            // 3-second hide timer.
            case 1:
                // A tap while paused applies status 6 again: play icon, controls shown, and a hide
                // timer unless keep-progress-on-pause is set.
                if (this.status == 6) {
                    changeViewStatus(6);
                    break;
                } else if (this.status == 4) {
                    changeViewStatus(4);
                    showProgressView();
                    hideLoadingView();
                    scheduleHideProgress();
                    break;
                }
                break;
        }
        // Other actions, and the cases above after they run, pass the event on to the superclass.
        return super.onTouchEvent(event);
    }

    /**
     * Records the new status first, so the show and hide helpers called below (for example
     * hideProgressView) see the new value.
     */
    private void changeViewStatus(int status) {
        // The previous status is needed only by case 9, to detect a repeated stop.
        int oldStatus = this.status;
        SinkLog.i(TAG, "changeViewStatus status " + getStatusName(this.status) + " to " + getStatusName(status));
        this.status = status;
        switch (status) {
            case 2:
                // Prefix text passed to the loading view. It stays null when there is no
                // outParameters, when source info is disabled, or when both names are empty.
                String textPreStr = null;
                if (this.outParameters != null && Session.getInstance().getConfig().isSourceInfoEnabled()) {
                    // outParameters is dereferenced here only when it is not null, as in the code
                    // below.
                    String mediaName = MediaSourceManager.getInstance().params.get(this.outParameters.url);
                    String sourceDeviceName = DeviceUtils.getSourceDeviceName(this.outParameters.sourceDeviceName, this.outParameters.sourceDeviceType, this.outParameters.castType, this.outParameters.protocol);
                    String format = Resource.getString("source_device_is_playing");
                    if (TextUtils.isEmpty(mediaName) && TextUtils.isEmpty(sourceDeviceName)) {
                        textPreStr = null;
                    } else if (TextUtils.isEmpty(mediaName) || TextUtils.isEmpty(sourceDeviceName)) {
                        // Exactly one name is empty. It is replaced by "", and the substrings "上"
                        // and "on " are removed from the format before the media name is filled
                        // in. Example: media "Song" with no device name fills __NAME__ with "",
                        // removes those substrings, then fills __MEDIA__ with "Song".
                        if (TextUtils.isEmpty(sourceDeviceName)) {
                            sourceDeviceName = "";
                        }
                        if (TextUtils.isEmpty(mediaName)) {
                            mediaName = "";
                        }
                        textPreStr = format.replace("__NAME__", sourceDeviceName).replace("上", "").replace("on ", "").replace("__MEDIA__", mediaName);
                    } else {
                        // Both names are present, so both placeholders are filled.
                        textPreStr = format.replace("__MEDIA__", mediaName).replace("__NAME__", sourceDeviceName);
                    }
                }
                if (this.outParameters == null || TextUtils.isEmpty(this.outParameters.mediaTitle)) {
                    showLoadingView(Resource.getString("player_loading_tip_casting"), null, textPreStr);
                } else {
                    showLoadingView(this.outParameters.mediaTitle, null, textPreStr);
                }
                // Moves the control icon below the bottom edge while loading.
                adjustControlIconPosition();
                break;
            case 4:
                showProgressView();
                // On such devices the background turns transparent while playing and opaque black
                // on stop.
                if (DeviceFeature.needsBackgroundSwitch()) {
                    setBackgroundColor(0);
                }
                scheduleHideProgress();
                hideLoadingView();
                // While playing, the icon shows pause.
                updateControlIcon(4);
                break;
            case 5:
                showLoadingViewWithTitle(Resource.getString("player_loading_tip_loading"));
                // The controls also hide on a timer while buffering.
                scheduleHideProgress();
                break;
            case 6:
                // While paused, the icon shows play.
                updateControlIcon(6);
                showProgressView();
                hideLoadingView();
                // With keep-progress-on-pause enabled, the controls stay visible for as long as
                // playback is paused.
                if (!Preference.getInstance().isKeepProgressOnPause()) {
                    scheduleHideProgress();
                    break;
                }
                break;
            case 7:
                // Seeking: the icon slides back into view, and no image is chosen here.
                updateControlIcon(7);
                showProgressView();
                hideLoadingView();
                break;
            case 9:
                // A repeated stop is ignored, so the hide animations do not run twice.
                if (oldStatus == 9) {
                    SinkLog.w(TAG, "changeViewStatus ignore, already stop");
                    break;
                }
                if (DeviceFeature.needsBackgroundSwitch()) {
                    // -16777216 is opaque black (0xFF000000).
                    setBackgroundColor(-16777216);
                }
                // The progress row and the loading view are hidden on the first stop only.
                hideProgressView();
                hideLoadingView();
                break;
            default:
                break;
        }
    }

    String getStatusName(int status) {
        return FormatUtils.formatStatus(status);
    }

    /**
     * Only one hide message is kept queued; each call restarts the 3000 ms countdown.
     */
    private void scheduleHideProgress() {
        this.handler.removeMessages(MSG_HIDE_PROGRESS);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(MSG_HIDE_PROGRESS), HIDE_DELAY_MS);
    }

    /**
     * Reverse of showProgressView. The row and the bottom background slide down by their own
     * heights, the top view and the title fade out, the bottom view slides down by its height plus
     * 101 scaled units, and the back view is removed.
     */
    final void hideProgressView() {
        SinkLog.i(TAG, "hideProgressView");
        this.progressShowing = false;
        if (this.progressContainer != null) {
            // When paused, the control icon stays visible as the bar hides.
            if (this.status != 6) {
                adjustControlIconPosition();
            }
            animateTranslationY(this.progressContainer, this.progressContainer.getY(), (float) this.progressContainer.getHeight());
            if (this.bottomBackground != null) {
                animateTranslationY(this.bottomBackground, this.bottomBackground.getY(), (float) this.bottomBackground.getHeight());
            }
            View topView = UiSession.getInstance().getTopView();
            if (topView != null) {
                topView.clearAnimation();
                animateAlpha(topView, topView.getAlpha(), 0.0f);
                // Marked invisible at once, while the alpha animation is still running.
                topView.setVisibility(View.INVISIBLE);
            }
            View bottomView = UiSession.getInstance().getBottomView();
            if (bottomView != null) {
                animateTranslationY(bottomView, 0.0f, (float) (bottomView.getHeight() + SinkUtils.scaleToScreenInt(101)));
            }
            // titleView is created in createView, so it exists here.
            animateAlpha(this.titleView, this.titleView.getAlpha(), 0.0f);
            BusinessEntity businessEntity = UiSession.getInstance().getBusinessEntity();
            if (businessEntity != null) {
                businessEntity.removeBackView(UiSession.getInstance().getBackView());
            }
        }
    }

    /**
     * Calling this while already showing still cancels the pending hide and re-adds the back view;
     * callers then reschedule the hide if needed.
     */
    private void showProgressView() {
        SinkLog.i(TAG, "showProgress " + this.progressShowing);
        if (this.progressShowing) {
            SinkLog.i(TAG, "showProgress ignore, progress is showing");
        } else {
            this.progressShowing = true;
            // Slides the row up from one height below its place to translation 0.
            animateTranslationY(this.progressContainer, (float) this.progressContainer.getHeight(), 0.0f);
            if (this.bottomBackground != null) {
                animateTranslationY(this.bottomBackground, (float) this.bottomBackground.getHeight(), 0.0f);
            }
            View topView = UiSession.getInstance().getTopView();
            if (topView != null) {
                topView.clearAnimation();
                animateAlpha(topView, topView.getAlpha(), 1.0f);
                topView.setVisibility(View.VISIBLE);
            }
            View bottomView = UiSession.getInstance().getBottomView();
            if (bottomView != null) {
                // Slides the bottom view up from its height plus 101 scaled units.
                animateTranslationY(bottomView, (float) (bottomView.getHeight() + SinkUtils.scaleToScreenInt(101)), 0.0f);
            }
            animateAlpha(this.titleView, this.titleView.getAlpha(), 1.0f);
        }
        // Runs whether or not the controls were already showing, so a pending hide is dropped in
        // both cases.
        this.handler.removeMessages(MSG_HIDE_PROGRESS);
        // The back view is added on every call, including when the controls were already showing.
        UiSession.getInstance().getBusinessEntity().addBackView(UiSession.getInstance().getBackView());
    }

    private void updateControlIcon(int status) {
        // Slides the icon back to translation 0, its laid-out place, before its image is chosen.
        animateTranslationY(this.controlIcon, this.controlIcon.getY(), 0.0f);
        setControlIcon(status);
    }

    private void setControlIcon(int status) {
        // Only statuses 4 and 6 change the image, and only when the key differs from the current
        // one; other statuses keep the current image.
        switch (status) {
            case 4:
                if (!"video_pause".equals(this.iconKey)) {
                    this.iconKey = "video_pause";
                    ImageLoader.with(this.context).load(Resource.getImagePath(this.iconKey)).asIcon().into(this.controlIcon);
                    return;
                }
                return;
            case 6:
                if (!"video_play".equals(this.iconKey)) {
                    this.iconKey = "video_play";
                    ImageLoader.with(this.context).load(Resource.getImagePath(this.iconKey)).asIcon().into(this.controlIcon);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void adjustControlIconPosition() {
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) this.controlIcon.getLayoutParams();
        // Example: a bottomMargin of 31 and a height of 96 move the bottom-aligned icon down by
        // 127 px, past the parent's bottom edge.
        animateTranslationY(this.controlIcon, this.controlIcon.getY(), (float) (iconParams.bottomMargin + this.controlIcon.getHeight()));
    }

    private void showLoadingViewWithTitle(String title) {
        // The subtitle is the menu tip when the config enables it, and null otherwise.
        showLoadingViewWithSubtitle(title, Session.getInstance().getConfig().isMediaMenuTipEnabled() ? Resource.getString("player_loading_tip_menu") : null);
    }

    private void showLoadingViewWithSubtitle(String title, String subtitle) {
        showLoadingView(title, subtitle, null);
    }

    private void showLoadingView(String title, String subtitle, String prestr) {
        SinkLog.i(TAG, "showLoadingView");
        // The loading view is shared through the UiSession singleton, so MirrorControllerView
        // shows and dismisses the same one.
        UiSession.getInstance().show(this.context, title, subtitle, prestr);
        try {
            // The snapshot is the baseline for the 2000 ms buffering-exit check in
            // onChangePosition. If mediaPlayer is still null, the exception is caught and the
            // baseline becomes 0.
            this.positionSnapshot = this.mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            this.positionSnapshot = 0;
        }
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        // Dismisses the shared loading view, whichever overlay showed it.
        UiSession.getInstance().dismiss();
    }

    @Override
    public ViewGroup createView(Context context) {
        // -1 is MATCH_PARENT, so the overlay fills its parent.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setFocusable(false);
        setFocusableInTouchMode(false);
        RelativeLayout bg2 = new RelativeLayout(context);
        bg2.setBackgroundColor(0);
        bg2.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(bg2);
        this.controlIcon = new ImageView(context);
        this.controlIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.controlIcon.setFocusable(false);
        this.controlIcon.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(96), SinkUtils.scaleToScreenInt(96));
        iconParams.leftMargin = SinkUtils.scaleToScreenInt(44);
        iconParams.bottomMargin = SinkUtils.scaleToScreenInt(31);
        // Rule 12 is ALIGN_PARENT_BOTTOM; the icon, the bottom background and the progress row all
        // sit at the bottom.
        iconParams.addRule(12);
        bg2.addView(this.controlIcon, iconParams);
        // The key is set together with the first image load, so setControlIcon(4) later skips a
        // reload.
        this.iconKey = "video_pause";
        ImageLoader.with(this.context).load(Resource.getImagePath(this.iconKey)).asIcon().into(this.controlIcon);
        this.bottomBackground = new ImageView(context);
        this.bottomBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(200));
        bgParams.addRule(12);
        bg2.addView(this.bottomBackground, bgParams);
        ImageLoader.with(context).load(Resource.getImagePath("player_controller")).into(this.bottomBackground);
        this.progressContainer = new RelativeLayout(context);
        this.progressContainer.setBackgroundColor(0);
        // Generated ids let the title be placed above the row (rule 2) and the bar between the
        // time labels (rules 1 and 0).
        this.progressContainer.setId(SinkUtils.generateViewId());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(200));
        containerParams.addRule(12);
        containerParams.leftMargin = SinkUtils.scaleToScreenInt(150);
        bg2.addView(this.progressContainer, containerParams);
        // Starts off-screen below the bottom edge, so the first showProgressView slides it up into
        // place.
        this.progressContainer.setY((float) SinkUtils.screenHeight);
        this.currentTimeView = new TextView(context);
        this.currentTimeView.setId(SinkUtils.generateViewId());
        // -1 is white, gravity 17 is CENTER, and text size unit 0 means pixels.
        this.currentTimeView.setTextColor(-1);
        this.currentTimeView.setGravity(17);
        this.currentTimeView.setBackgroundColor(0);
        this.currentTimeView.setTextSize(0, (float) SinkUtils.scaleToScreenInt(31));
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(130), -2);
        // Rules 9 and 11 pin the time labels to the left and right edges.
        timeParams.addRule(9);
        timeParams.addRule(12);
        timeParams.bottomMargin = SinkUtils.scaleToScreenInt(57);
        this.progressContainer.addView(this.currentTimeView, timeParams);
        this.durationView = new TextView(context);
        this.durationView.setId(SinkUtils.generateViewId());
        this.durationView.setTextColor(-1);
        this.durationView.setGravity(17);
        this.durationView.setBackgroundColor(0);
        this.durationView.setTextSize(0, (float) SinkUtils.scaleToScreenInt(31));
        RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(130), -2);
        durationParams.addRule(11);
        durationParams.addRule(12);
        durationParams.rightMargin = SinkUtils.scaleToScreenInt(39);
        durationParams.bottomMargin = SinkUtils.scaleToScreenInt(57);
        this.progressContainer.addView(this.durationView, durationParams);
        this.progressView = new ProgressView(context);
        // 1000 is only the starting max; prepare sets it to 0 and start sets it to the duration.
        this.progressView.setMax(1000);
        this.progressView.setFocusable(false);
        this.progressView.setFocusableInTouchMode(false);
        this.progressView.setThumb(Resource.getBitmap("video_anchor"));
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, SinkUtils.scaleToScreenInt(60));
        progressParams.addRule(1, this.currentTimeView.getId());
        progressParams.addRule(0, this.durationView.getId());
        progressParams.addRule(12);
        progressParams.rightMargin = 0;
        progressParams.leftMargin = 0;
        progressParams.bottomMargin = SinkUtils.scaleToScreenInt(45);
        this.progressContainer.addView(this.progressView, progressParams);
        this.titleView = new TextView(this.context);
        this.titleView.setTextColor(-1);
        this.titleView.setTextSize(0, (float) SinkUtils.scaleToScreenInt(36));
        this.titleView.setMaxLines(1);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title's width is limited both to half the screen width and to 14 ems, and it is cut
        // to one line with an ellipsis.
        this.titleView.setMaxWidth(SinkUtils.getScreenWidth(this.context) / 2);
        if (!(this.outParameters == null || this.outParameters.mediaTitle == null)) {
            this.titleView.setText(this.outParameters.mediaTitle);
        }
        this.titleView.setMaxEms(14);
        this.titleView.setSingleLine();
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        titleParams.addRule(2, this.progressContainer.getId());
        titleParams.leftMargin = SinkUtils.scaleToScreenInt(44);
        // A negative bottom margin pulls the title 20 scaled units down toward the progress row.
        titleParams.bottomMargin = 0 - SinkUtils.scaleToScreenInt(20);
        bg2.addView(this.titleView, titleParams);
        // The title starts transparent; showProgressView fades it in with the controls.
        this.titleView.setAlpha(0.0f);
        return this;
    }

    private void animateAlpha(View target, float from, float to) {
        // Fades the alpha from the given start value to the end value through AnimationBuilder.
        AnimationBuilder.create().target(target).alpha(from, to).start();
    }

    private void animateTranslationY(View v, float from, float to) {
        // The animation is skipped if the view is already at the target translation, so repeated
        // calls do not restart it. Floats are compared exactly through BigDecimal.
        if (BigDecimal.valueOf((double) v.getTranslationY()).compareTo(BigDecimal.valueOf((double) to)) != 0) {
            // The slide always lasts 300 ms and starts from the view's current translation.
            v.animate().translationY(to).setDuration(300).start();
        }
    }

    public boolean isClickPlayerStatusView(MotionEvent e) {
        // Raw coordinates are screen coordinates, which match getLocationOnScreen in
        // isPointInView.
        return isPointInView(this.controlIcon, (int) e.getRawX(), (int) e.getRawY());
    }

    /**
     * Hit test in raw screen coordinates using the measured size; the edges are inclusive.
     */
    private boolean isPointInView(View view, int x, int y) {
        boolean inView = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            // Example: a view at (44, 900) measured 96×96 spans x 44 to 140 and y 900 to 996.
            int right = view.getMeasuredWidth() + left;
            int bottom = view.getMeasuredHeight() + top;
            if (y >= top && y <= bottom && x >= left && x <= right) {
                inView = true;
            }
        }
        return inView;
    }
}
