/*
 * Full-screen host that shows one device-manager view at a time and closes the host Activity on
 * Back. showManager clears the old child and builds a cast manager for type 200 or a preempt
 * manager for any other type. The chosen type is kept in menuType, so handleKeyEvent always checks
 * the view that showManager built last. A Back release first switches a manager in mode 1 to its
 * other mode. Only a later release, or one seen when the view is not in mode 1, finishes the
 * Activity.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.CastDeviceManagerView;
import com.hpplay.sdk.sink.business.view.PreemptDeviceManagerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ConnectUserController extends FrameLayout {
    private final String tag = "ConnectUserController";
    private Activity activity;
    private CastDeviceManagerView castManagerView;
    private PreemptDeviceManagerView preemptManagerView;
    /**
     * Defaults to 100, the non-cast branch, until showManager is called.
     */
    private int menuType = 100;

    public ConnectUserController(Context context) {
        super(context);
        // finishActivity needs an Activity. With any other context it has no effect, and the
        // manager views get a null Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            SinkLog.w(tag, "context must be activity");
        }
    }

    public void showManager(int type) {
        menuType = type;
        // Removing the earlier child keeps just one manager on screen. The field that held the
        // other kind of view still points to it, but menuType decides which field is read.
        removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (menuType == 200) {
            castManagerView = new CastDeviceManagerView(activity);
            castManagerView.refresh();
            addView(castManagerView, layoutParams);
        } else {
            preemptManagerView = new PreemptDeviceManagerView(activity);
            // The type is passed on so the preempt view can set itself up for it, and the view
            // then opens on tab 1.
            preemptManagerView.init(type);
            preemptManagerView.setCurrentTab(1);
            addView(preemptManagerView, layoutParams);
        }
    }

    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Back is reported as handled for both press and release, so the press is consumed even
        // though only the release acts.
        boolean handled = true;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (menuType == 200) {
                        if (castManagerView != null && castManagerView.isShown()) {
                            // In mode 1 the release only toggles the mode. The break leaves the
                            // switch and skips finishActivity.
                            if (castManagerView.getMode() == 1) {
                                castManagerView.toggleMode();
                                break;
                            }
                        }
                    } else {
                        if (preemptManagerView != null && preemptManagerView.isShown()) {
                            if (preemptManagerView.getMode() == 1) {
                                preemptManagerView.toggleMode();
                                break;
                            }
                        }
                    }
                    finishActivity();
                }
                break;
            default:
                // Keys other than Back go back to the caller unhandled.
                handled = false;
                break;
        }
        return handled;
    }
}
