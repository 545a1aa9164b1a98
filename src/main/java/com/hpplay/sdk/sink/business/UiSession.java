/*
 * Process-wide singleton that fronts the current BusinessEntity and tracks a cast state. Most
 * calls forward to the entity, and they do nothing or return null or -1 when no entity is set. The
 * destroy paths move the state to STOPPING and, depending on the mode, keep the protocol or finish
 * by the HTTP server. They then finish the entity and drop it, so later forwards do nothing until
 * setBusinessEntity is called again. The class also keeps a back view and a shown flag, and drives
 * picture-in-picture from the player's video size.
 */
package com.hpplay.sdk.sink.business;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.os.Build;
import android.util.Rational;
import android.view.View;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

public class UiSession {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_STOPPING = 3;
    public static final int STATE_DESTROYED = 4;

    public static final int MODE_DEFAULT = 1;
    public static final int MODE_KEEP_PROTOCOL = 2;
    public static final int MODE_FINISH_BY_HTTP_SERVER = 3;

    private static final String LOG_TAG = "UILife";
    /**
     * Created lazily by getInstance and never reset.
     */
    private static UiSession instance;

    private BusinessEntity businessEntity;
    /**
     * Only play and setState change it here. Neither destroy path moves it past STOPPING.
     */
    private int state = STATE_IDLE;
    private View backView;
    /**
     * Tracks show and dismiss calls made through this class, not the entity's real visibility.
     */
    private boolean shown = false;

    private UiSession() {
        SinkLog.i(LOG_TAG, "UISession");
    }

    /**
     * The synchronized static method and the inner block both lock the class, so only one instance
     * is ever created.
     */
    public static synchronized UiSession getInstance() {
        synchronized (UiSession.class) {
            if (instance == null) {
                instance = new UiSession();
            }
        }
        return instance;
    }

    public void play(OutParameters parameters) {
        SinkLog.i(LOG_TAG, "play: " + this);
        // The state becomes PLAYING even without an entity, so a destroy after an entity is
        // attached passes the state guard.
        state = STATE_PLAYING;
        if (businessEntity != null) {
            businessEntity.playHole(parameters);
        }
    }

    public Activity getActivity() {
        if (businessEntity != null) {
            return businessEntity.getActivity();
        }
        return null;
    }

    public View getRootView() {
        return businessEntity != null ? businessEntity.getRootView() : null;
    }

    public int getPlayPosition() {
        // Returns -1 when there is no entity or no play controller; otherwise it returns the
        // controller's player status.
        return businessEntity != null && businessEntity.getPlayController() != null ? businessEntity.getPlayController().getPlayerStatus() : -1;
    }

    public void destroy() {
        SinkLog.i(LOG_TAG, "destroy: " + this);
        destroyWithMode(MODE_KEEP_PROTOCOL);
    }

    /**
     * Ignored when there is no entity, or when the state is IDLE or DESTROYED. For example,
     * PLAYING with MODE_DEFAULT finishes the entity with neither keepProtocol nor
     * finishByHttpServer. Both of those forward to the entity, so they must run before it is
     * nulled.
     */
    public void destroyWithMode(int mode) {
        if (businessEntity == null) {
            SinkLog.i(LOG_TAG, "destroy ignore ");
        } else if (state == STATE_IDLE || state == STATE_DESTROYED) {
            SinkLog.i(LOG_TAG, "destroy ignore, state: " + getState());
        } else {
            SinkLog.i(LOG_TAG, "destroy: " + this);
            setState(STATE_STOPPING);
            if (MODE_KEEP_PROTOCOL == mode) {
                keepProtocol();
            } else if (MODE_FINISH_BY_HTTP_SERVER == mode) {
                finishByHttpServer();
            }
            businessEntity.finish();
            // Dropping the entity makes repeated destroy calls log and return.
            businessEntity = null;
        }
    }

