/*
 * Hosts a PreemptConnectDialog inside a full-size container that starts hidden. show attaches the
 * dialog, gives the allow button focus, fills in the current input bean from PreemptManager and
 * sets the countdown text to 15, then makes the container visible. Key events and later countdown
 * updates are passed on to the dialog.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PreemptConnectView extends RelativeLayout {
    private PreemptConnectDialog dialog;
    private Context context;
    private String tag = "PT_PreemptConnectView";

    public PreemptConnectView(Context context, int type) {
        super(context);
        createDialog(type);
    }

    private void createDialog(int type) {
        // The context field comes from the view itself, which super(context) already set.
        context = getContext();
        dialog = new PreemptConnectDialog(context, type);
        setVisibility(View.GONE);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(tag, "handleKeyEvent");
        // Returns false when there is no dialog to handle the key.
        boolean ret = dialog != null && dialog.handleKeyEvent(event);
        return ret;
    }

    public void show() {
        // Clearing the children first lets show run again; adding the dialog while it is still
        // attached would throw.
        removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(dialog, params);
        dialog.requestDefaultFocus();

        InputPreemptBean bean = PreemptManager.getInstance(context).getInputPreemptBean();
        dialog.setPreemptBean(bean);
        dialog.setCountdown(15);
        setVisibility(View.VISIBLE);
        SinkLog.i(tag, "start show " + System.currentTimeMillis());
    }

    public void setCountdown(int value) {
        if (dialog != null) {
            dialog.setCountdown(value);
        }
    }

    public void setChooseListener(ChooseListener listener) {
        if (dialog != null) {
            dialog.setChooseListener(listener);
        }
    }
}
