/*
 * Controller view for audio playback: a bottom row with elapsed time, a seek bar and total
 * duration, plus a play icon placed above the row. Views exist only when castType is not 2;
 * otherwise every view field stays null and each method's null checks make it a no-op. The row
 * starts invisible: setMediaPlayer stores the player and hides the row, onPrepared reads the
 * player's duration into setDuration, which shows the row once that duration is positive, and
 * setCurrentPosition then moves the bar and elapsed text. The play icon is toggled through the
 * base class's start and pause.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

public class MusicPlayView extends BasePlayer {

    /**
     * Also the anchor the play icon is laid out above.
     */
    private View progressLayout;// 进度条
    private ProgressView progressBar;
    private TextView currentTimeText;
    private TextView durationText;
    private UrlImageView playIcon;
    private Context context;
    private OutParameters parameters;
    /**
     * Set by setMediaPlayer; onPrepared reads the duration from it, so it must be set before
     * preparation for the row to appear.
     */
    private IMediaPlayer mediaPlayer;


    public MusicPlayView(Context context, OutParameters params) {
        super(context, params);
        this.context = context;
        this.parameters = params;
        initViews();
    }

    private void initViews() {
        if (parameters.castType != 2) {
            LinearLayout bottomLayout = new LinearLayout(context);
            // An id is required because the play icon's ABOVE rule refers to this row by id.
            bottomLayout.setId(SinkUtils.generateViewId());
            bottomLayout.setGravity(Gravity.CENTER);
            // Invisible rather than gone keeps the row measured, so the icon's ABOVE rule still
            // has a placed anchor.
            bottomLayout.setVisibility(View.INVISIBLE);
            this.progressLayout = bottomLayout;

            currentTimeText = new TextView(context);
            currentTimeText.setTextColor(Color.WHITE);
            currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(45));
            currentTimeText.setText(CreateUtils.formatDuration(0));
            LinearLayout.LayoutParams currentTimeLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            currentTimeLP.leftMargin = SinkUtils.scaleToScreenInt(44);
            bottomLayout.addView(currentTimeText, currentTimeLP);

            progressBar = new ProgressView(context);
            progressBar.setId(SinkUtils.generateViewId());
            // Not focusable, so neither key nor touch focus lands on the bar.
            progressBar.setFocusable(false);
            progressBar.setFocusableInTouchMode(false);
            progressBar.setThumb(Resource.getBitmap("video_anchor"));
            progressBar.setTrackColor(Color.parseColor("#80000000"));
            progressBar.setProgressColor(Color.parseColor("#D3D3D3"));
            // Placeholder maximum; setDuration replaces it with the track duration so progress and
            // maximum share one unit.
            progressBar.setMax(100L);// 实时更新
            LinearLayout.LayoutParams progressLP = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(800), SinkUtils.scaleToScreenInt(60));
            // Weight 1 lets the bar take the width left over after the two time labels.
            progressLP.weight = 1;
            progressLP.leftMargin = progressLP.rightMargin = SinkUtils.scaleToScreenInt(10);
            bottomLayout.addView(progressBar, progressLP);

            durationText = new TextView(context);
            durationText.setTextColor(Color.WHITE);
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(45));
            durationText.setText(CreateUtils.formatDuration(0));
            LinearLayout.LayoutParams durationTimeLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            durationTimeLP.rightMargin = SinkUtils.scaleToScreenInt(44);
            bottomLayout.addView(durationText, durationTimeLP);

            playIcon = new UrlImageView(context);
            playIcon.setVisibility(View.GONE);
            ImageLoader.with(context).load(Resource.getImageUrl("video_play")).into(playIcon);

            RelativeLayout bottomRootLayout = new RelativeLayout(context);
            // The relative root fills this frame so the row can be pinned to its bottom.
            FrameLayout.LayoutParams bottomRootLP = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            addView(bottomRootLayout, bottomRootLP);
            RelativeLayout.LayoutParams bottomLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bottomLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLP.bottomMargin = SinkUtils.scaleToScreenInt(20);
            bottomRootLayout.addView(progressLayout, bottomLP);

            RelativeLayout.LayoutParams playIconLP = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(190), SinkUtils.scaleToScreenInt(190));
            playIconLP.addRule(RelativeLayout.ABOVE, progressLayout.getId()); // 位于进度控制器上方
            playIconLP.leftMargin = SinkUtils.scaleToScreenInt(60);
            playIconLP.bottomMargin = SinkUtils.scaleToScreenInt(30);
            bottomRootLayout.addView(playIcon, playIconLP);
        }
    }

    /**
     * Checks only progressLayout; playIcon is created in the same branch, so it is non-null
     * whenever the row is.
     */
    public void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The maximum and text are set even for 0 or a negative duration, but only a positive one
     * makes the row visible; nothing here hides it again, only hideProgress does.
     */
    public void setDuration(int duration) {
        SinkLog.i("MusicPlayController", "setDuration " + duration);
        if (progressBar != null) {
            progressBar.setMax((long) duration);
        }
        if (durationText != null) {
            durationText.setText(CreateUtils.formatDuration(duration));
        }
        if (duration > 0 && progressLayout != null) {
            progressLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBufferUpdate(int percent) {
    }

    @Override
    public void onSeekStart(int pos) {

    }

    @Override
    public void onSeekComplete(int pos) {

    }

    @Override
    public void release() {

    }

    /**
     * Bar and text receive the same value, so pos must be in the unit setDuration was given.
     */
    @Override
    public void setCurrentPosition(int pos) {// 实时更新进度
        if (progressBar != null) {
            progressBar.setProgress((long) pos);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(CreateUtils.formatDuration(pos));
        }
    }

    @Override
    public int getProgress() {// 获取播放进度
        // Reads the bar, not the player, so it returns the last value pushed by
        // setCurrentPosition, or 0 when no views exist.
        return progressBar == null ? 0 : (int) progressBar.getProgress();
    }

    @Override
    public void setSize(int width, int height) {
    }

    @Override
    public void reset() {

    }

    @Override
    public void setMediaPlayer(IMediaPlayer mediaPlayer) {// 音频播放回调
        // Replaces the base forwarding to prepare; hiding the row resets it until the next
        // onPrepared supplies a duration.
        this.mediaPlayer = mediaPlayer;
        hideProgress();
    }

    @Override
    public void onPrepared() {
        SinkLog.i("MusicPlayController", "prepared " + mediaPlayer);
        // Without a player no duration is set and the row stays hidden.
        if (mediaPlayer != null) {
            setDuration(mediaPlayer.getDuration());
        }
    }

    @Override
    public void showPlayIcon() {
        // Reached from the base pause path; playIcon is null when castType is 2.
        if (playIcon != null) {
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePlayIcon() {
        if (playIcon != null) {
            playIcon.setVisibility(View.GONE);
        }
    }
}
