/*
 * Drives the screen-mirroring overlay. It shows and hides the shared loading view, briefly shows
 * the back button after creation and after each touch-down, and relays touches to the source
 * device. A GestureDetector sees each touch first; while pendingTouchSend is set, onTouchEvent
 * sends each event through the session's touch sender with coordinates scaled by ratios that
 * onVideoSizeChanged computes. Pause, seek and buffering calls do nothing here.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.common2.utils.ScreenUtil;
import com.hpplay.sdk.sink.business.PositionListener;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.event.TouchEvent;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

/**
 * Overlay for screen mirroring. It shows a loading view and the back button, and relays touch
 * gestures to the source device with coordinates scaled by the video-to-screen ratio.
 */
public class MirrorControllerView extends BasePlayer implements PositionListener {
    private static final int MSG_HIDE = 1;
    private static final int HIDE_DELAY_MS = 3000;
    private static final String TAG = "MirrorControllerView";
    /**
     * While true, each touch event is sent to the source; this class itself only clears it, at
     * ACTION_UP.
     */
    public boolean pendingTouchSend = false;
    private Context context;
    /**
     * Built in the constructor before init, because init posts the first hide message.
     */
    private Handler handler = null;
    private GestureDetector gestureDetector;
    private MirrorGestureListener gestureListener;
    /**
     * Video size divided by screen size on each axis; multiplied into raw touch coordinates.
     */
    private float widthPercent;
    private float heightPercent;

    public MirrorControllerView(Context context, OutParameters parameter) {
        super(context, parameter);
        this.handler = new Handler(new BackViewHandler(this));
        init(context);
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        this.gestureListener = new MirrorGestureListener(this);
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        // Long presses are passed to the gesture listener as well.
        this.gestureDetector.setIsLongpressEnabled(true);
        this.context = context;
        createView(context);
        // The back view is hidden 3 seconds after creation, unless a touch reschedules it.
        this.handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
    }

    @Override
    public void prepare(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        // The loading view is shown only when the config enables mirror loading.
        if (Session.getInstance().getConfig().isMirrorLoadingEnabled()) {
            showLoadingView();
        }
    }

    @Override
    public void onPrepared() {
        SinkLog.i(TAG, "prepared");
    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start");
        // The background is switched to transparent once mirroring starts, on devices that need
        // it.
        if (DeviceFeature.needsBackgroundSwitch()) {
            setBackgroundColor(0);
        }
    }

    /**
     * Pause, buffering and seek callbacks do nothing for mirroring.
     */
    @Override
    public void pause() {
    }

    @Override
    public void startBuffering() {
    }

    @Override
    public void stopBuffering() {
    }

    @Override
    public void startSeek(int pos) {
    }

    @Override
    public void showSeekIcon(int pos) {
    }

    @Override
    public int getPlayProgress() {
        // Mirroring has no progress, so this is always 0.
        return 0;
    }

    @Override
    public void stopSeek(int seekPosition) {
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        if (DeviceFeature.needsBackgroundSwitch()) {
            setBackgroundColor(-16777216);
        }
        // The loading view is hidden even when prepare never showed it.
        hideLoadingView();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        int screenWidth = ScreenUtil.getScreenWidth(this.context);
        int screenHeight = ScreenUtil.getScreenHeight(this.context);
        // These ratios scale screen touch coordinates into video coordinates. Example: video 1920
        // on a 3840 screen gives 0.5. Until this has been called both are 0, so relayed touches
        // map to (0,0).
        this.widthPercent = ((float) width) / ((float) screenWidth);
        this.heightPercent = ((float) height) / ((float) screenHeight);
        SinkLog.i(TAG, "videoSizeChange width " + width + " height " + height + " mWidthPercent " + this.widthPercent + " mHeightPercent " + this.heightPercent);
        // A reported video size means frames are arriving, so loading ends here.
        hideLoadingView();
    }

    @Override
    public void updateShowProgress(int showState) {
        SinkLog.i(TAG, "updateShowProgress");
    }

    @Override
    public void updateLoadingText() {
        // The tips are rewritten only while the loading view is showing.
        if (UiSession.getInstance().isShowing()) {
            if (Session.getInstance().getConfig().isMirrorMenuTipEnabled()) {
                UiSession.getInstance().getContentView().setText(Resource.getString("player_loading_tip_menu"));
            }
            UiSession.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
        }
    }

    private void showLoadingView() {
        SinkLog.i(TAG, "showLoadingView");
        UiSession.getInstance().show(this.context, Resource.getString("player_loading_tip_casting"), Session.getInstance().getConfig().isMirrorMenuTipEnabled() ? Resource.getString("player_loading_tip_menu") : null);
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UiSession.getInstance().dismiss();
    }

    @Override
    public ViewGroup createView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setFocusable(false);
        setFocusableInTouchMode(false);
        RelativeLayout bg2 = new RelativeLayout(context);
        bg2.setBackgroundColor(0);
        bg2.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(bg2);
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the back view is shown, or kept if already shown, and its 3-second hide
        // timer is restarted.
        if (event.getAction() == MotionEvent.ACTION_DOWN && UiSession.getInstance().getBackView() != null) {
            // If the back view is already attached, only its pending hide is cancelled; otherwise
            // it is added again.
            if (UiSession.getInstance().getBackView().getParent() != null) {
                this.handler.removeMessages(MSG_HIDE);
            } else {
                UiSession.getInstance().getBusinessEntity().addBackView(UiSession.getInstance().getBackView());
            }
            this.handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
        }
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
            // Forward the touch to the source device while a gesture is being relayed
            if (this.pendingTouchSend) {
                SinkLog.i(TAG, "----> e1 " + event.getRawX() + "   e1 " + event.getRawY());
                // Each relayed event has type 3 and send status true.
                Session.getInstance().getTouchEventSender().send(buildTouchEvent(event, 3, true));
                // Relaying stops at ACTION_UP; the gesture listener has to set the flag again for
                // the next gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.pendingTouchSend = false;
                }
            }
        }
        // Always consumes the event, so it is not passed on to parent views.
        return true;
    }

    /**
     * Returns exactly what buildTouchEvent returns for the same arguments.
     */
    final TouchEvent getEventInfo(MotionEvent event, int eventType, boolean sendStatus) {
        return buildTouchEvent(event, eventType, sendStatus);
    }

    final TouchEvent buildTouchEvent(MotionEvent event, int eventType, boolean sendStatus) {
        TouchEvent gestureEvent = new TouchEvent();
        gestureEvent.setSendStatus(sendStatus);
        // Example: rawX 1000 with a widthPercent of 0.5 gives 500; the int cast truncates any
        // fraction.
        gestureEvent.setX((int) (event.getRawX() * this.widthPercent));
        gestureEvent.setY((int) (event.getRawY() * this.heightPercent));
        gestureEvent.setType(eventType);
        // Only DOWN (0) and UP (1) are copied; other actions leave the event's action unset.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gestureEvent.setAction(1);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gestureEvent.setAction(0);
        }
        return gestureEvent;
    }
}
