/*
 * Activity body that shows one prompt chosen by the intent's "type" extra. The choices are a
 * harass controller, a connected-user manager, a cast rejection message, a USB authorization
 * dialog, an enterprise device-limit controller, or an encryption-failure dialog. onCreate only
 * builds an empty full-screen root FrameLayout, and onResume rebuilds its content through init on
 * every resume. onPause tears down the active controller or dialog and finishes the reject and USB
 * screens. dispatchKeyEvent hands keys to whichever controller is shown, and otherwise handles
 * BACK for the reject and encryption-failure screens itself.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.controller.ConnectUserController;
import com.hpplay.sdk.sink.business.controller.EnterpriseDeviceLimitController;
import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.dialog.CommonDialog;
import com.hpplay.sdk.sink.business.dialog.CommonDialogBuilder;
import com.hpplay.sdk.sink.business.dialog.UsbAuthDialog;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.net.URLDecoder;

public class TipActivityEntity extends BaseActivity {
    private static final String TAG = "TipActivityEntity";
    Activity mActivity;
    private HarassController mHarassController;
    private ConnectUserController mUserController;
    private UsbAuthDialog mUsbAuthDialog;
    private FrameLayout rootView;
    /**
     * Holds the type read by the latest init; -1 means none has been read yet or the extra was
     * missing.
     */
    private int mType = -1;
    public static final int TYPE_HARASS = 1;
    public static final int TYPE_USER_MANAGER = 3;
    public static final int TYPE_CAST_REJECT = 4;
    public static final int TYPE_USB_DIALOG = 5;
    public static final int TYPE_ENTERPRISE_DEVICE_LIMIT = 6;
    public static final int TYPE_EHID_ENCRYPT_FAIL = 7;
    private EnterpriseDeviceLimitController mEnterpriseDeviceLimitController;
    /**
     * Time of the last BACK release on the reject screen, used for the double-press exit.
     */
    private long mLastBackTime = 0;
    CommonDialog mCommonDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views, intent reads and finish calls go through this activity rather than through
        // this object.
        mActivity = TipActivityEntity.this.getActivity();
        rootView = new FrameLayout(mActivity);
        rootView.setBackgroundColor(Color.parseColor("#10000000"));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        mActivity.setContentView(rootView);
        updateScreenSize(rootView);
    }

    private void init() {
        SinkLog.i(TAG, "init");
        // init runs on every resume, so the previous content is cleared first; without this, views
        // would stack up.
        rootView.removeAllViews();
        // A missing or unknown type reaches the default branch and finishes the activity.
        mType = mActivity.getIntent().getIntExtra("type", -1);
        SinkLog.i(TAG, "init mType: " + mType);
        switch (mType) {
            case TYPE_HARASS:
                String id = mActivity.getIntent().getStringExtra("id");
                // The id is URL-decoded as UTF-8 only when the hisense feature flag is set. A
                // failure, including a null id, is logged and the id is left as it was.
                if (DeviceFeature.hisenseEnabled) {
                    SinkLog.i(TAG, "init TYPE_HARASS hisense");
                    try {
                        id = URLDecoder.decode(id, "utf-8");
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                // Missing extras default to -1 for the id type and 100 for the source type.
                int idType = mActivity.getIntent().getIntExtra("idType", -1);
                int sourceType = mActivity.getIntent().getIntExtra("nettype", 100);

                mHarassController = new HarassController(mActivity, sourceType);
                mHarassController.setSource(id, idType);
                rootView.addView(mHarassController, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_USER_MANAGER:
                // A missing netType extra defaults to 100 before it is handed to showManager.
                int netType = mActivity.getIntent().getIntExtra("netType", 100);
                mUserController = new ConnectUserController(mActivity);
                mUserController.showManager(netType);
                rootView.addView(mUserController, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_CAST_REJECT:
                String reason = mActivity.getIntent().getStringExtra("reason");
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootView.addView(CreateUtils.createCenteredTextView(mActivity, reason), lp);
                break;
            case TYPE_USB_DIALOG:
                // A dialog still showing from an earlier resume is dismissed before it is
                // replaced, so only one USB dialog is ever on screen.
                if (mUsbAuthDialog != null && mUsbAuthDialog.isShowing()) {
                    mUsbAuthDialog.dismiss();
                }
                mUsbAuthDialog = null;
                boolean isLogin = mActivity.getIntent().getBooleanExtra("isLogin", false);
                Bundle playInfointentBundle = mActivity.getIntent().getBundleExtra("playInfo");
                OutParameters playInfo = null;
                // Without a playInfo bundle, the dialog is created with null play info.
                if (playInfointentBundle != null) {
                    playInfo = OutParameters.toOutParameters(playInfointentBundle);
                }
                mUsbAuthDialog = new UsbAuthDialog(mActivity, isLogin, playInfo);
                mUsbAuthDialog.show();
                SinkLog.I(TAG, "show usb auth dialog");
                break;
            case TYPE_ENTERPRISE_DEVICE_LIMIT:
                mEnterpriseDeviceLimitController = new EnterpriseDeviceLimitController(mActivity);
                mEnterpriseDeviceLimitController.checkDeviceLimit();
                rootView.addView(mEnterpriseDeviceLimitController, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_EHID_ENCRYPT_FAIL:
                // The dialog is built with the application context and shown inside rootView. Its
                // positive button uses a TipDismissClickListener bound to this entity.
                mCommonDialog = new CommonDialogBuilder(Resource.getString("KEY_ehid_encrypt_fail_tip"),
                        Resource.getString("KEY_ehid_encrypt_fail_button"))
                        .setClickPostiveListener(new TipDismissClickListener(this)).build(SinkUtils.getApplication())
                        .show(rootView);
                break;
            default:
                mActivity.finish();
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An init failure is only logged. mType keeps the value read before the exception, or the
        // previous value if reading the intent itself failed.
        try {
            init();
        } catch (Exception e) {
            SinkLog.w(TAG, "maybe security failed? " + e);
        }
        // For a cast rejection, all playback is shut down once the message is in place.
        if (mType == TYPE_CAST_REJECT) {
            closeAllPlayer();
        }
    }

    /**
     * Stops reverse control if present, releases the session's audio player if there is one, and
     * then destroys the UI session with mode 1.
     */
    private void closeAllPlayer() {
        Session session = Session.getInstance();
        if (session != null && session.getReverseControl() != null) {
            session.getReverseControl().stop();
        }
        UiSession uiSession = UiSession.getInstance();
        AudioPlayerWrapper audioPlayerWrapper = Session.getInstance().getAudioPlayer();
        if (audioPlayerWrapper != null) {
            audioPlayerWrapper.release(false, true);
        }
        uiSession.destroyWithMode(1);
    }

    /**
     * On pause, the harass controller is paused and the user and device-limit controllers are
     * asked to finish the activity. The reject and USB screens then finish directly, so neither
     * survives a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mHarassController != null) {
            mHarassController.pause();
        }
        if (mUserController != null) {
            mUserController.finishActivity();
        }
        if (mEnterpriseDeviceLimitController != null) {
            mEnterpriseDeviceLimitController.finishActivity();
        }
        // A failing dismiss is logged so that the finish check below still runs.
        try {
            if (mUsbAuthDialog != null && mUsbAuthDialog.isShowing()) {
                mUsbAuthDialog.dismiss();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        if (mType == TYPE_CAST_REJECT || mType == TYPE_USB_DIALOG) {
            mActivity.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // For the USB type, any focus change finishes the activity once the dialog exists. Gaining
        // focus and losing focus both count, because hasFocus is not checked.
        if (mType == TYPE_USB_DIALOG && mUsbAuthDialog != null) {
            SinkLog.D(TAG, "dismiss usb");
            mActivity.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // block starts as true, so a key is consumed unless a controller or the base class returns
        // false.
        boolean block = true;
        // Controllers are checked in a fixed order, and only the first one that is non-null and
        // shown gets the event.
        if (mHarassController != null && mHarassController.isShown()) {
            block = mHarassController.handleKeyEvent(event);
        } else if (mUserController != null && mUserController.isShown()) {
            block = mUserController.handleKeyEvent(event);
        } else if (mEnterpriseDeviceLimitController != null && mEnterpriseDeviceLimitController.isShown()) {
            block = mEnterpriseDeviceLimitController.handleKeyEvent(event);
        } else {
            if (mType == TYPE_CAST_REJECT) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_BACK:
                                // Exiting the reject screen takes two BACK releases within 2000
                                // ms. Example: a release at t=10000 shows the back_exit toast and
                                // records 10000. A release at t=11500 gives 1500 < 2000 and
                                // finishes, while one at t=12500 gives 2500 and just shows the
                                // toast again.
                                if (System.currentTimeMillis() - mLastBackTime < 2000L) {
                                    mActivity.finish();
                                    return block;
                                }
                                SinkToastUtil.showMessage(mActivity, Resource.getString("back_exit"), Toast.LENGTH_LONG);
                                mLastBackTime = System.currentTimeMillis();
                                return block;
                        }

                }
            } else if (mType == TYPE_EHID_ENCRYPT_FAIL) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_BACK:
                                // A BACK release on the encryption-failure screen dismisses the
                                // dialog and finishes at once, with no confirmation.
                                if (mCommonDialog != null) {
                                    mCommonDialog.dismiss();
                                    mCommonDialog = null;
                                }
                                mActivity.finish();
                                return block;
                        }
                }
            }
            // Reached for other keys, for BACK key-down events on these two screens, and for every
            // other type; the base class decides the result.
            block = super.dispatchKeyEvent(event);
        }
        return block;
    }
}
