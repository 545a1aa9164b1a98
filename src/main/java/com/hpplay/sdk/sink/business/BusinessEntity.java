/*
 * Runs the cast playback screen for one activity. It fills the window with a root FrameLayout,
 * keeps the screen awake, and reads play info from the activity intent, either from a "param"
 * bundle or from the plain extras. dispatch then either updates the current PlayController in
 * place for music or photo, or replaces it with a new one, and registers the UiSession singleton
 * under the play key in Session.protocolParams.uiSessionMap. UiSession's state moves to 2 while
 * playing, to 3 and then 4 while stopping, and straight to 4 when a play is refused. The hosting
 * activity forwards its lifecycle here, and onStop tears everything down and finishes the
 * activity.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.view.LoadingDialogWrapper;
import com.hpplay.sdk.sink.business.view.VipSkipAdView;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.custom.mi.CoverDialog;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

import java.io.File;

public class BusinessEntity {
    private static final String TAG = "BusinessEntity";

    public static final int TYPE_BUSINESS = 0;

    private Activity activity;
    /**
     * Guards finish() so the player release and activity.finish() run at most once per instance.
     */
    private boolean finished = false;
    private FrameLayout rootLayout;
    private PlayController playController;
    private HarassController harassView;

    private PowerManager.WakeLock brightWakeLock = null;
    private PowerManager.WakeLock screenWakeLock = null;
    /**
     * Shared singleton whose state and back-reference to this entity are set by dispatch and
     * cleared by stopBusiness.
     */
    private UiSession playbackManager = UiSession.getInstance();
    /**
     * Captured from Session.protocolParams in onCreate; dispatch and stopBusiness rely on it being
     * set before they run.
     */
    private BridgeContext playInfoHolder = null;
    /**
     * Makes stopBusiness one-shot; dispatch resets it to false so a later play can be stopped
     * again.
     */
    private boolean stopped = false;

    /**
     * Play info from the latest dispatch, read later by finish(key), the stop broadcasts and
     * getLastPlayInfo.
     */
    private OutParameters lastPlayInfo;


    private LoadingDialogWrapper dialogWrapper;
    private VipSkipAdView jumpAdView;
    private CoverDialog miCover;

    public BusinessEntity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Combines the immersive-sticky flags so the status and navigation bars stay hidden and come
     * back only briefly after a swipe; any failure is logged and ignored.
     */
    private void hideNavigationBar() {
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            try {
                SinkLog.i(TAG, "setScreenArrts HIDE_NAVIGATION");
                View v = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                v.setSystemUiVisibility(uiOptions);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Order matters: rootLayout must exist before keepScreenOn and dispatch use it, and
     * playInfoHolder must be set before dispatch writes into its uiSessionMap.
     */
    public void onCreate(Bundle savedInstanceState) {
        SinkLog.i(TAG, "onCreate performance " + activity);
        rootLayout = new FrameLayout(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lp);
        activity.setContentView(rootLayout);
        if (DeviceFeature.isPuppyProduct()) {
            hideNavigationBar();
        }

        Session semgSession = Session.getInstance();
        // Falls back to the context-taking factory when the singleton has not been created yet.
        if (semgSession == null) {
            semgSession = Session.getInstance(activity.getApplicationContext());
        }
        playInfoHolder = semgSession.protocolParams;
        keepScreenOn();

        // Any exception while parsing or dispatching dismisses the cover and destroys the
        // UiSession, so a half-built screen is not left running.
        try {
            OutParameters out = parsePlayInfo();
            sendMediaStatusBroadcast(out, "com.keylab.speech.MEDIA_PUSH");
            dispatch(out);
        } catch (Exception e) {
            SinkLog.e(TAG, "onCreate dispatch failed ", e);
            UiSession.getInstance().dismissMiCover(activity);
            UiSession.getInstance().destroy();
        }
    }

    public void onNewIntent(Intent intent) {
        SinkLog.i(TAG, "onNewIntent performance " + activity);
        try {
            // The intent is replaced first because parsePlayInfo reads its extras from
            // activity.getIntent().
            activity.setIntent(intent);
            dispatch(parsePlayInfo());
        } catch (Exception e) {
            SinkLog.e(TAG, "onNewIntent dispatch failed", e);
            UiSession.getInstance().dismissMiCover(activity);
            UiSession.getInstance().destroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged " + playController);
        if (playController != null) {
            playController.onConfigurationChanged(newConfig);
        }
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (playController != null)
            playController.onOrientationChanged(isInPictureInPictureMode, newConfig);
    }

    /**
     * Stores the given play info as the "param" bundle on the current intent and parses it back,
     * so the result goes through the same toBundle/toOutParameters path as an intent launch.
     */
    public void playHole(OutParameters out) {
        SinkLog.i(TAG, "playHole " + out);
        try {
            activity.getIntent().putExtra("param", out.toBundle());
            dispatch(parsePlayInfo());
        } catch (Exception e) {
            SinkLog.e(TAG, "playHole dispatch failed ", e);
            UiSession.getInstance().dismissMiCover(activity);
            UiSession.getInstance().destroy();
        }
    }

    /**
     * Validates the play, registers UiSession for its key and builds or updates the player. Two
     * checks can refuse the play: both destroy UiSession, set state 4 and return before anything
     * is added to the layout.
     */
    private void dispatch(OutParameters out) {
        SinkLog.i(TAG, "dispatch");
        playbackManager.setBusinessEntity(this);
        playbackManager.setState(2);
        stopped = false;

        Intent intent = activity.getIntent();
        // A missing "type" extra means TYPE_BUSINESS (0); any other value still registers the
        // session below but builds no player.
        int type = intent.getIntExtra("type", TYPE_BUSINESS);
        SinkLog.i(TAG, "dispatch type: " + type);

        lastPlayInfo = out;
        // Refuses mirror-type casts while the helper reports the device limit is not satisfied;
        // onDestroy resets that flag to true.
        if (lastPlayInfo != null && SinkUtils.isMirrorCastType(lastPlayInfo.castType, lastPlayInfo.protocol) && !Session.getInstance().getBusinessHelper().underDeviceLimit) {
            SinkLog.w(TAG, "dispatch,over device limit");
            UiSession.getInstance().destroy();
            UiSession.getInstance().setState(4);
            return;
        }
        BridgeContext protoSession = Session.getInstance().protocolParams;
        // When the known cast sessions are non-empty and the play key is non-empty but absent, the
        // sender has already stopped this play. An empty session map or an empty key skips the
        // check.
        if (protoSession != null && protoSession.castSessions != null && protoSession.castSessions.size() > 0 && !TextUtils.isEmpty(out.getKey()) && !protoSession.castSessions.containsKey(out.getKey())) {
            SinkLog.w(TAG, "dispatch,playInfo has stopped");
            UiSession.getInstance().destroy();
            UiSession.getInstance().setState(4);
            return;
        }
        // Clearing before the put leaves exactly one entry, mapping the current key to this
        // UiSession.
        playInfoHolder.uiSessionMap.clear();
        playInfoHolder.uiSessionMap.put(lastPlayInfo.getKey(), playbackManager);
        TimeOutCheckUtil.getInstance().cancelCheck(TimeOutCheckUtil.CHECK_PLAY);
        switch (type) {
            case TYPE_BUSINESS:
                CreateUtils.insertSession(lastPlayInfo);
                // With a controller still attached, a music play (mimeType 101) that has a music
                // controller, or a photo play (103) that has a photo view, is updated in place and
                // breaks out early. Any other case stops, releases and detaches the old controller
                // before a new one is built.
                if (playController != null && playController.getParent() != null) {
                    if (playController.getMusicController() != null && lastPlayInfo.mimeType == 101) {
                        playController.releaseMusic();
                        playController.getMusicController().setPlayInfo(lastPlayInfo);
                        playController.getMusicController().refresh(lastPlayInfo);
                        playController.updatePlayInfo(lastPlayInfo);
                        break;
                    } else if (playController.getPhotoView() != null && lastPlayInfo.mimeType == 103) {
                        playController.releasePhoto();
                        UiSession.getInstance().show(activity);
                        playController.getPhotoView().setPlayInfo(lastPlayInfo);
                        playController.updatePlayInfo(lastPlayInfo);
                        break;
                    } else {
                        playController.stopPlayer();
                        playController.release();
                        playController.removeSwitchMessage();
                        rootLayout.removeView(playController);
                    }
                }
                // castType 1 together with mimeType 102 shows the cover before the new player is
                // created.
                if (lastPlayInfo.castType == 1 && lastPlayInfo.mimeType == 102) {
                    UiSession.getInstance().showMiCover(activity);
                }

                String cover = Preference.getInstance().getCoverPath();
                // The cover is used only when the path is non-empty, the file exists and covers
                // are not disabled. In that case the dialog is animated and the controller
                // schedules a heartbeat instead of calling init.
                boolean toUseCover = !TextUtils.isEmpty(cover) && new File(cover).exists() && !Preference.getInstance().isCoverDisabled();
                showDialog(out, toUseCover);
                playController = new PlayController(activity, this, lastPlayInfo);
                if (toUseCover) {
                    playController.scheduleHeartbeat();
                } else {
                    playController.init();
                }
                playController.setBackgroundColor(Color.BLACK);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index 0 places the player beneath any views already in rootLayout, so overlays
                // added earlier stay on top of the video.
                rootLayout.addView(playController, 0, lp);
                if (Session.getInstance().getPlayerActiveControl() != null) {
                    Session.getInstance().getPlayerActiveControl().setPlayInfo(lastPlayInfo);
                }

                // The back view goes on last so it sits above the player; addBackView skips a view
                // that is already attached.
                addBackView(UiSession.getInstance().getBackView());
                break;
            default:
                SinkLog.i(TAG, "dispatch nothing");
                break;
        }
    }

    /**
     * Reads the "param" bundle when present and otherwise converts the whole intent. It returns
     * null when the activity is gone, which happens after onDestroy.
     */
    private OutParameters parsePlayInfo() {
        if (activity == null) {
            SinkLog.w(TAG, "parsePlayInfo failed, invalid mActivity");
            return null;
        }

        Bundle bundle = activity.getIntent().getBundleExtra("param");
        OutParameters out = null;
        if (bundle == null) {
            SinkLog.i(TAG, "hisense case");
            out = OutParameters.toOutParameters(activity.getIntent());
            SinkLog.i(TAG, "parsePlayInfo out:" + System.identityHashCode(out) + " Intent:" + activity.getIntent().getExtras());
        } else {
            out = OutParameters.toOutParameters(bundle);
            SinkLog.i(TAG, "parsePlayInfo out:" + System.identityHashCode(out) + " bundle:" + bundle);
        }
        return out;
    }

    public void keepProtocol(boolean isKeep) {
        SinkLog.i(TAG, "keepProtocol: " + isKeep);
        if (playController != null) {
            playController.keepProtocol();
        }
    }

    public void finishByHttpServer() {
        SinkLog.i(TAG, "finishByHttpServer");
        if (playController != null) {
            playController.finishByHttpServer();
        }
    }

    /**
     * Stops and releases the player and harass view before finishing the activity; repeated calls
     * only log.
     */
    public void finish() {
        SinkLog.i(TAG, "finish " + finished);
        if (!finished) {
            finished = true;
            if (playController != null) {
                playController.stopPlayer();
                playController.release();
            }
            if (harassView != null) harassView.release();

            activity.finish();
        }
    }

    /**
     * Finishes only when the key matches the latest play, so a stop meant for an earlier play is
     * ignored. It leaves finished unset, and the resulting onStop then runs the guarded finish().
     */
    public void finish(String key) {
        if (lastPlayInfo != null && TextUtils.equals(lastPlayInfo.getKey(), key)) {
            activity.finish();
        }
    }

    protected void onStart() {
        SinkLog.i(TAG, "onStart performance " + activity);
    }

    protected void onResume() {
        SinkLog.i(TAG, "onResume performance " + activity);
        if (playController != null) {
            playController.onResume();
        }
        Session.getInstance().getMonitor().onPageResume();
    }

    protected void onPause() {
        SinkLog.i(TAG, "onPause performance " + activity);
        if (playController != null) {
            playController.onPause();
        }
        if (harassView != null) harassView.pause();

    }

    /**
     * The teardown order is: state 3, unregister, pause the harass view, clear the layout, release
     * wake locks, stop and destroy the controller, detach from UiSession, then state 4. A second
     * call is ignored until the next dispatch resets stopped.
     */
    private void stopBusiness() {
        if (stopped) {
            SinkLog.w(TAG, "stopBusiness ignore, already stopped");
        } else {
            SinkLog.i(TAG, "stopBusiness");
            stopped = true;
            playbackManager.setState(3);
            playInfoHolder.uiSessionMap.clear();
            if (harassView != null)
                harassView.pause();

            rootLayout.removeAllViews();

            releaseWakeLocks();
            if (playController != null)
                playController.onStop();

            if (playController != null)
                playController.onDestroy();
            playbackManager.setBusinessEntity(null);
            playbackManager.setState(4);
        }
    }

    protected void onStop() {
        SinkLog.i(TAG, "onStop performance  " + activity);
        // Both broadcasts read lastPlayInfo before stopBusiness runs; finish() then follows, so
        // stopping the activity always ends it.
        sendMediaStatusBroadcast(lastPlayInfo, "com.keylab.speech.MEDIA_PULL");
        sendMediaPushStatusBroadcast(lastPlayInfo, "com.zalmevik.media_push.status");
        stopBusiness();
        finish();
        Session.getInstance().getMonitor().onPageStop();
    }

    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy performance " + activity);
        // Resetting the device-limit flag lets the next mirror cast pass the check in dispatch.
        // Clearing activity makes parsePlayInfo return null afterwards.
        Session.getInstance().getBusinessHelper().underDeviceLimit = true;
        activity = null;
    }

    /**
     * When the key event mode is 0 nothing is consumed. Otherwise a shown harass view gets the key
     * ahead of the player, and the return value tells the activity whether to skip its default
     * handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bForward = false;
        if (Preference.getInstance().getKeyEventMode() != 0) {
            if (harassView != null && harassView.isShown()) {
                bForward = harassView.handleKeyEvent(event);
            } else if (playController != null && playController.isShown()) {
                bForward = playController.handleKeyEvent(event);
            }
        }

        return bForward;
    }

    /**
     * Replaces any attached harass view with a new full-screen one. It is added without an index,
     * so it lies above the player and the back view.
     */
    public void popHarassView(int iconId, int showType, String harassImageUrl, int playType) {
        if (harassView != null && harassView.getParent() != null) {
            rootLayout.removeView(harassView);
        }
        harassView = new HarassController(activity, iconId);
        harassView.setSource(harassImageUrl, playType);
        harassView.setDisabled(true);
        harassView.setShowType(showType);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(harassView, lp);
    }

    public boolean isHarassViewShowing() {
        // "Showing" here means attached to a parent, not visible; isShown is what dispatchKeyEvent
        // checks.
        return harassView != null && harassView.getParent() != null;
    }

    public void makeFocus() {
        if (playController != null) playController.makeFocus();
    }

    /**
     * The two channels checked get a bright-screen wake lock and every other build gets a full
     * wake lock. Both locks wake the device on acquire and keep the screen on briefly after
     * release. A failure on the lock or the view flag is logged and does not stop the window
     * flags, which also show the screen over the lock screen and dismiss the keyguard.
     */
    private void keepScreenOn() {
        PowerManager pm;
        try {
            pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if ("pptv".equals(BuildConfig.sAPKChannel) || "pptvbox".equals(BuildConfig.sAPKChannel)) {
                brightWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                        "bright");
                brightWakeLock.acquire();
            } else {
                screenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "DPA_HIVEVIEW");
                screenWakeLock.acquire();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        try {
            rootLayout.setKeepScreenOn(true);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Each lock is nulled after release, so a second call releases nothing. The window flags added
     * in keepScreenOn are not cleared here.
     */
    private void releaseWakeLocks() {
        if (brightWakeLock != null) {
            brightWakeLock.release();
            brightWakeLock = null;
        }

        if (screenWakeLock != null) {
            screenWakeLock.release();
            screenWakeLock = null;
        }

        if (rootLayout != null) {
            try {
                rootLayout.setKeepScreenOn(false);
            } catch (Exception exception) {
                SinkLog.w(TAG, exception);
            }
        }
    }

    public void updateUI(int state) {
        if (playController != null)
            playController.onCastStateChanged(state);
    }

    public void updateDisplayMode(int mode) {
        SinkLog.i(TAG, "updateDisplayMode " + playController);
        if (playController != null)
            playController.updateDisplayMode(mode);
    }

    public void updateShowProgress(int progress) {
        SinkLog.i(TAG, "updateShowProgress " + playController);
        if (playController != null)
            playController.updateShowProgress(progress);
    }

    public void updatePosition(String hash, int position) {
        if (playController != null)
            playController.updatePosition(hash, position);
    }

    public OutParameters getLastPlayInfo() {
        return lastPlayInfo;
    }

    public PlayController getPlayController() {
        return playController;
    }

    public PhotoView getPhotoView() {
        return playController != null ? playController.getPhotoView() : null;
    }


    public void addBackView(View view) {
        if (view == null) return;
        // Android throws when a view that already has a parent is added to another group, so an
        // attached view is skipped.
        if (view.getParent() == null) {
            try {
                SinkLog.i(TAG, "addBackView");
                rootLayout.addView(view);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else {
            SinkLog.i(TAG, "addBackView ignore");
        }
    }

    public void removeBackView(View view) {
        if (view == null) return;
        try {
            SinkLog.i(TAG, "removeBackView");
            rootLayout.removeView(view);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void show(Context context) {
        show(context, null, null);
    }

    public void show(Context context, String title, String subtitle) {
        show(context, title, subtitle, null);
    }

    /**
     * Does nothing until showDialog has created the wrapper in dispatch; title, subtitle and
     * content may be null.
     */
    public void show(Context context, String title, String subtitle, String content) {
        if (dialogWrapper == null) {
            SinkLog.i(TAG, "show dialog ignore, invalid dialog wrapper");
        } else {
            dialogWrapper.show(activity, title, subtitle, content);
        }
    }

    public View getLoadingView() {
        return dialogWrapper == null ? null : dialogWrapper.getView();
    }

    public void dismiss() {
        try {
            if (dialogWrapper == null) {
                SinkLog.w(TAG, "dismiss ignore, invalid dialog");
            } else {
                SinkLog.i(TAG, "dismiss dialog");
                dialogWrapper.dismiss();
            }
        } catch (Exception e) {
            // If dismissing fails, the wrapper is released and nulled, so later show calls are
            // ignored until the next dispatch builds a new one.
            SinkLog.w(TAG, "dismiss dialog", e);
            releaseDialog();
        }
    }

    /**
     * Releasing the old wrapper first keeps a single loading view in rootLayout; the new one is
     * attached to rootLayout through its constructor.
     */
    private void showDialog(OutParameters out, boolean addAnimation) {
        if (dialogWrapper != null) {
            releaseDialog();
        }

        SinkLog.i(TAG, "add dialog view");
        dialogWrapper = new LoadingDialogWrapper(rootLayout);
        dialogWrapper.showWithParams(activity, out, addAnimation);
    }

    private void releaseDialog() {
        SinkLog.i(TAG, "release dialog wrapper " + dialogWrapper);
        if (dialogWrapper != null) {
            dialogWrapper.release();
            dialogWrapper = null;
        }
    }

    public void showJumpADTip() {
        if (rootLayout != null) {
            // The skip-ad view is created once and reused on each later call.
            if (jumpAdView == null) {
                jumpAdView = new VipSkipAdView(activity);
            }
            jumpAdView.showInLayout(rootLayout);
        }
    }

    public void showMiCover(Context context) {
        // Only player type 2 uses the cover; a second cover is not created while one is still
        // showing.
        if (BasePlayer.sPlayerType == 2) {
            if (activity == null) {
                SinkLog.w(TAG, "showMiCover ignore, invalid input");
            } else if (miCover != null && miCover.isShowing()) {
                SinkLog.i(TAG, "showMiCover ignore, cover is showing now");
            } else {
                SinkLog.i(TAG, "showMiCover");
                miCover = new CoverDialog(activity);
                miCover.show();
            }
        }
    }

    public void dismissMiCover(Context context) {
        if (BasePlayer.sPlayerType == 2) {
            SinkLog.i(TAG, "dismissMiCover");
            // Any exception from dismissing is logged and swallowed.
            try {
                miCover.dismiss();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public View getRootView() {
        return rootLayout;
    }

    public TextView getTitleView() {
        return dialogWrapper == null ? null : dialogWrapper.getTitleView();
    }

    public TextView getContentView() {
        // Despite the method name, this returns the dialog's subtitle view.
        return dialogWrapper == null ? null : dialogWrapper.getSubTitleView();
    }

    /**
     * Maps mimeType to a label: 101 gives "music", 103 gives "picture", and anything else, for
     * example 102, gives "video".
     */
    private String getMediaTypeName(int type) {
        String mediaType;
        switch (type) {
            case 101:
                mediaType = "music";
                break;
            case 103:
                mediaType = "picture";
                break;
            default:
                mediaType = "video";
                break;
        }
        return mediaType;
    }

    private void sendMediaStatusBroadcast(OutParameters out, String action) {
        // Sent only when the device feature flag is on and play info exists. It is restricted to
        // this app's own package through setPackage and is dispatched from onCreate and onStop
        // with different actions.
        if (!DeviceFeature.hisenseEnabled || out == null) return;
        String pkgName = activity.getPackageName();
        String mediaType = getMediaTypeName(out.mimeType);

        SinkLog.i(TAG, "sendMediaStatusChangedBroadcast mediaType:" + mediaType + " action:" + action);
        Intent intent = new Intent(action);
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("mediaAlbumArtURI", out.mediaAlbumArtURI);
        intent.putExtra("mediaAlbum", out.mediaAlbum);
        intent.putExtra("mediaTitle", out.mediaTitle);
        intent.putExtra("mediaArtist", out.mediaArtist);
        intent.setPackage(pkgName);
        ComponentTrigger.sendBroadcastSafe(activity, intent);
    }

    private void sendMediaPushStatusBroadcast(OutParameters out, String action) {
        // Sent as an ordered broadcast with state 0 and FLAG_ACTIVITY_NEW_TASK. Unlike
        // sendMediaStatusBroadcast, it sets no target package and no media details.
        if (!DeviceFeature.hisenseEnabled || out == null) return;
        String pkgName = activity.getPackageName();
        String mediaType = getMediaTypeName(out.mimeType);

        SinkLog.i(TAG, "sendMediaPushStatusBroadcast mediaType:" + mediaType + " action:" + action);
        Intent intent = new Intent(action);
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("state", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.sendOrderedBroadcastSafe(activity, intent);
    }
}
