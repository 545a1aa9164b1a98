/*
 * Full-screen view that rebuilds its content each time it is attached to a window. Show type 100
 * gives a connect prompt with a 15-second countdown; show type 2 gives a blacklisted-user notice
 * that closes itself after 5 seconds. Timed work goes through one Handler with HarassCountdownTask
 * and HarassDismissTask, and both end in dismiss. dismiss runs once per initView: it either
 * removes the view and returns focus when disabled is set, or finishes the activity or closes the
 * dialog. reportOption clears reportable, so later closes skip their own report; otherwise closing
 * reports option 5, or 4 for Back.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.view.PreemptBlackUserView;
import com.hpplay.sdk.sink.business.view.PreemptConnectView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class HarassController extends FrameLayout {
    private final String logTag = "PT_HarassController";
    private PreemptBlackUserView blackUserView;
    private Context context;
    private boolean disabled = false;// 不关闭 activity 只是让控件隐藏，然后让界面显示出来
    private boolean dismissed = false;
    private Activity activity;// 干掉 activity
    /**
     * A value of 0 or less makes initView read the "showtype" intent extra from the activity,
     * defaulting to 100.
     */
    private int showType = -1;
    /**
     * Whether a close should still send a report. It is true for the connect prompt, false for the
     * blacklist notice, and cleared by reportOption.
     */
    private boolean reportable = true;
    private String sourceUrl;
    private int sourceType;
    /**
     * Kept as fields so cancelCallbacks can remove exactly the instances that were posted.
     */
    private Runnable dismissTask = new HarassDismissTask(this);
    private Dialog dialog;
    int harassType;

    private Runnable countdownTask = new HarassCountdownTask(this);
    Handler handler = new Handler();
    /**
     * Seconds left on the connect prompt. initView sets it to 15 and HarassCountdownTask lowers it
     * by one each second.
     */
    int countdown = 15;
    PreemptConnectView harassView;

    public HarassController(Context context, int harassType) {
        super(context);
        // Only an Activity context can be finished by dismiss. Otherwise activity stays null, and
        // the dialog or view removal must close the prompt.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            SinkLog.w(logTag, "context must be activity");
        }
        this.context = context;
        this.harassType = harassType;
    }

    /**
     * Dialog-hosted form. activity stays null here, so when disabled is off, dismiss closes the
     * dialog.
     */
    public HarassController(Context context, int showType, int harassType, Dialog dialog) {
        super(context);
        SinkLog.i(logTag, "HarassController context ：" + context);
        this.context = context;
        this.showType = showType;
        this.harassType = harassType;
        this.dialog = dialog;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so re-attaching resets the dismissed flag and restarts the
        // countdown.
        initView();
    }

    private void initView() {
        dismissed = false;
        // Drops any child left over from an earlier attach before the new view is added.
        removeAllViews();
        SinkLog.i(logTag, "init");
        // With no user data there is nothing to show. dismiss closes at once and reports option 5
        // if reportable is still set.
        if (PreemptManager.getInstance(context).getUserData() == null) {
            SinkLog.i(logTag, "init can not find userdata");
            dismiss();
            return;
        }

        SinkLog.i(logTag, "init mShowType:" + showType);
        // If activity is null, reading the intent throws; the exception is caught and initView
        // returns with nothing shown.
        if (showType <= 0) { // 以 Activity 启动时的参数为准
            try {
                showType = activity.getIntent().getIntExtra("showtype", 100);
            } catch (Exception e) {
                SinkLog.w(logTag, "security failed " + e);
                return;
            }
        }
        RelativeLayout.LayoutParams lp;
        if (showType == 100) {
            harassView = new PreemptConnectView(context, harassType);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(harassView, lp);

            harassView.show();
            reportable = true;
            harassView.setChooseListener(new HarassChooseListener(this));
            countdown = 15;
            harassView.setCountdown(countdown);
            // The first tick comes after one second, and the task re-posts itself. Starting at 15,
            // the count reaches 0 on the fifteenth tick, about 15 s later, and the prompt is
            // dismissed.
            handler.postDelayed(countdownTask, 1000);

        } else if (showType == 2) {
            // 拉黑用户
            blackUserView = new PreemptBlackUserView(context);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(blackUserView, lp);
            blackUserView.show();
            // The notice offers no choice, so closing it sends no report.
            reportable = false;
            // Closes after 5 s unless a key consumed by the notice, or Enter, removes this task
            // first.
            handler.postDelayed(dismissTask, 5000);

        }
    }

    private boolean isFileReady(String path) {
        if (TextUtils.isEmpty(path) || BPIFileUtil.isDownLoadingSoundFile)
            return false;

        File file = new File(path);
        return (file != null && file.exists());
    }

    /**
     * dismiss runs before release cancels the Handler tasks, so no tick or delayed dismiss fires
     * afterwards.
     */
    public void pause() {
        SinkLog.i(logTag, "onPause");
        dismiss();
        release();
    }

    /**
     * Synchronized and guarded by dismissed because the countdown, the delayed dismiss, the choice
     * listener and the Back key can all reach it.
     */
    public synchronized void dismiss() {
        if (dismissed)
            return;
        SinkLog.i(logTag, "dismiss");
        SinkLog.i(logTag, "dismiss mDisable:" + disabled);
        dismissed = true;
        // When disabled, the view is hidden and detached instead of finishing the activity. A
        // dialog, if one was given, is still closed.
        if (disabled) {
            setVisibility(View.GONE);
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            UiSession session = UiSession.getInstance();
            BusinessEntity be = session.getBusinessEntity();
            if (be != null) {
                // Gives focus back to the business entity once this overlay is gone.
                be.makeFocus();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            if (activity != null) {
                activity.finish();
            } else if (dialog != null) {
                SinkLog.i(logTag, " mDialog dismiss");
                dialog.dismiss();
            }
        }

        // Reached only if no option was reported yet, for example on timeout or missing user data.
        // In that case option 5 is sent.
        if (reportable) {
            reportOption(5);
        }
    }

    public void release() {
        SinkLog.i(logTag, "release");
        cancelCallbacks();
    }

    final void cancelCallbacks() {
        handler.removeCallbacks(dismissTask);
        handler.removeCallbacks(countdownTask);
    }

    /**
     * Child views see the key first. A key the blacklist notice consumes also cancels its pending
     * auto-close.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(logTag, "handleKeyEvent");
        if (harassView != null && harassView.handleKeyEvent(event))
            return true;

        if (blackUserView != null && blackUserView.handleKeyEvent(event)) {
            cancelCallbacks();
            return true;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Enter or center only stops the blacklist auto-close and lets the event continue.
                // The countdown task keeps running.
                handler.removeCallbacks(dismissTask);
                return false;
            case KeyEvent.KEYCODE_BACK:
                // Back acts on key-up but consumes both down and up. Reporting 4 first clears
                // reportable, so dismiss does not also report 5.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (reportable) {
                        reportOption(4);
                    }
                    dismiss();
                }
                return true;
        }
        return false;
    }

    /**
     * Source URL and type are passed along with every option handed to PreemptProcessor, so they
     * must be set before a report.
     */
    public void setSource(String url, int type) {
        sourceUrl = url;
        sourceType = type;
    }

    /**
     * Read only when dismiss runs, choosing between hiding the view and finishing the activity or
     * dialog.
     */
    public void setDisabled(boolean isDisabled) {
        disabled = isDisabled;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Clears reportable before forwarding the option with the stored source URL and type.
     */
    final void reportOption(int option) {
        reportable = false;
        PreemptProcessor.getInstance(context).handleOption(option, sourceUrl, sourceType);
    }

}