    /**
     * Same guards as destroyWithMode, but it always keeps the protocol and passes the key to
     * finish.
     */
    public void destroyWithKey(String key) {
        if (businessEntity == null) {
            SinkLog.i(LOG_TAG, "destroy ignore");
        } else if (state == STATE_IDLE || state == STATE_DESTROYED) {
            SinkLog.i(LOG_TAG, "destroy ignore, state: " + getState());
        } else {
            SinkLog.i(LOG_TAG, "destroy key: " + key);
            setState(STATE_STOPPING);
            keepProtocol();
            businessEntity.finish(key);
            businessEntity = null;
        }
    }

    /**
     * Does not reattach a stored back view. setBackView only forwards to the entity that exists
     * when it is called.
     */
    public void setBusinessEntity(BusinessEntity businessEntity) {
        SinkLog.i(LOG_TAG, "setUIEntry: " + this);
        this.businessEntity = businessEntity;
    }

    public BusinessEntity getBusinessEntity() {
        return businessEntity;
    }

    /**
     * Logs on every read, including the reads in the destroy guards.
     */
    public int getState() {
        SinkLog.i(LOG_TAG, "getState mState: " + FormatUtils.formatCastState(state) + " :" + this);
        return state;
    }

    public void setState(int state) {
        SinkLog.i(LOG_TAG, "setState from " + FormatUtils.formatCastState(this.state) + " to " + FormatUtils.formatCastState(state) + " :" + this);
        this.state = state;
    }

    public PlayController getPlayController() {
        return businessEntity == null ? null : businessEntity.getPlayController();
    }

    /**
     * Null unless both an entity and its play controller exist.
     */
    public OutParameters getOutParameters() {
        OutParameters parameters = null;
        if (businessEntity != null) {
            PlayController controller = businessEntity.getPlayController();
            if (controller != null) {
                parameters = controller.getPlayInfo();
            }
        }
        return parameters;
    }

    public PlayerView getPlayerView() {
        if (businessEntity != null && businessEntity.getPlayController() != null)
            return businessEntity.getPlayController().getPlayerView();

        return null;
    }

    public void updateUI(int what) {
        SinkLog.i(LOG_TAG, "updateUI: " + what);
        if (businessEntity != null) {
            businessEntity.updateUI(what);
        }
    }

    public void updateDisplayMode(int mode) {
        SinkLog.i(LOG_TAG, "updateDisplayMode " + businessEntity);
        if (businessEntity != null) {
            businessEntity.updateDisplayMode(mode);
        }
    }

    public void updateShowProgress(int mode) {
        SinkLog.i(LOG_TAG, "updateShowProgress " + businessEntity);
        if (businessEntity != null) {
            businessEntity.updateShowProgress(mode);
        }
    }

    /**
     * Both image callbacks log a warning and skip when the entity or its photo view is missing.
     */
    public void showSurfaceImageSuccess(String where) {
        if (businessEntity == null) {
            SinkLog.w(LOG_TAG, "showSurfaceImageSuccess ignore, invalid business");
        } else {
            PhotoView photoView = businessEntity.getPhotoView();
            if (photoView == null) {
                SinkLog.w(LOG_TAG, "showSurfaceImageSuccess ignore, invalid photoView");
            } else {
                photoView.showImageSuccess(where);
            }
        }
    }

    public void showSurfaceImageFailed(String where) {
        if (businessEntity == null) {
            SinkLog.w(LOG_TAG, "showSurfaceImageFailed ignore, invalid business");
        } else {
            PhotoView photoView = businessEntity.getPhotoView();
            if (photoView == null) {
                SinkLog.w(LOG_TAG, "showSurfaceImageFailed ignore, invalid photoView");
            } else {
                photoView.showImageFailed(where);
            }
        }
    }

    public void keepProtocol() {
        SinkLog.i(LOG_TAG, "keepProtocol");
        if (businessEntity != null) {
            businessEntity.keepProtocol(true);
        }
    }

