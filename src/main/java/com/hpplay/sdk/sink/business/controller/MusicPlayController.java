/*
 * Shows the music casting screen. The screen has a background, a framed album cover, a title and a
 * subtitle, plus a BasePlayer view made for each play item that shows progress and play or pause
 * state. setPlayInfo stores the OutParameters, fills in the cover and text, and replaces the
 * player view and the finish Handler. preSeek, setDuration and updatePlaybackState feed position,
 * duration and state into that player view. Seek gestures and keys arrive through SeekCallback:
 * onSeekStart pauses, onSeekChanged or onPreSeek move a preview target on the progress bar, and
 * onSeekEnd resumes playback and seeks there. Playback and seek commands are ignored unless
 * isMediaReady holds.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.AbstractMusicPlayer;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.PlayerController;
import com.hpplay.sdk.sink.business.view.SeekCallback;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.middleware.MediaPlayerFactory;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.io.File;

public class MusicPlayController extends SeekRelativeLayout implements SeekCallback {
    private final String logTag = "MusicPlayController";
    /**
     * Message code that finishDelayed posts and that setPlayInfo and release remove; the Handler
     * hands it to MusicHandlerCallback.
     */
    private final int finishMessageWhat = 1;
    private RelativeLayout rootLayout;
    private ImageView backgroundView;
    private UrlImageView albumCurrent;
    private UrlImageView albumNext;
    private TextView titleView;
    private TextView artistView;
    private TextView elapsedView;
    private TextView durationView;
    private ProgressView progressView;
    private ImageView placeholderView;
    private View maskView;
    private AbstractMusicPlayer mediaPlayer;
    private Handler finishHandler;
    private Context context;
    private OutParameters playInfo;
    private ControllerView musicStateListener;
    /**
     * Length last given to setDuration, in the player's own units. Seeking is refused while it is
     * zero or less.
     */
    private int duration = 0;
    /**
     * Playback point last stored by preSeek; onSeekChanged measures drag offsets from it.
     */
    private int position = 0;
    private BasePlayer playerView;
    /**
     * Set by the first preview move and cleared by onSeekEnd. While it is set, preSeek drops
     * incoming positions so they don't overwrite the preview on the bar.
     */
    private boolean seeking2 = false;
    /**
     * Point that onSeekEnd seeks to. Each direction clamps one side only: a rewind never goes
     * below 1000 and a forward move never goes above duration - 1000.
     */
    private int seekTarget = 0;
    /**
     * Supplies the key-press seek step; it is reset and given the duration at each onSeekStart.
     */
    private PlayerController seekHelper;
    //设备横竖屏，手机当前横竖屏状态(false表示竖屏,true表示横屏)
    private boolean landscape = true;
    /**
     * Lets the first selectOrientationUI call build the views even when the requested flag already
     * equals landscape.
     */
    private boolean orientationUnset = true;

    public MusicPlayController(Context context) {
        this(context, null);
    }

    public MusicPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * seekHelper is created and the views are built before this view registers itself as its own
     * seek listener.
     */
    public MusicPlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        seekHelper = CustomFactory.createPlayerController();
        initView();
        setSeekListener(this);
    }

    /**
     * All content goes into one full-size root layout, so a rebuild clears only that layout and
     * leaves the player view, which is added directly to this view, in place. The root stays
     * hidden until toggleLoading finds the player started.
     */
    private void initView() {
        SinkLog.i(logTag, "init");
        setClickable(true);
        rootLayout = new RelativeLayout(context);
        addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectOrientationUI(SinkUtils.isPortrait());
        mediaPlayer = Session.getInstance().getAudioPlayer();
        toggleLoading();
    }

    /**
     * Rebuilds only when the flag changes or on the first call. It then refills cover and text
     * from the stored playInfo, because freshly built views start with defaults.
     */
    private void selectOrientationUI(boolean isLandscape) {
        SinkLog.i(logTag, "selectLandscapeOrPortraitUI:" + isLandscape);
        if (!orientationUnset && isLandscape == landscape) {
            SinkLog.i(logTag, "selectLandscapeOrPortraitUI ,repeat select");
            return;
        }
        SinkLog.i(logTag, "selectLandscapeOrPortraitUI isLandscape=" + isLandscape);
        landscape = isLandscape;
        rootLayout.removeAllViews();
        createViews();
        if (playInfo != null) {
            updatePlayInfo(playInfo);
        }
        orientationUnset = false;
    }

    /**
     * Same rebuild as selectOrientationUI but with no repeat check, so it runs on every call.
     */
    private void refreshUI() {
        SinkLog.i(logTag, "refrashUI ");
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        createViews();
        if (playInfo != null) {
            updatePlayInfo(playInfo);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        SinkLog.i(logTag, "hzztest onSizeChanged w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        SinkUtils.setScreenSize(w, h);
        refreshUI();
    }

    /**
     * Builds the content back to front: background, two stacked cover views, frame, subtitle,
     * title. Each call replaces the fields that held the older views, so callers must refill the
     * content afterwards. The frame's id and then the subtitle's id must be set before the ABOVE
     * rules that point at them are added.
     */
    private void createViews() {
        // background
        ImageView bg = new ImageView(context);
        rootLayout.addView(bg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView = bg;
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // UI style 2 paints a solid colour on this view instead of loading the background image,
        // leaving the ImageView empty.
        if (2 == Preference.getInstance().getUiStyle()) {
            this.setBackgroundColor(Color.parseColor("#0E223D"));
        } else {
            ImageLoader.with(context).load(Resource.getImage("music_bg")).into(bg);
        }
        // center album cover
        {
            LayoutParams params;
            int width;
            int height;
            // current album cover
            albumCurrent = new UrlImageView(context);
            albumCurrent.setId(SinkUtils.generateViewId());
            width = SinkUtils.scaleToScreenInt(354);
            height = SinkUtils.scaleToScreenInt(354);
            params = new LayoutParams(width, height);
            params.addRule(CENTER_IN_PARENT);
            rootLayout.addView(albumCurrent, params);
            // next album cover
            albumNext = new UrlImageView(context);
            albumNext.setId(SinkUtils.generateViewId());
            // Reusing the same params stacks albumNext exactly on albumCurrent; loadAlbum loads
            // each new cover into whichever of the two is hidden.
            rootLayout.addView(albumNext, params);
            albumNext.setVisibility(View.INVISIBLE);
            loadDefaultAlbum();
        }
        // album mask
        ImageView albumMask = new ImageView(context);
        {
            // A 538 square, larger than the 354 cover; it is added after the covers and centred,
            // so it sits over them and surrounds them.
            int widthHeight = SinkUtils.scaleToScreenInt(538);
            LayoutParams params;
            albumMask.setId(SinkUtils.generateViewId());
            params = new LayoutParams(widthHeight, widthHeight);
            params.addRule(CENTER_IN_PARENT);
            ImageLoader.with(context).load(Resource.getImage("music_album_bg")).into(albumMask);
            rootLayout.addView(albumMask, params);
        }
        // artist/subtitle
        {
            artistView = createTextView("", SinkUtils.scaleToScreenInt(34), Color.parseColor("#CDFFFFFF"), 12);
            artistView.setMaxLines(2);
            artistView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            artistView.setId(SinkUtils.generateViewId());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, albumMask.getId());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = SinkUtils.scaleToScreenInt(44);
            rootLayout.addView(artistView, params);
        }
        // title
        {
            titleView = createTextView(Resource.getString("media_default_title"), SinkUtils.scaleToScreenInt(48), Color.WHITE, 12);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without end. A marquee scrolls only while the view is
            // selected, which is why setSelected(true) follows.
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSelected(true);
            titleView.setFocusable(true);
            titleView.setFocusableInTouchMode(true);
            titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE, artistView.getId());
            params.bottomMargin = SinkUtils.scaleToScreenInt(14);
            rootLayout.addView(titleView, params);
        }
    }


    /**
     * The text size is read as raw pixels, so callers pass values they have already scaled.
     * Setting equal min and max ems fixes the width at that many ems.
     */
    private TextView createTextView(String text, float textSize, int textColor, int maxEmsAndMinEms) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(textColor);
        view.setMinEms(maxEmsAndMinEms);
        view.setMaxEms(maxEmsAndMinEms);
        return view;
    }

    public void setMusicStateListener(ControllerView listener) {
        musicStateListener = listener;
    }

    /**
     * Protocol 2 items go through updateFpMediaAssets, which reads the cover URI as a local file
     * path and whose what code can limit the update to cover or text. Every other protocol loads
     * the cover as a remote URL and updates both cover and text.
     */
    public void updatePlayInfo(OutParameters info) {
        if (info == null) {
            SinkLog.i(logTag, "updateMediaAssetsUI playInfo is null");
            return;
        }
        SinkLog.i(logTag, "updateMediaAssetsUI playInfo:" + info);
        if (info.protocol == 2) {
            updateFpMediaAssets(info);
        } else {
            loadAlbum(info.mediaAlbumArtURI, true);
            updateMediaText(info.mediaTitle, getSubtitle(info));
        }
    }

    private void updateFpMediaAssets(OutParameters info) {
        SinkLog.i(logTag, "updateLelinkFPMediaAssets");
        if (info.what == 303) {
            // 只更新专辑封面
            loadAlbum(info.mediaAlbumArtURI, false);
        } else if (info.what == 302) {
            // 只更新文字
            updateMediaText(info.mediaTitle, getSubtitle(info));
        } else {
            loadAlbum(info.mediaAlbumArtURI, false);
            updateMediaText(info.mediaTitle, getSubtitle(info));
        }
    }

    /**
     * For protocol 2 it prefers the artist and then the album, judged by isBlank. When both are
     * blank, or for any other protocol, it returns mediaArtist as is.
     */
    private String getSubtitle(OutParameters info) {
        if (info == null) {
            return null;
        }
        if (info.protocol == 2) {
            if (!isBlank(info.mediaArtist)) {
                return info.mediaArtist;
            }
            if (!isBlank(info.mediaAlbum)) {
                return info.mediaAlbum;
            }
        }
        return info.mediaArtist;
    }

    /**
     * Double-buffers the cover: the new image loads into the hidden view while the visible one
     * keeps showing, and MusicCoverCallback receives both views and the URL. The new URL is
     * compared with the visible view's URL. Example: albumCurrent is visible with A and albumNext
     * is hidden; A again returns early, while B loads into albumNext with albumCurrent as
     * previous. An empty URL puts the default cover into the visible view instead.
     */
    private void loadAlbum(String albumUrl, boolean isRemote) {
        if (albumCurrent == null || albumNext == null) {
            SinkLog.w(logTag, "loadAlbumView ignore");
            return;
        }
        String currentAlbumUrl = null;
        if (albumCurrent.getVisibility() == View.VISIBLE) {
            currentAlbumUrl = albumCurrent.getUrl();
        }
        String nextAlbumUrl = currentAlbumUrl;
        if (albumNext.getVisibility() == View.VISIBLE) {
            nextAlbumUrl = albumNext.getUrl();
        }
        if (TextUtils.equals(albumUrl, nextAlbumUrl)) {
            SinkLog.i(logTag, "loadAlbumView ignore, same album url");
            return;
        }
        UrlImageView destination = null;
        UrlImageView previous = null;
        if (albumCurrent.getVisibility() != View.VISIBLE) {
            destination = albumCurrent;
            previous = albumNext;
        } else if (albumNext.getVisibility() != View.VISIBLE) {
            destination = albumNext;
            previous = albumCurrent;
        }
        boolean validUrl = !TextUtils.isEmpty(albumUrl);
        if (validUrl) {
            ImageProxy imageLoader = ImageLoader.with(context);
            (isRemote ? imageLoader.load(albumUrl) : imageLoader.load(new File(albumUrl)))
                    .into(destination, new MusicCoverCallback(this, destination, previous, albumUrl));
        } else {
            SinkLog.i(logTag, "loadAlbumView invalid input, load default album");
            loadDefaultAlbum();
        }
    }

    /**
     * 展示默认专辑封面
     */
    final void loadDefaultAlbum() {
        if (context == null || albumCurrent == null) {
            SinkLog.w(logTag, "loadDefaultView ignore, " + context + "/" + albumCurrent);
            return;
        }
        UrlImageView destination = null;
        if (albumCurrent.getVisibility() == View.VISIBLE) {
            destination = albumCurrent;
        } else if (albumNext.getVisibility() == View.VISIBLE) {
            destination = albumNext;
        }
        ImageProxy imageLoader = ImageLoader.with(context);
        imageLoader.load(Resource.getImage("music_default_album")).into(destination);
    }

    /**
     * A title that differs from the one shown clears the subtitle first, so an old artist never
     * stays under a new title. A blank title falls back to the default title string. The subtitle
     * is written only if it is non-empty and not a single space. Example: Artist shows as — Artist
     * — with em dashes.
     */
    private void updateMediaText(String title, String subtitle) {
        if (titleView != null) {
            // 如果title改变，则清空subtitle显示
            CharSequence label = titleView.getText();
            if (!TextUtils.equals(title, label)) {
                SinkLog.i(logTag, "loadMediaAssets change title, reset artist");
                if (artistView != null) {
                    artistView.setText("");
                }
            }
            if (!isBlank(title)) {
                if (!TextUtils.equals(titleView.getText(), title)) {
                    titleView.setText(title);
                }
            } else {
                titleView.setText(Resource.getString("media_default_title"));
            }
        }
        if (artistView != null && !TextUtils.isEmpty(subtitle) && !subtitle.equals(" ")) {
            artistView.setText("\u2014 " + subtitle + " \u2014");
        }
    }

    /**
     * Counts null, whitespace-only text and the word null in any letter case as blank.
     */
    private boolean isBlank(String string) {
        return string == null || string.trim().length() == 0 || "null".equalsIgnoreCase(string);
    }

    /**
     * 设置播放/暂停状态时Loading框状态
     */
    private void toggleLoading() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isStarted()) {
                SinkLog.i(logTag, "toggleLoading loading dismiss");
                UiSession.getInstance().dismiss();
                rootLayout.setVisibility(View.VISIBLE);
            } else {
                SinkLog.i(logTag, "toggleLoading loading show");
                UiSession.getInstance().show(context);
                rootLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            SinkLog.i(logTag, "toggleLoading loading show 2");
            UiSession.getInstance().show(context);
            rootLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The same URL keeps progress and duration and only rebinds to the session player. A new URL
     * zeroes duration, position and seek target and hands the current player to the old player
     * view. It then drops the reference so bindMediaPlayer fetches the session player again.
     * preSeek(0) is ignored while a seek is in progress.
     */
    public void resetController(OutParameters info) {
        if (playInfo != null && info != null && TextUtils.equals(playInfo.url, info.url)) {
            SinkLog.i(logTag, "resetController ignore, same url");
            mediaPlayer = null;
            bindMediaPlayer();
            return;
        }
        SinkLog.i(logTag, "resetController " + playerView);
        setDuration(0);
        preSeek(0);
        if (playerView != null) {
            playerView.setMediaPlayer(mediaPlayer);
        }
        seekTarget = 0;
        mediaPlayer = null;
        bindMediaPlayer();
    }

    /**
     * info must not be null, because its key is read. The old player view is removed before the
     * new one is built from the stored playInfo, so only one player view covers the content.
     * Replacing the Handler drops any finish still pending from the previous item.
     */
    public void setPlayInfo(OutParameters info) {
        SinkLog.i(logTag, "setPlayInfo playInfo:  " + info);
        playInfo = info;
        updatePlayInfo(info);
        Session.getInstance().getStatusHelper().setPlayKey(info.getKey());
        if (playerView != null && playerView.getParent() != null) {
            try {
                removeView(playerView);
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }
        playerView = MediaPlayerFactory.createPlayer(context, playInfo);
        playerView.setMediaPlayer(mediaPlayer);
        setDuration(0);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (finishHandler != null) {
            finishHandler.removeMessages(finishMessageWhat);
            finishHandler = null;
        }
        finishHandler = new Handler(new MusicHandlerCallback(this));
    }

    /**
     * 双击音乐界面
     */
    private void togglePlayPause() {
        if (!isMediaReady()) {
            // The toast appears only when a prepared player is present but the item can't be
            // controlled; otherwise the tap is ignored silently.
            if (mediaPlayer != null && mediaPlayer.isPrepared()) {
                SinkToastUtil.showMessage(context, Resource.getString("audio_uncontrol"), 0);
            }
            return;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    /**
     * Pauses only a player that is playing, then reports state 4 so the listener and the player
     * view switch to paused.
     */
    public void pause() {
        SinkLog.i(logTag, "pause " + mediaPlayer);
        if (!isMediaReady()) {
            if (mediaPlayer != null && mediaPlayer.isPrepared()) {
                SinkToastUtil.showMessage(context, Resource.getString("audio_uncontrol"), 0);
            }
            return;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlaybackState(4);
        }
    }

    /**
     * Starts only a player that is not playing, then reports state 3 so the listener and the
     * player view switch to playing.
     */
    public void start() {
        SinkLog.i(logTag, "start " + mediaPlayer);
        if (!isMediaReady()) {
            if (mediaPlayer != null && mediaPlayer.isPrepared()) {
                SinkToastUtil.showMessage(context, Resource.getString("audio_uncontrol"), 0);
            }
            return;
        }

        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            updatePlaybackState(3);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindMediaPlayer();
    }

    /**
     * Does nothing when the device feature disables audio binding. Otherwise it fetches the
     * session player if none is held and registers this view with it.
     */
    private void bindMediaPlayer() {
        if (!DeviceFeature.isAudioBindingDisabled()) {
            if (mediaPlayer == null) {
                mediaPlayer = Session.getInstance().getAudioPlayer();
            }
            SinkLog.i(logTag, "onAttachedToWindow mMediaPlayer: " + mediaPlayer);
            if (mediaPlayer != null) {
                mediaPlayer.bindController(this);
            }
        }
    }

    public void setMediaPlayer(AbstractMusicPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Stores the position and moves the bar to it, unless a seek preview is active.
     */
    public void preSeek(int pos) {
        if (seeking2) {
            SinkLog.i(logTag, "setPosition ignore, isSeeking now");
            return;
        }
        this.position = pos;
        if (playerView != null) {
            playerView.setProgress(pos);
        }
    }

    /**
     * Shows the progress bar on the first change from no duration to a positive one. Example: 0
     * then 180000 shows the bar; a later 200000 only updates the field.
     */
    public void setDuration(int d) {
        if (playerView != null) {
            if (duration <= 0 && d > 0) {
                playerView.showProgress();
            }
        }
        duration = d;
    }

    /**
     * Runs toggleLoading again only while the content is hidden, so calls made after the player
     * has started do nothing.
     */
    public void showMusicView() {
        if (rootLayout.getVisibility() != View.VISIBLE) {
            SinkLog.i(logTag, "showMusicView");
            toggleLoading();
        }
    }


    /**
     * Only codes 3 and 4 act, and only while a player is held; any other code is ignored.
     */
    public void updatePlaybackState(int state) {
        SinkLog.i(logTag, "updateUI: " + state + " mMediaController: " + mediaPlayer);
        if (mediaPlayer != null) {
            switch (state) {
                case 3: // playing
                    if (musicStateListener != null) {
                        musicStateListener.onMusicPlaying();
                    }
                    showPlayerControls();
                    break;
                case 4: // paused
                    if (musicStateListener != null) {
                        musicStateListener.onMusicPaused();
                    }
                    hidePlayerControls();
                    break;
            }
        }
    }

    private void hidePlayerControls() {
        if (playerView != null) {
            playerView.showPauseState();
        }
    }


    private void showPlayerControls() {
        if (playerView != null) {
            playerView.showPlayState();
        }
    }


    /**
     * Refuses with a toast unless the item can be controlled and has a duration. Otherwise it
     * pauses playback and primes seekHelper, whose step onPreSeek reads.
     */
    @Override
    public void onSeekStart() {
        if (!isMediaReady() || duration <= 0) {
            SinkToastUtil.showMessage(context, Resource.getString("audio_uncontrol"), 1);
            return;
        }
        mediaPlayer.pause();
        hidePlayerControls();
        seekHelper.reset();
        seekHelper.setDuration(duration);
    }


    @Override
    public void onSeekChanged(float seekDelta, int index) {
        if (!isMediaReady() || duration <= 0) {
            return;
        }
        // Maps drag distance to time at one full duration per screen width, measured from the
        // stored position. Example: position 30000, duration 200000, width 1920 and delta 96 give
        // 30000 + 10000 = 40000. Index -1 clamps only below, at 1000, and index 1 clamps only
        // above, at duration - 1000. Any other index leaves the seek state unchanged.
        float tempValue = position + duration * seekDelta / SinkUtils.screenWidth;
        switch (index) {
            case -1:
                //快退，但是不能小于开始
                seekTarget = Math.max((int) tempValue, 1000);
                break;
            case 1:
                //快进 最大不超过最大时长duration
                seekTarget = Math.min((int) tempValue, duration - 1000);
                break;
            default:
                return;
        }
        seeking2 = true;
        if (playerView != null) {
            playerView.setProgress(seekTarget);
        }
    }

    @Override
    public void onPreSeek(int index) {
        if (playerView == null || !isMediaReady() || duration <= 0) {
            return;
        }
        int seekStep = seekHelper.getSeekStep();
        if (seekStep <= 0) {
            return;
        }
        // Steps from the bar's current progress, so repeated key presses add up. Example: progress
        // 50000, step 10000, duration 55000 and index 1 give min(60000, 54000) = 54000.
        int target = playerView.getProgress();
        switch (index) {
            case -1:
                seekTarget = Math.max(target - seekStep, 1000);
                break;
            case 1:
                seekTarget = Math.min(target + seekStep, duration - 1000);
                break;
            default:
                return;
        }
        seeking2 = true;
        playerView.setProgress(seekTarget);
    }

    @Override
    public void onSeekEnd() {
        if (isMediaReady() && duration > 0) {
            mediaPlayer.start();
            mediaPlayer.seekTo(seekTarget);
            showPlayerControls();
        }
        seeking2 = false;
    }

    @Override
    public void onDoubleTap() {
        if (!isMediaReady()) {
            return;
        }
        togglePlayPause();
    }

    /**
     * Requires a player, play info and castType 1.
     */
    private boolean isMediaReady() {
        return (mediaPlayer != null) && (playInfo != null) && (playInfo.castType == 1);
    }

    public boolean isSeeking() {
        return seeking2;
    }

    /**
     * Logs and does nothing when no Handler exists, either before the first setPlayInfo or after
     * release.
     */
    public void finishDelayed(int delay) {
        if (finishHandler != null) {
            SinkLog.i(logTag, "finishMusicUI delay: " + delay);
            finishHandler.sendEmptyMessageDelayed(finishMessageWhat, delay);
        } else {
            SinkLog.w(logTag, "finishMusicUI ignore, already release now");
        }
    }

    /**
     * This method and the ones after it, through refresh, each forward to a single method above.
     */
    public void setPlayState(int state) {
        updatePlaybackState(state);
    }

    public void updatePlayStatus(int state) {
        updatePlaybackState(state);
    }

    public void showPlaying() {
        showMusicView();
    }

    public void show() {
        showMusicView();
    }

    public void onTick() {
        showMusicView();
    }

    public void setPosition(int position) {
        preSeek(position);
    }

    public void hideDelayed(int delay) {
        finishDelayed(delay);
    }

    public void refresh(OutParameters info) {
        resetController(info);
    }

    /**
     * An outer media controller handles seeking, so this view's own seek gestures and keys stop.
     */
    public void disableInnerController() {
        disableSeek();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(logTag, "onConfigurationChanged  newConfig.orientation=" + newConfig.orientation + "getRequestedOrientation()=" + ((Activity) context).getRequestedOrientation());

    }

    public void onConfigChanged(boolean land, Configuration newConfig) {
    }

    /**
     * Reports false and the finishActivity flag to the player's updatePlayState, cancels any
     * pending finish and clears image loads on both cover views.
     */
    public void release(boolean finishActivity) {
        SinkLog.i(logTag, "release mMediaPlayer: " + mediaPlayer);
        if (mediaPlayer != null) {
            mediaPlayer.updatePlayState(false, finishActivity);
        }
        if (finishHandler != null) {
            finishHandler.removeMessages(finishMessageWhat);
            finishHandler = null;
        }
        releaseImageViews();
    }

    private void releaseImageViews() {
        ImageProxy imageLoader = ImageLoader.with(context);
        if (imageLoader != null) {
            if (albumCurrent != null) {
                imageLoader.clear(albumCurrent);
            }
            if (albumNext != null) {
                imageLoader.clear(albumNext);
            }
        }
    }


}
