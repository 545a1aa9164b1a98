/*
 * Builds, in code, a full-screen transparent dialog over an activity whose centred card offers
 * buying or signing in for USB mirroring. The constructor stores its arguments and then runs
 * initViews, which sets up the window, the title, the tip text from the business kit, the buy and
 * cancel buttons and, only for logged-out users, an extra sign-in row. Clicks and focus changes go
 * to small listener objects that each receive this dialog. requestUsbMirror asks the business kit
 * to show a web view inside the dialog's root layout. The back key goes to that web view while it
 * is showing; otherwise it ends both the dialog and its host activity.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

//usb投屏弹窗与用户认证
public class UsbAuthDialog extends Dialog {

    /**
     * Dialog offering buy or sign-in for USB mirroring. selectedAction and resultCode start at -1
     * (nothing chosen).
     */
    private final String TAG = "UsbAuthDialog";
    /**
     * The host activity supplies the context for every view, is passed to showWebView, and is
     * finished when back is pressed with no web view open.
     */
    Activity activity;
    /**
     * Full-screen root set as the content view; requestUsbMirror hands it to showWebView as the
     * container the web view is added to.
     */
    private RelativeLayout contentLayout;
    public int selectedAction = -1;
    public int resultCode = -1;
    Button buyButton;
    Button signInButton;
    Button cancelButton;
    /**
     * Decides both the card height and whether the sign-in row exists; when true, signInButton
     * stays null.
     */
    private boolean loggedIn = false;
    /**
     * Only read here to pick the cancel label through getCancelType; it is kept for the dialog's
     * lifetime.
     */
    OutParameters outParameters;

    /**
     * Fields are assigned before initViews because initViews reads loggedIn and outParameters.
     */
    public UsbAuthDialog(Activity activity, boolean loggedIn, OutParameters outParameters) {
        super(activity);
        this.activity = activity;
        this.loggedIn = loggedIn;
        this.outParameters = outParameters;
        // All views exist once the constructor returns, so callers can show the dialog
        // immediately.
        initViews();
    }

    /**
     * Runs once, from the constructor; each view is created anew with the activity as context.
     */
    private void initViews() {
        SinkLog.i(TAG, "init usb dialog");
        Window window = getWindow();
        // When getWindow returns null, the type, feature and later size settings are all skipped,
        // but the content is still built.
        if (window != null) {

            // Window type and no-title feature must be set before setContentView, or
            // requestFeature fails.
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Matches the window, so the card can be centred in it and a web view can cover the whole
        // area.
        contentLayout = new RelativeLayout(activity);
        WindowManager.LayoutParams contentLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(contentLayout, contentLayoutParams);

        //弹窗布局
        int cancelType = Session.getInstance().getBusinessKit().getCancelType(outParameters);
        // Cancel type 2 picks the alternative cancel label; any other value uses the default.
        String cancel = cancelType == 2 ?
                Resource.getString("have_a_taste") : Resource.getString("do_not_consider");
        // Logged-out users get 73 extra design pixels for the sign-in row; 410 vs 483 before
        // scaling.
        int dialogHeight = loggedIn ? 410 : 483;
        RelativeLayout dialogCenterLayout = new RelativeLayout(activity);
        // Corner radius is 12 design pixels scaled to the screen, unlike the raw pixel values some
        // other views here use.
        int radius = SinkUtils.scaleToScreenInt(12);
        int bgColor = Color.parseColor("#EEFFFFFF");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(radius);
        SinkUtils.setBackgroundDrawable(dialogCenterLayout, drawable);

        // The card is 838 design pixels wide; its height comes from dialogHeight, so a logged-in
        // card is 410 and a logged-out one 483 before scaling.
        RelativeLayout.LayoutParams dialogCenterLayoutParams = new RelativeLayout.LayoutParams
                (SinkUtils.scaleToScreenInt(838), SinkUtils.scaleToScreenInt(dialogHeight));
        dialogCenterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.addView(dialogCenterLayout, dialogCenterLayoutParams);

        TextView titleView = new TextView(activity);
        titleView.setText(Resource.getString("lebotouping"));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(Color.parseColor("#4A4A4A"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(48));
        titleView.setId(SinkUtils.generateViewId());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = SinkUtils.scaleToScreenInt(40);
        dialogCenterLayout.addView(titleView, titleParams);


        // The tip text comes from the business kit rather than the resource table, and sits 24
        // design pixels below the title.
        TextView content = new TextView(activity);
        content.setText(Session.getInstance().getBusinessKit().getUsbAuthTip());
        content.setTextColor(Color.parseColor("#4A4A4A"));
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(39));
        content.setId(SinkUtils.generateViewId());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.BELOW, titleView.getId());
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentParams.topMargin = SinkUtils.scaleToScreenInt(24);
        dialogCenterLayout.addView(content, contentParams);

        //立即购买
        buyButton = new Button(activity);
        buyButton.setText(Resource.getString("buy_now"));
        buyButton.setPadding(0, 0, 0, 0);
        buyButton.setIncludeFontPadding(false);
        buyButton.setTextColor(Color.WHITE);
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
        buyButton.setBackgroundColor(Color.parseColor("#397EFF"));
        // Buy and cancel are both 358 by 98 with 40 side margins, so on the 838-wide card they
        // leave 838 - 2*358 - 2*40 = 42 design pixels between them.
        RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(358), SinkUtils.scaleToScreenInt(98));
        rl4.addRule(RelativeLayout.BELOW, content.getId());
        rl4.topMargin = SinkUtils.scaleToScreenInt(50);
        rl4.leftMargin = SinkUtils.scaleToScreenInt(40);
        dialogCenterLayout.addView(buyButton, rl4);
        // Buy calls requestUsbMirror with action 1; any other action is reported as a login click.
        buyButton.setOnClickListener(new BuyClickListener(this));
        buyButton.setOnFocusChangeListener(new BuyFocusListener(this));

        //暂不考虑
        cancelButton = new Button(activity);
        cancelButton.setText(cancel);
        cancelButton.setIncludeFontPadding(false);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextColor(Color.parseColor("#4A4A4A"));
        cancelButton.setBackgroundColor(Color.WHITE);
        // Cancel needs an id because the sign-in row is placed BELOW it; the buy button is never
        // referred to, so it gets none.
        cancelButton.setId(SinkUtils.generateViewId());
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
        RelativeLayout.LayoutParams rl5 = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(358), SinkUtils.scaleToScreenInt(98));
        rl5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl5.addRule(RelativeLayout.BELOW, content.getId());
        rl5.topMargin = SinkUtils.scaleToScreenInt(50);
        rl5.rightMargin = SinkUtils.scaleToScreenInt(40);
        dialogCenterLayout.addView(cancelButton, rl5);
        cancelButton.setOnClickListener(new ActionClickListener(this));
        cancelButton.setOnFocusChangeListener(new FocusColorListener(this));

        //已有账号
        if (!loggedIn) {
            // Horizontal row, centred under the cancel button, holding the existing-account text
            // and the sign-in button side by side.
            LinearLayout bottomLayout = new LinearLayout(activity);
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomParams.addRule(RelativeLayout.BELOW, cancelButton.getId());
            bottomParams.topMargin = SinkUtils.scaleToScreenInt(30);
            dialogCenterLayout.addView(bottomLayout, bottomParams);

            TextView existView = new TextView(activity);
            // A comma is appended to the resource text so it reads as one sentence with the
            // sign-in button after it.
            existView.setText(Resource.getString("existing_accounts") + ",");
            existView.setTextColor(Color.parseColor("#4A4A4A"));
            existView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
            LinearLayout.LayoutParams existParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            existParams.gravity = Gravity.CENTER_VERTICAL;
            bottomLayout.addView(existView, existParams);

            signInButton = new Button(activity);
            signInButton.setText(Resource.getString("sign_in_now"));
            signInButton.setPadding(0, 0, 0, 0);
            signInButton.setIncludeFontPadding(false);
            signInButton.setTextColor(Color.parseColor("#397EFF"));
            signInButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
            // Fully transparent background, so only the blue text marks the sign-in button.
            signInButton.setBackgroundColor(Color.parseColor("#00000000"));
            signInButton.setId(SinkUtils.generateViewId());
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(198), SinkUtils.scaleToScreenInt(80));
            lp2.leftMargin = SinkUtils.scaleToScreenInt(3);
            bottomLayout.addView(signInButton, lp2);
            signInButton.setOnClickListener(new TabClickListener(this));
            // The focus listener receives the text view and the button's layout params as well as
            // the dialog.
            signInButton.setOnFocusChangeListener(new AccountFocusListener(this, existView, lp2));
        }

        // Touching outside must not cancel; only back (handled in dispatchKeyEvent) closes the
        // dialog.
        setCanceledOnTouchOutside(false);

        // Makes the window transparent and screen-sized so the centred card lays out over the
        // whole display.
        if (window != null) {
            try {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Sizes the window to the screen dimensions held in SinkUtils rather than to its
                // content.
                window.setLayout(SinkUtils.screenWidth, SinkUtils.screenHeight);
                final View decorView = window.getDecorView();
                if (decorView != null) {
                    // Lets the content lay out under the system bars while keeping the layout
                    // stable as their visibility changes.
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        }

    }

    /**
     * Lets callers run Dialog.onCreate from outside without overriding it.
     */
    protected void callOnCreate(Bundle savedInstanceState) {
        // Calls Dialog.onCreate directly, bypassing any override in this class.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Back is acted on only on UP and its DOWN is passed on; all other keys are passed on
        // unchanged.
        boolean result = true;
        // result stays true only for a back key UP, which marks that event as consumed.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // An open web view gets the back key first. Otherwise back finishes the host
                // activity as well as the dialog.
                if (Session.getInstance().getBusinessKit().isWebViewShowing()) {
                    // The key event is forwarded so the web view can handle back itself, and the
                    // dialog stays open.
                    Session.getInstance().getBusinessKit().dispatchWebViewKeyEvent(event);
                } else {
                    // The activity is finished before the dialog is dismissed; both happen in the
                    // same event.
                    activity.finish();
                    dismiss();
                }

            } else {
                // Non-back keys on UP, such as centre or enter, reach the focused button through
                // the normal dispatch.
                result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }


    /**
     * Opens the web view inside contentLayout. The click is reported only when it opened;
     * otherwise a short toast shows.
     */
    void requestUsbMirror(int action) {
        // A new finish listener is created for each request, tied to this dialog.
        WebViewFinishListener listener = new WebViewFinishListener(UsbAuthDialog.this);
        // The action value is passed through unchanged; the web view is added to contentLayout on
        // success.
        boolean success = Session.getInstance().getBusinessKit().showWebView(activity, contentLayout, action, listener);
        if (success) {
            // Action 1 counts as a buy click; every other action value is reported as a login
            // click.
            if (action == 1) {
                SinkDataReport.getInstance().reportUsbMirrorClickBuy();
            } else {
                SinkDataReport.getInstance().reportUsbMirrorClickLogin();
            }
        } else {
            // On failure nothing is reported and the dialog stays as it was.
            SinkToastUtil.showMessage(activity, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_SHORT);
        }
    }

}
