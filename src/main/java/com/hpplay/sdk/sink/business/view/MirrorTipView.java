/*
 * Builds the overlay drawn over a mirroring session: an optional PIN code badge at the top left, a
 * throughput readout at the bottom right, an optional full-screen monitor view, and a trial
 * countdown bar with a purchase button. One Handler runs the timed steps. It hides the PIN badge,
 * collapses the bottom tip view that refresh expanded, and opens the trial dialog once updateFps
 * has seen repeated decode lag. updateFps keeps the previous byte counters and sample time between
 * calls, so each call reports rates against the call before it. Key events open the monitor view
 * and, while a trial is active, the purchase page; opening that page pauses the countdown, and
 * showTrialDialog later ends it.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.TrafficStats;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.monitor.MonitorView;
import com.hpplay.sdk.sink.business.monitor.bean.LagLevel;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

public class MirrorTipView extends RelativeLayout {
    private final String TAG = "MirrorTipView";

    /**
     * Context passed to the constructor; every child view and the trial intent are created with
     * it.
     */
    Context context;

    private CountDownTimer countDownTimer;//倒计时定时器
    private ValueAnimator heightAnimator;
    private MonitorView monitorView;
    private OutParameters outParameters;

    private TextView pinCodeView;
    private LinearLayout pinCodeLayout;

    private PinCodeSetting pinCodeSetting;
    private String sourceIp;

    private TextView speedView;
    /**
     * Read by pauseTrialTimer and resumeTrialTimer to decide whether a countdown can be paused or
     * restarted; showTrialDialog sets it back to -1, which blocks any later resume.
     */
    long remainTime = -1L;//剩余体验时间，毫秒
    LinearLayout usbTrialLayout;//试看布局
    TextView usbTrialTimeView;//剩余试看时间

    /**
     * Counters from the previous updateFps call; each new rate is the difference from these, and
     * they are overwritten at the end of every call that gets at least four stats.
     */
    private long lastBytes0 = 0L;//视频字节
    private long lastBytes1 = 0L;//解码字节
    private long lastBytes3 = 0L;//渲染字节
    private long lastBytes2 = 0L;//发送字节
    private long lastRxBytes = 0L;//接收字节

    /**
     * -1 until the first updateFps call, which only records the time and counters so the next call
     * has a baseline to divide by.
     */
    private long lastSampleTime = -1L;//最后一次运行时间 ms
    /**
     * firstWeak and weakCount make the decode-lag dialog fire at most once: weakCount counts
     * consecutive weak samples and firstWeak is cleared when the limit is reached.
     */
    private boolean firstWeak = true;//第一次(解码弱)
    private int weakCount = 0;//解码速度弱计数
    private final int WEAK_COUNT_LIMIT = 5; //解码弱次数
    private int decodeStateCount = 0;
    /**
     * Minimum gap, in the same per-second units as v1 and v2 in updateFps, before a sample counts
     * as weak.
     */
    private final int SPACE_THRESHOLD = 10;//容差值

    /**
     * Set by showTrialDialog on its first run with an active timer, so later MSG_HIDE messages do
     * nothing.
     */
    private boolean trialDismissed = false;

    /**
     * 180 s; used as the trial countdown length when the business kit reports no remaining
     * minutes.
     */
    private final long PIN_SHOW_DURATION = 180 * 1000;
    private final int TICK_INTERVAL = 1000;//单位毫秒
    private final long TRIAL_DURATION = 5 * 1000;//显示时长，默认5秒
    private final long TRIAL_TIP_DURATION = 15 * 1000;//显示时长，默认15秒
    /**
     * Message codes for the handler; SHOW_TYPE_PIN is also the value init picks for a permanent
     * PIN badge.
     */
    private final int SHOW_TYPE_TIP = 1;
    private final int SHOW_TYPE_PIN = 2;
    /**
     * Handling this code runs showTrialDialog.
     */
    private final int MSG_HIDE = 3;

    public MirrorTipView(Context context) {
        this(context, null);
    }

    public MirrorTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the handler field is already assigned when init runs, because
     * field initializers execute right after super returns, so init can schedule messages.
     */
    public MirrorTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 设置上层传回来的协议参数
     */
    public void setOutParameters(OutParameters outParameters) {
        this.outParameters = outParameters;
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        SinkLog.i(TAG, "init");
        this.context = context;
        // The PIN badge is built here only when the upgrade value is 1 or the host app has this
        // exact package name; otherwise pinCodeLayout stays null until showPinCode builds it.
        if (1 == DeviceFeature.getUpgradeValue() ||
                "com.hpplay.happyplay.ent".equals(context.getPackageName())) {
            pinCodeSetting = getPinCodeSetting();
            // Show type is resolved in three steps: the session setting, then the stored
            // preference, then isShow, with -1 meaning undecided at each step. Example: setting -1
            // and preference -1 with isShow true gives 2, a permanent badge.
            int showType = pinCodeSetting.showType;
            if (showType == -1) {
                showType = Preference.getInstance().getPinCodeShowType();
            }
            if (showType == -1) {
                if (pinCodeSetting.isShow) {
                    showType = SHOW_TYPE_PIN;
                } else {
                    showType = 0;
                }
            }
            // Type 1 shows the badge and queues a hide after 15 s; type 2 keeps it until
            // hidePinCode; any other value builds nothing.
            switch (showType) {
                case 1:
                    initPinCodeView();
                    handler.sendEmptyMessageDelayed(SHOW_TYPE_PIN, TRIAL_TIP_DURATION);
                    break;
                case 2:
                    initPinCodeView();
                    break;
                default:
                    SinkLog.i(TAG, "don't show pincode");
                    break;
            }
        }
        //添加自己的视图
        LinearLayout rightBottomLayout = new LinearLayout(this.context);
        rightBottomLayout.setOrientation(LinearLayout.VERTICAL);
        rightBottomLayout.setGravity(Gravity.RIGHT);
        // The speed readout gets a background only under upgrade value 1 and when the preference
        // asks for it; otherwise the text sits directly on the video.
        if (1 == DeviceFeature.getUpgradeValue()) {
            if (Preference.getInstance().isShowSpeedBackground()) {
                GradientDrawable background =
                        createBackground(Color.parseColor("#696969"));
                SinkUtils.setBackgroundDrawable(rightBottomLayout, background);
            }
        }
        // Bottom-right corner with screen-scaled margins; the speed TextView inside starts empty
        // and is filled from the second updateFps call on.
        LayoutParams rightBottomLayoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightBottomLayoutLp.addRule(ALIGN_PARENT_BOTTOM);
        rightBottomLayoutLp.addRule(ALIGN_PARENT_RIGHT);
        rightBottomLayoutLp.rightMargin = SinkUtils.scaleToScreenInt(42);
        rightBottomLayoutLp.bottomMargin = SinkUtils.scaleToScreenInt(48);
        addView(rightBottomLayout, rightBottomLayoutLp);
        speedView = new TextView(this.context);
        speedView.setTextColor(Color.WHITE);
        speedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(40));
        LinearLayout.LayoutParams speedViewLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightBottomLayout.addView(speedView, speedViewLp);
    }

    /**
     * Needs pinCodeSetting already set, since colors, sizes and position all come from it; both
     * callers obtain it through getPinCodeSetting first.
     */
    private void initPinCodeView() {
        pinCodeLayout = new LinearLayout(context);
        GradientDrawable background = createBackground(pinCodeSetting.bgColor);
        SinkUtils.setBackgroundDrawable(pinCodeLayout, background);
        int padding = SinkUtils.scaleToScreenInt(18);
        pinCodeLayout.setPadding(padding, 0, padding, 0);
        pinCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams pinCodeLayoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pinCodeLayoutLp.addRule(ALIGN_PARENT_LEFT);
        // point holds the left and top offsets; getPinCodeSetting guarantees exactly two entries.
        pinCodeLayoutLp.leftMargin = pinCodeSetting.point[0];
        pinCodeLayoutLp.topMargin = pinCodeSetting.point[1];
        addView(pinCodeLayout, pinCodeLayoutLp);
        // A title size of 0 or less drops the title label, and the code text then gets no left
        // margin.
        if (pinCodeSetting.titleTextSize > 0) {
            TextView pinCodeTitle = new TextView(context);
            pinCodeTitle.setText(Resource.getString("pin_code"));
            pinCodeTitle.setTextColor(pinCodeSetting.titleTextColor);
            pinCodeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeSetting.titleTextSize);
            pinCodeLayout.addView(pinCodeTitle);
        }
        pinCodeView = new TextView(context);
        pinCodeView.setTextColor(pinCodeSetting.contentTextColor);
        pinCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeSetting.contentTextSize);
        LinearLayout.LayoutParams pinCodeLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (pinCodeSetting.titleTextSize > 0) {
            pinCodeLp.leftMargin = SinkUtils.scaleToScreenInt(20);
        }
        pinCodeLayout.addView(pinCodeView, pinCodeLp);
        // The initial code comes from the conference under upgrade value 1, otherwise from the PIN
        // manager for the matching package; with neither, the text stays empty until
        // updatePinCode.
        if (1 == DeviceFeature.getUpgradeValue()) {
            updatePinCode(Session.getInstance().getConference().getPinCode());
        } else if ("com.hpplay.happyplay.ent".equals(context.getPackageName())) {
            PinCodeCreator pinCodeCreator = Session.getInstance().getPinCodeManager();
            if (pinCodeCreator != null) {
                updatePinCode(pinCodeCreator.getPinCode());
            }
        }
    }


    /**
     * Fills every missing field with a default and returns the result. When the session already
     * holds a setting, that same object is changed in place, so the defaults stay in the session.
     * titleTextSize gets a default only when no setting exists, so a provided setting with size 0
     * keeps its title hidden.
     */
    private PinCodeSetting getPinCodeSetting() {
        PinCodeSetting setting = Session.getInstance().getPinCodeSetting();
        if (setting == null) {
            setting = new PinCodeSetting();
            setting.titleTextSize = SinkUtils.scaleToScreenInt(36);
        }
        if (setting.point == null || setting.point.length != 2) {
            setting.point = new int[]{SinkUtils.scaleToScreenInt(20), SinkUtils.scaleToScreenInt(30)};
        }
        if (setting.titleTextColor == 0) {
            setting.titleTextColor = Color.parseColor("#b3ffffff");
        }
        if (setting.contentTextSize <= 0) {
            setting.contentTextSize = SinkUtils.scaleToScreenInt(48);
        }
        if (setting.contentTextColor == 0) {
            setting.contentTextColor = Color.WHITE;
        }
        if (setting.bgColor == 0) {
            setting.bgColor = Color.parseColor("#696969");
        }
        return setting;
    }

    /**
     * Stores the IP for lag callbacks and, only when the PIN text is attached, recolors its
     * container.
     */
    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
        if (pinCodeView != null && pinCodeView.getParent() != null) {
            SinkLog.i(TAG, "setPinCodeBackgroundBySourceIp:" + sourceIp);
            int color;
            StaffBean staff = Session.getInstance().getParser(context).getStaffByIp(sourceIp);
            PinCodeSetting pinCodeSetting = Session.getInstance().getPinCodeSetting();
            // Without a session setting, the color depends on whether the parser knows a staff
            // entry for this IP; with one, the setting's bgColor is used whatever the staff lookup
            // returned.
            if (pinCodeSetting == null) {
                if (staff == null)
                    color = Color.parseColor("#696969");
                else
                    color = Color.parseColor("#66000000");
            } else {
                color = pinCodeSetting.bgColor;
            }
            GradientDrawable background = createBackground(color);
            // The parent of the code text is pinCodeLayout, so this replaces the badge background
            // built in initPinCodeView.
            View parent = (View) pinCodeView.getParent();
            SinkUtils.setBackgroundDrawable(parent, background);
        }
    }

    /**
     * Rounded rectangle with a screen-scaled corner radius, shared by the speed panel, the PIN
     * badge and setSourceIp.
     */
    private GradientDrawable createBackground(int backgroundColor) {
        int radius = SinkUtils.scaleToScreenInt(15);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(radius);
        return background;
    }

    /**
     * Before the PIN view exists the code is only logged, not kept.
     */
    public void updatePinCode(String pinCode) {
        SinkLog.i(TAG, "updatePinCode:" + pinCode);
        if (pinCodeView != null) {
            pinCodeView.setText(pinCode);
        }
    }

    /**
     * Builds the badge lazily if init skipped it, and first cancels any pending PIN hide so an
     * older timer cannot hide the badge just shown. With autoHide false a new hide is queued for
     * 15 s; with true none is queued and the badge stays until hidePinCode.
     */
    public void showPinCode(boolean autoHide) {
        handler.removeMessages(SHOW_TYPE_PIN);
        if (pinCodeLayout == null) {
            if (pinCodeSetting == null) {
                pinCodeSetting = getPinCodeSetting();
            }
            initPinCodeView();
        }
        pinCodeLayout.setVisibility(VISIBLE);
        if (!autoHide) {
            handler.sendEmptyMessageDelayed(SHOW_TYPE_PIN, TRIAL_TIP_DURATION);
        }
    }

    public void hidePinCode() {
        pinCodeLayout.setVisibility(GONE);
    }

    /**
     * Created with the constructing thread's looper, so the view must be built on a thread that
     * has one. Returning false lets the Handler's own handleMessage run too, which does nothing
     * here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TYPE_TIP:
                    hideTipAnimation();
                    break;
                case SHOW_TYPE_PIN:
                    hidePinCode();
                    break;
                // Sent by updateFps after five consecutive weak decode samples.
                case MSG_HIDE:
                    showTrialDialog();
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Expands the bottom tip view to a scaled height of 82 over 300 ms, then collapses it 5 s
     * later. A running animator is cancelled first so two animators never write the height at
     * once. Each call restarts the 5 s delay, because the pending message is removed before a new
     * one is sent.
     */
    public void refresh() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        View bottomView = UiSession.getInstance().getBottomView();
        if (bottomView != null) {
            // Starts from the view's current height, so a refresh during a collapse grows it back
            // from wherever it is.
            heightAnimator = ValueAnimator.ofInt(
                    bottomView.getHeight(),
                    SinkUtils.scaleToScreenInt(82));
            heightAnimator.setDuration(300);
            heightAnimator.setInterpolator(new LinearInterpolator());
            heightAnimator.addUpdateListener(new TipHeightUpdateListener(this, bottomView));
            heightAnimator.start();

            // Nothing is scheduled when there is no bottom view, or after release has cleared the
            // handler.
            if (null != handler) {
                handler.removeMessages(SHOW_TYPE_TIP);
                handler.sendEmptyMessageDelayed(SHOW_TYPE_TIP, TRIAL_DURATION);
            }
        }
    }

    /**
     * Same pattern as refresh with a target height of 0; triggered by the SHOW_TYPE_TIP message or
     * called directly.
     */
    public void hideTipAnimation() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        View bottomView = UiSession.getInstance().getBottomView();
        if (bottomView != null) {
            heightAnimator = ValueAnimator.ofInt(bottomView.getHeight(), 0);
            heightAnimator.setDuration(300);
            heightAnimator.setInterpolator(new LinearInterpolator());
            heightAnimator.addUpdateListener(new TipHideHeightUpdateListener(this, bottomView));
            heightAnimator.start();
        }
    }

    /**
     * 更新流量状态
     *
     * @param playStats 视频播放流量分析
     */
    public void updateFps(long[] playStats) {
        // At least four counters are needed; shorter or null input leaves all saved state
        // unchanged.
        if (playStats == null || playStats.length <= 3) {
            return;
        }
        long bytes0 = playStats[0];
        long bytes1 = playStats[1];
        long bytes2 = playStats[2];
        long bytes3 = playStats[3];
        // Device-wide received bytes from TrafficStats, sampled alongside the player counters, so
        // rx covers all incoming traffic and not only this stream.
        long rxBytes = getRxBytes();
        if (lastSampleTime > 0) {
            // Seconds since the last sample; each rate below is a counter delta divided by this.
            float interval = (System.currentTimeMillis() - lastSampleTime) / 1000f;
            lastSampleTime = System.currentTimeMillis();
            // v0, v1 and v2 stay in raw units per second, while v3 and rx are divided by 1024 and
            // shown with a K suffix. Example: rxBytes grew by 2,048,000 over 2 s, which gives
            // 1,024,000 per second and rx = 1000.
            int v0 = (int) (((bytes0 - lastBytes0) / interval));
            int v1 = (int) (((bytes1 - lastBytes1) / interval));
            int v3 = (int) (((bytes3 - lastBytes3) / interval) / 1024f);
            int rx = (int) (((rxBytes - lastRxBytes) / interval) / 1024f);
            int v2 = (int) (((bytes2 - lastBytes2) / interval));
            // A sample is weak when v1 exceeds a positive v2 by at least 10. Example: v1 = 300 and
            // v2 = 280 give a gap of 20, which counts as weak; v1 = 300 and v2 = 295 reset the
            // count.
            if (v2 > 0 && v1 > v2 && (v1 - v2) >= SPACE_THRESHOLD) {
                if (decodeStateCount < 3) {
                }
                weakCount++;
                logMessage(" decode weak, space:" + (v1 - v2) + " count:" + weakCount + " first:" + firstWeak);
                // The fifth consecutive weak sample sends MSG_HIDE once; after firstWeak is
                // cleared, later streaks only keep counting.
                if (weakCount >= WEAK_COUNT_LIMIT && firstWeak) {
                    firstWeak = false;
                    handler.sendEmptyMessage(MSG_HIDE);
                }
            } else {
                logMessage(" decode strong " + (v1 - v2));
                weakCount = 0;
            }
            // Readout order is v0/v1/v3K/rxK; v2 is used only for the weak check.
            speedView.setText(v0 + "/" + v1 + "/" + v3 + "K/" + rx + "K");
        } else {
            // First call records the time only; the counters are stored below so the next call has
            // deltas.
            lastSampleTime = System.currentTimeMillis();
        }
        lastBytes0 = bytes0;
        lastBytes1 = bytes1;
        lastBytes3 = bytes3;
        lastRxBytes = rxBytes;
        lastBytes2 = bytes2;
    }

    public void showSpeedView() {
        if (speedView != null) {
            speedView.setVisibility(VISIBLE);
        }
    }

    public void hideSpeedView() {
        if (speedView != null) {
            speedView.setVisibility(GONE);
        }
    }

    private void logMessage(String Message) {
    }

    /**
     * Total bytes received by the device since boot; TrafficStats returns UNSUPPORTED where the
     * platform cannot report it.
     */
    private long getRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    /**
     * Adds the monitor over the whole view, but only on devices reporting the capability. It is
     * made non-focusable and non-clickable so key handling keeps reaching this view. Repeat calls
     * are ignored while one exists.
     */
    public void showMonitorView() {
        if (monitorView == null && DeviceFeature.isBlCapable()) {
            monitorView = new MonitorView(context);
            monitorView.setFocusable(false);
            monitorView.setFocusableInTouchMode(false);
            monitorView.setClickable(false);
            monitorView.setBackgroundColor(Color.TRANSPARENT);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(monitorView, lp);
            monitorView.startRefresh();
        }
    }

    /**
     * Returns true when a monitor existed. It is released and cleared even if removeView throws,
     * so a later showMonitorView can add a fresh one.
     */
    public boolean removeMonitorView() {
        boolean ret = false;
        if (monitorView != null) {
            try {
                removeView(monitorView);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // Release runs outside the try, so the monitor is stopped even when detaching failed.
            monitorView.release();
            monitorView = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Delay reports go to the monitor's red indicator, if one is shown, and to the lag callback as
     * type 0 with a level from LagLevel.
     */
    public void onNetStateChange(int delay) {
        if (monitorView != null) {
            monitorView.showRedStutter(delay);
        }
        int level = LagLevel.getDelayLevel(delay);
        dispatchLagCallback(0, level, delay, sourceIp);
    }

    /**
     * Speed reports go to the green indicator and to the callback as type 1; the speed is passed
     * in the delay slot.
     */
    public void onResolutionChange(int speed) {
        if (monitorView != null) {
            monitorView.showGreenStutter(speed);
        }
        int level = LagLevel.getSpeedLevel(speed);
        dispatchLagCallback(1, level, speed, sourceIp);
    }

    private void dispatchLagCallback(int type, int level, int delay, String sourceIp) {
        // Anything is sent only under upgrade value 0. The callback is read from the session on
        // each call, so a newly set callback takes effect at the next report.
        if (DeviceFeature.getUpgradeValue() == 0) {
            SinkLog.i(TAG, "setCallback type:" + type + " level:" + level + " delay:" + delay + " sourceIp:" + sourceIp);
            ICastLagCallback callback = Session.getInstance().castLagCallback;
            if (callback != null) {
                ICastLagCallback.CastLag castLag = new ICastLagCallback.CastLag();
                castLag.type = type;
                castLag.level = level;
                castLag.delay = delay;
                castLag.sourceIp = sourceIp;
                callback.onLag(castLag);
            }
        }
    }

    /**
     * Stops the monitor and the trial countdown. Pending tip collapses are removed, then the
     * handler reference is dropped.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (handler != null) {
            handler.removeMessages(SHOW_TYPE_TIP);
            handler = null;
        }
        if (monitorView != null) {
            monitorView.release();
            monitorView = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 按键事件
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // Returns true only when the trial purchase flow consumes the key; the monitor shortcut
        // never consumes it.
        boolean result = false;
        //长按确认键显示监控视图
        if (SinkUtils.isConfirmKey(event) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 8) {
            // Fires only at repeat count 8, so one hold of the confirm key triggers it once.
            showMonitorView();
        }
        //判断是否可以购买
        //检测是否是试看了
        if (outParameters != null && outParameters.protocol == 102
                && Session.getInstance().getBusinessKit().getTrialState(outParameters) == 2) {
            // Trial branch, reached only for protocol 102 while the business kit reports trial
            // state 2; only key-up events are acted on.
            Session session = Session.getInstance();
            boolean h5ViewShowing = session.getBusinessKit().isH5ViewShowing();
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // While the purchase page is open, only Back is forwarded to it and consumed;
                // other keys fall through unconsumed.
                if (h5ViewShowing) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        session.getBusinessKit().onKeyEvent(event);
                        result = true;
                    }
                } else if (SinkUtils.isConfirmKey(event)) {
                    // 拉起支付
                    MirrorTipWebViewListener webViewListener = new MirrorTipWebViewListener(this);
                    // Opens the purchase page with type 1, this view as host and a listener bound
                    // to this view. Success pauses the countdown, failure shows an error toast,
                    // and the confirm key is consumed either way.
                    boolean ret = session.getBusinessKit().showWebView(context, this, 1, webViewListener);
                    if (ret) {
                        pauseTrialTimer();//弹出购买框，暂停计时
                    } else {
                        SinkToastUtil.showMessage(context, Resource.getString("usb_mirror_request_error"), 0);
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Builds a bottom-centered bar with a vertical gradient background, holding the remaining-time
     * label, the countdown text and a purchase button, and starts the countdown.
     */
    private void showUsbTrialView() {
        SinkLog.i(TAG, "showUsbTrialView");
        usbTrialLayout = new LinearLayout(context);
        GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#00000000"), Color.parseColor("#FF000000")});
        usbTrialLayout.setOrientation(LinearLayout.VERTICAL);//设置盒子的方向
        SinkUtils.setBackgroundDrawable(usbTrialLayout, mGradientDrawable);
        LayoutParams usbTrialLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        usbTrialLp.addRule(ALIGN_PARENT_BOTTOM);
        usbTrialLp.addRule(CENTER_HORIZONTAL);
        addView(usbTrialLayout, usbTrialLp);

        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bottomLayoutLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        bottomLayoutLp.bottomMargin = SinkUtils.scaleToScreenInt(60);
        usbTrialLayout.addView(bottomLayout, bottomLayoutLp);

        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(40));
        tv.setTextColor(Color.WHITE);
        tv.setText(Resource.getString("remain_ex_time"));
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        bottomLayout.addView(tv, tvLp);

        usbTrialTimeView = new TextView(context);
        usbTrialTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(40));
        usbTrialTimeView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams usbTrialTimeViewLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        usbTrialTimeViewLp.leftMargin = SinkUtils.scaleToScreenInt(3);
        usbTrialTimeViewLp.bottomMargin = SinkUtils.scaleToScreenInt(20);
        bottomLayout.addView(usbTrialTimeView, usbTrialTimeViewLp);
        // Remaining trial minutes decide the countdown length and the first label. Example: 2
        // minutes gives 2 × 60 × 1000 = 120000 ms and the label 2:00; zero or less falls back to
        // 180000 ms and 3:00.
        long leftTime = Session.getInstance().getBusinessKit().getTrialMinutes();
        long remainTime = PIN_SHOW_DURATION;
        if (leftTime > 0) {
            remainTime = leftTime * 1000 * 60;
            usbTrialTimeView.setText(leftTime + ":00");
        } else {
            usbTrialTimeView.setText("3:00");
        }
        // Started before the button is added, ticking once per second.
        startTrialTimer(remainTime, TICK_INTERVAL);

        //购买按钮
        Button buyBtn = new Button(context);
        buyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(30));
        buyBtn.setTextColor(Color.WHITE);
        buyBtn.setText(Resource.getString("buy_vip_by_ok"));
        int strokeWidth = SinkUtils.scaleToScreenInt(1);
        int roundRadius = SinkUtils.scaleToScreenInt(30);
        int strokeColor = Color.parseColor("#2C83FE");
        int fillColor = Color.parseColor("#2C83FE");
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        //设置按钮的背景色
        buyBtn.setBackgroundDrawable(gd);

        // Fixed scaled size of 360 by 70 for the purchase button, placed to the right of the
        // countdown text.
        LinearLayout.LayoutParams buyBtnLp = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(360), SinkUtils.scaleToScreenInt(70));
        buyBtnLp.leftMargin = SinkUtils.scaleToScreenInt(10);
        bottomLayout.addView(buyBtn, buyBtnLp);
    }


    /**
     * 暂停倒计时
     */
    public void pauseTrialTimer() {
        // Cancels and clears the countdown only when one is running and remainTime is positive;
        // otherwise it just logs. The cleared reference is what lets resumeTrialTimer start a new
        // timer.
        if (countDownTimer == null) {
            SinkLog.I(TAG, "pause timer error,count down timer is null");
        } else if (remainTime <= 0) {
            SinkLog.I(TAG, "pause timer error, mRemainTime can not be zero");
        } else {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 重启倒计时
     */
    public void resumeTrialTimer() {
        // Restarts only after a pause: the timer must be null and remainTime positive. The new
        // timer runs for remainTime with one-second ticks.
        if (countDownTimer != null) {
            SinkLog.I(TAG, "reStart timer error,count down timer is not null");
        } else if (remainTime <= 0) {
            SinkLog.I(TAG, "reStart timer error, mRemainTime can not be zero");
        } else {
            startTrialTimer(remainTime, 1000);
        }
    }


    /**
     * 开始试看倒计时
     */
    public void startTrialTimer(long totalRemainMill, long interMill) {
        // CountDownTimer.start returns the timer itself, so the stored reference is the running
        // countdown that pause and showTrialDialog cancel.
        countDownTimer = new MirrorTipCountDownTimer(this, totalRemainMill, interMill).start();
    }


    /**
     * Runs at most once per view and only while a countdown is active. The timer is stopped and
     * remainTime set to -1 before any check, so even when a check below returns early the
     * countdown stays ended and cannot be resumed.
     */
    final void showTrialDialog() {
        if (countDownTimer == null || trialDismissed) {
            return;
        }
        trialDismissed = true;
        countDownTimer.cancel();
        countDownTimer = null;
        remainTime = -1;
        BusinessEntity businessEntity = UiSession.getInstance().getBusinessEntity();
        if (businessEntity == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 1");
            return;
        }
        // The dialog opens only when the session's last played item matches this view's
        // parameters: protocol 102 and equal keys, where TextUtils.equals also treats two null
        // keys as equal.
        OutParameters parameters = businessEntity.getLastPlayInfo();
        if (parameters == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 2");
            return;
        }
        if (outParameters == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 3");
            return;
        }
        if (outParameters.protocol != 102) {
            SinkLog.i(TAG, "showTrailDialog ignore 4");
            return;
        }
        String key = outParameters.getKey();
        String key2 = parameters.getKey();
        if (!TextUtils.equals(key, key2)) {
            SinkLog.i(TAG, "showTrailDialog ignore 5");
            return;
        }
        SinkLog.i(TAG, "showTrailDialog");
        // Tears down the current UI session before opening the tip screen with type 5 and the VIP
        // login flag.
        UiSession.getInstance().destroy();
        Intent intent = new Intent(context, TipActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("isLogin", Session.getInstance().getVipAuthSdk().isLogin());//Vip登录状态
        // NEW_TASK is required when starting an activity from a context that may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivitySafe(context, intent);
    }

    /**
     * Entry point for the trial bar, shown only for protocol 102 and trial state 2; each call adds
     * a new bar and starts a new countdown.
     */
    public void checkTrialTip() {
        if (outParameters != null && outParameters.protocol == 102) {
            //检测是否是试看了
            if (Session.getInstance().getBusinessKit().getTrialState(outParameters) == 2) {
                showUsbTrialView();
            }
        }
    }
}