    public void finishByHttpServer() {
        SinkLog.i(LOG_TAG, "finishByHttpServer");
        if (businessEntity != null) {
            businessEntity.finishByHttpServer();
        }
    }

    public void updatePosition(String key, int position) {
        if (businessEntity != null) {
            businessEntity.updatePosition(key, position);
        }
    }

    /**
     * Returns 0 when the view is stored, and -1 for null or a view that already has a parent. A
     * stored view is added to the entity only if one is set at this moment.
     */
    public int setBackView(View backView) {
        int code = -1;
        if (backView != null) {
            if (backView.getParent() != null) {
                SinkLog.i(LOG_TAG, "setBackView ignore, view has parent");
            } else {
                this.backView = backView;
                if (businessEntity != null) {
                    businessEntity.addBackView(backView);
                }
                code = 0;
            }
        }
        return code;
    }

    public View getBackView() {
        return backView;
    }

    /**
     * Needs API 26, an activity, a player view and a positive video size. The aspect ratio is
     * width over height, so a 1920x1080 video gives Rational(1920, 1080). If the activity is
     * already in picture-in-picture, only its params are updated.
     */
    @TargetApi(value = 26)
    public void enterPictureInPicture() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (getActivity() != null) {
                PlayerView playerView = getPlayerView();
                if (playerView != null) {
                    int w = playerView.getVideoWidth();
                    int h = playerView.getVideoHeight();
                    if (w > 0 && h > 0) {
                        PictureInPictureParams.Builder pipBuilder;
                        pipBuilder = new PictureInPictureParams.Builder();
                        pipBuilder.setAspectRatio(new Rational(w, h));
                        if (getActivity().isInPictureInPictureMode()) {
                            getActivity().setPictureInPictureParams(pipBuilder.build());
                        } else {
                            getActivity().enterPictureInPictureMode(pipBuilder.build());
                        }
                    }
                }
            }
        }
    }

    public void checkPictureInPicture() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (getActivity() != null) {
            }
        }
    }

    public void show(Context context) {
        show(context, null, null);
    }

    public void show(Context context, String content, String tip) {
        show(context, content, tip, null);
    }

    /**
     * shown is set only when an entity takes the call; without one the flag is left unchanged.
     */
    public void show(Context context, String router, String content, String tip) {
        if (businessEntity != null) {
            businessEntity.show(context, router, content, tip);
            shown = true;
        } else {
            SinkLog.w(LOG_TAG, "show ignore, invalid BusinessEntity");
        }
    }

    /**
     * shown is cleared before forwarding, so isShowing already reads false during the entity's
     * dismiss.
     */
    public void dismiss() {
        if (businessEntity != null) {
            shown = false;
            businessEntity.dismiss();
        } else {
            SinkLog.w(LOG_TAG, "dismiss ignore, invalid BusinessEntity");
        }
    }

    public boolean isShowing() {
        return shown;
    }

    public View getLoadingView() {
        return businessEntity == null ? null : businessEntity.getLoadingView();
    }

    public TextView getTitleView() {
        return businessEntity == null ? null : businessEntity.getTitleView();
    }

    public TextView getContentView() {
        return businessEntity == null ? null : businessEntity.getContentView();
    }

    /**
     * Top and bottom views are the play controller's logo and menu views, or null without a
     * controller.
     */
    public View getTopView() {
        PlayController controller = getPlayController();
        return controller == null ? null : controller.getLogoView();
    }

    public View getBottomView() {
        PlayController controller = getPlayController();
        return controller == null ? null : controller.getMenuView();
    }

    /**
     * Showing and dismissing the cover are skipped silently when there is no entity.
     */
    public void showMiCover(Context context) {
        if (businessEntity != null) {
            businessEntity.showMiCover(context);
        }
    }

    public void dismissMiCover(Context context) {
        if (businessEntity != null) {
            businessEntity.dismissMiCover(context);
        }
    }
}
