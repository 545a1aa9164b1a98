/*
 * Builds the prompt for an incoming preempt request: a bar at the bottom with allow and reject
 * buttons, and a hidden two-button panel that can open above each one. The whole view tree is
 * created in code during construction. After that, setPreemptBean fills in the sender name and
 * sets hasValidId, which decides whether the panels may open, and setCountdown rewrites the prompt
 * text on each tick. handleKeyEvent moves focus according to whichever of the six buttons holds
 * it. DialogClickListener turns clicks into choice codes, and DialogFocusListener repaints buttons
 * through setButtonState.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.business.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.store.PreemptSaver;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

/**
 * 抢占提示框
 */
public class PreemptConnectDialog extends RelativeLayout {

    private final String tag = "PT_PreemptConnectDialog";

    /**
     * Paint states passed to setButtonState. As final fields with constant initializers they are
     * compile-time constants, which lets the switch there use them as case labels.
     */
    final int stateFocus = 1;
    final int stateNormal = 2;
    final int stateSelected = 3;
    /**
     * Package-private so DialogClickListener can report choices; while it is null, clicks that
     * would report a choice do nothing.
     */
    ChooseListener chooseListener;

    private Context context;

    /**
     * Rounded backgrounds built once in initView. The panel background backs both sub-panels, and
     * setButtonState swaps the other three onto buttons.
     */
    private Drawable panelBackground;
    private Drawable focusedBackground;
    private Drawable normalBackground;
    private Drawable disabledBackground;

    private TextView nameView;
    private TextView countdownView;
    Button allowButton;
    private View allowPanel;
    Button allowOnceButton;
    Button allowWhiteButton;
    Button rejectButton;
    private View rejectPanel;
    Button rejectOnceButton;
    Button blackRejectButton;

    /**
     * Width of the sub-panel buttons, also used to centre each panel over its main button; it must
     * be assigned before the panels are built.
     */
    private int buttonWidth;

    private final int textColor = Color.parseColor("#3e3e3e");

    private final int white = 0xffffffff;

    /**
     * Constructor argument; DialogClickListener treats 100 as a type whose allow button never
     * opens the panel.
     */
    int connectType;
    private final int defaultValue = -1;

    /**
     * Starts true and is recomputed by setPreemptBean; when it is false, allow and reject report
     * one-time choices instead of opening panels.
     */
    boolean hasValidId = true;

    /**
     * Field initializers, including clickListener and focusListener, run after super and before
     * this body, so both listeners already exist when initView attaches them.
     */
    public PreemptConnectDialog(Context context, int type) {
        super(context);
        SinkLog.i(tag, "PreemptConnectDialog " + type);
        this.context = context;
        this.connectType = type;
        initView();
    }

    /**
     * Builds the whole tree in code. The bar holds the icon, the name and countdown lines, a
     * divider and the two main buttons. The two sub-panels are direct children of this dialog and
     * get their horizontal position later from the show methods.
     */
    public void initView() {
        setBackgroundColor(Color.parseColor("#80000000"));
        panelBackground = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(5), Color.parseColor("#FFFFFF"));
        focusedBackground = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(5), Color.parseColor("#2C83FE"));
        normalBackground = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(5), Color.parseColor("#FFFFFF"));
        disabledBackground = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(5), Color.parseColor("#9B9B9B"));

        // The bar is centred horizontally and lifted off the bottom edge by a margin; every size
        // here goes through scaleToScreenInt.
        LinearLayout bar = new LinearLayout(context);
        SinkUtils.setBackgroundDrawable(bar, DrawableUtils.createBorderedDrawable(SinkUtils.scaleToScreenInt(14), Color.parseColor("#ccffffff"), 2, Color.parseColor("#1a000000")));
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        barParams.addRule(CENTER_HORIZONTAL);
        barParams.bottomMargin = SinkUtils.scaleToScreenInt(116);
        addView(bar, barParams);

        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(44), SinkUtils.scaleToScreenInt(78));
        iconParams.leftMargin = SinkUtils.scaleToScreenInt(44);
        bar.addView(iconView, iconParams);

        // The icon is filled by the project's image loader from the URL that Resource returns for
        // the key source.
        ImageLoader.with(context).load(Resource.getImageUrl("source")).into(iconView);

        LinearLayout textPanel = new LinearLayout(context);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        textPanel.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams textPanelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textPanelParams.leftMargin = SinkUtils.scaleToScreenInt(27);
        bar.addView(textPanel, textPanelParams);

        // The name and countdown lines are stacked vertically; setCountdown hides the name line
        // when it has no text.
        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#4a4a4a"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(25));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textPanel.addView(nameView, nameParams);
        countdownView = new TextView(context);
        countdownView.setTextColor(Color.parseColor("#4a4a4a"));
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(25));
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textPanel.addView(countdownView, timeParams);

        View sepLine = new View(context);
        sepLine.setBackgroundColor(Color.parseColor("#979797"));
        LinearLayout.LayoutParams sepLineParams = new LinearLayout.LayoutParams(1, SinkUtils.scaleToScreenInt(134));
        sepLineParams.leftMargin = SinkUtils.scaleToScreenInt(50);
        bar.addView(sepLine, sepLineParams);

        allowButton = new Button(context);
        allowButton.setId(SinkUtils.generateViewId());
        allowButton.setText(Resource.getString("allow"));
        allowButton.setTextColor(Color.parseColor("#ffffff"));
        allowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(24));
        allowButton.setIncludeFontPadding(false);
        allowButton.setPadding(0, 0, 0, 0);
        // Both main buttons share clickListener, which tells them apart by identity.
        allowButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams allowButtonParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(116), SinkUtils.scaleToScreenInt(46));
        allowButtonParams.leftMargin = SinkUtils.scaleToScreenInt(34);
        bar.addView(allowButton, allowButtonParams);

        rejectButton = new Button(context);
        rejectButton.setId(SinkUtils.generateViewId());
        rejectButton.setText(Resource.getString("reject"));
        rejectButton.setTextColor(Color.parseColor("#ffffff"));
        rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(24));
        rejectButton.setIncludeFontPadding(false);
        rejectButton.setPadding(0, 0, 0, 0);
        rejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams rejectButtonParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(116), SinkUtils.scaleToScreenInt(46));
        rejectButtonParams.leftMargin = SinkUtils.scaleToScreenInt(22);
        rejectButtonParams.rightMargin = SinkUtils.scaleToScreenInt(34);
        bar.addView(rejectButton, rejectButtonParams);

        // Assigned here, after the bar and before buildAllowPanel and buildRejectPanel, because
        // both of them size their buttons with it.
        buttonWidth = SinkUtils.scaleToScreenInt(166);

        buildAllowPanel();
        // Panels start hidden, and a larger bottom margin than the bar's places them above it;
        // only their X offset is set later, when one is shown.
        allowPanel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams allowPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        allowPanelParams.addRule(ALIGN_PARENT_BOTTOM);
        allowPanelParams.bottomMargin = SinkUtils.scaleToScreenInt(206);
        addView(allowPanel, allowPanelParams);

        buildRejectPanel();
        rejectPanel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rejectPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rejectPanelParams.addRule(ALIGN_PARENT_BOTTOM);
        rejectPanelParams.bottomMargin = SinkUtils.scaleToScreenInt(206);
        addView(rejectPanel, rejectPanelParams);

        // All six buttons are painted normal before any focus listener is attached, so this first
        // paint does not go through DialogFocusListener.
        setButtonState(allowButton, stateNormal);
        setButtonState(allowOnceButton, stateNormal);
        setButtonState(allowWhiteButton, stateNormal);
        setButtonState(rejectButton, stateNormal);
        setButtonState(rejectOnceButton, stateNormal);
        setButtonState(blackRejectButton, stateNormal);

        allowButton.setOnFocusChangeListener(focusListener);
        allowOnceButton.setOnFocusChangeListener(focusListener);
        allowWhiteButton.setOnFocusChangeListener(focusListener);
        rejectButton.setOnFocusChangeListener(focusListener);
        rejectOnceButton.setOnFocusChangeListener(focusListener);
        blackRejectButton.setOnFocusChangeListener(focusListener);
    }

    /**
     * Builds the allow sub-panel without attaching it; initView adds it to the tree once
     * allowPanel is assigned.
     */
    private void buildAllowPanel() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        SinkUtils.setBackgroundDrawable(content, panelBackground);
        allowOnceButton = new Button(context);
        allowOnceButton.setText(Resource.getString("allow_once"));
        allowOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(22));
        allowOnceButton.setIncludeFontPadding(false);
        allowOnceButton.setPadding(0, 0, 0, 0);
        allowOnceButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams onceParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(166), SinkUtils.scaleToScreenInt(40));
        content.addView(allowOnceButton, onceParams);
        allowWhiteButton = new Button(context);
        allowWhiteButton.setText(Resource.getString("allow_white"));
        allowWhiteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(22));
        allowWhiteButton.setIncludeFontPadding(false);
        allowWhiteButton.setPadding(0, 0, 0, 0);
        allowWhiteButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams whiteParams = new LinearLayout.LayoutParams(buttonWidth, SinkUtils.scaleToScreenInt(40));
        content.addView(allowWhiteButton, whiteParams);
        allowPanel = content;
    }

    /**
     * Same layout as the allow panel, with both buttons sized by buttonWidth, and likewise
     * attached by initView.
     */
    private void buildRejectPanel() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        SinkUtils.setBackgroundDrawable(content, panelBackground);
        rejectOnceButton = new Button(context);
        rejectOnceButton.setText(Resource.getString("reject_once"));
        rejectOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(22));
        rejectOnceButton.setIncludeFontPadding(false);
        rejectOnceButton.setPadding(0, 0, 0, 0);
        rejectOnceButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams onceParams = new LinearLayout.LayoutParams(buttonWidth, SinkUtils.scaleToScreenInt(40));
        content.addView(rejectOnceButton, onceParams);
        blackRejectButton = new Button(context);
        blackRejectButton.setText(Resource.getString("black_reject"));
        blackRejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(22));
        blackRejectButton.setIncludeFontPadding(false);
        blackRejectButton.setPadding(0, 0, 0, 0);
        blackRejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams rejectParams = new LinearLayout.LayoutParams(buttonWidth, SinkUtils.scaleToScreenInt(40));
        content.addView(blackRejectButton, rejectParams);
        rejectPanel = content;
    }

    /**
     * Sets the focused style directly in addition to requesting focus; does nothing if the button
     * was never created.
     */
    public void requestDefaultFocus() {
        if (allowButton != null) {
            allowButton.requestFocus();
            setButtonState(allowButton, stateFocus);
        }
    }

    public void setChooseListener(ChooseListener listener) {
        chooseListener = listener;
    }

    /**
     * Null input is logged and ignored, which leaves hasValidId at its previous value.
     */
    public void setPreemptBean(InputPreemptBean bean) {
        if (bean == null) {
            SinkLog.w(tag, "setPreemptBean invalid input");
            return;
        }
        // netType 100 and 101 each pick a label for allowOnceButton; any other value keeps the
        // current label.
        switch (bean.netType) {
            case 100:
                allowOnceButton.setText(Resource.getString("allow_once"));
                break;
            case 101:
                allowOnceButton.setText(Resource.getString("all_interim"));
                break;
            default:
                break;
        }

        if (nameView != null) {
            // The bean cached by PreemptSaver serves only as a fallback source for the name; see
            // getValidName.
            CachedPreemptBean cacheBean = PreemptSaver.getInstance(context).findBean((PreemptBean) bean);
            nameView.setText(getValidName(bean, cacheBean));
        }

        // hasValidId becomes true when any one of hid, mac, idfa or the uids string is non-empty.
        // With all four empty, allow and reject no longer open their panels.
        hasValidId = false;
        if (TextUtils.isEmpty(bean.hid) && TextUtils.isEmpty(bean.mac) && TextUtils.isEmpty(bean.idfa)
                && TextUtils.isEmpty(bean.getUids())) {
            SinkLog.w(tag, "setPreemptBean has no valid id, " + bean);
        } else {
            hasValidId = true;
        }
    }

    /**
     * Picks a display name in this order: the input bean's name, then the cached bean's name, then
     * a generic label chosen by deviceType 100 to 103. It returns null when none applies or bean
     * is null. For example, an empty input name, no cache entry and deviceType 101 give the
     * ios_phone string.
     */
    private String getValidName(InputPreemptBean bean, CachedPreemptBean cache) {
        String ret = null;
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.name)) {
                SinkLog.i(tag, "getValidName input: " + bean.name);
                ret = bean.name;
            } else if (cache != null && !TextUtils.isEmpty(cache.name)) {
                SinkLog.i(tag, "getValidName cache: " + cache.name);
                ret = cache.name;
            } else {
                SinkLog.i(tag, "getValidName type:" + bean.deviceType);
                switch (bean.deviceType) {
                    case 100:
                        ret = Resource.getString("android_phone");
                        break;
                    case 101:
                        ret = Resource.getString("ios_phone");
                        break;
                    case 102:
                        ret = Resource.getString("mac_cp");
                        break;
                    case 103:
                        ret = Resource.getString("pc_cp");
                        break;
                    default:
                        SinkLog.w(tag, "getValidName there has no valid name");
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * Rebuilds the countdown line from the ask_connect template on every call, replacing its
     * __TIME__ token with value; for value 15 the token becomes 15.
     */
    public void setCountdown(int value) {
        if (countdownView != null) {
            String countDown = Resource.getString("ask_connect");
            // An empty name hides the name line and prefixes common_connect. The template is
            // re-read each time, so the prefix is added once per call and never stacks.
            if (nameView.getText() == null || TextUtils.isEmpty(nameView.getText())) {
                nameView.setVisibility(View.GONE);
                countDown = Resource.getString("common_connect") + countDown;
            }
            // If the template comes back empty, the previous countdown text stays in place.
            if (!TextUtils.isEmpty(countDown)) {
                countdownView.setText(countDown.replace("__TIME__", "" + value));
            }
        }
    }

    // Shows the allow options centered above the allow button.
    final void showAllowPanel() {
        allowPanel.setVisibility(View.VISIBLE);
        rejectPanel.setVisibility(View.GONE);
        // Centres the panel over the button: the button's X inside the bar, plus the bar's X,
        // minus half the width difference. The bar and the panel are both direct children of this
        // dialog, so these values share coordinates. For a bar at 400, a button at 300 with width
        // 116 and buttonWidth 166, the panel lands at 400 + 300 - 25 = 675; the halving is integer
        // division.
        allowPanel.setX(allowButton.getX() + ((View) allowButton.getParent()).getX() - (buttonWidth - allowButton.getWidth()) / 2);
        // Focus goes straight to the first panel option, and DialogFocusListener then paints
        // allowButton as selected.
        allowOnceButton.requestFocus();
    }

    private void hideAllowPanel() {
        allowPanel.setVisibility(View.GONE);
    }

    private boolean isAllowPanelShowing() {
        return allowPanel.getVisibility() == View.VISIBLE;
    }

    // Shows the reject options centered above the reject button.
    final void showRejectPanel() {
        rejectPanel.setVisibility(View.VISIBLE);
        allowPanel.setVisibility(View.GONE);
        // Same centring as the allow panel, applied over the reject button.
        rejectPanel.setX(rejectButton.getX() + ((View) rejectButton.getParent()).getX() - (buttonWidth - rejectButton.getWidth()) / 2);
        rejectOnceButton.requestFocus();
    }

    private void hideRejectPanel() {
        rejectPanel.setVisibility(View.GONE);
    }

    private boolean isRejectPanelShowing() {
        return rejectPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Dispatches on whichever of the six buttons holds focus, checked in a fixed order. Returns
     * false when no button is focused or the key is not handled.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        boolean handled = false;
        if (allowButton.hasFocus()) {
            handled = onAllowKey(keyCode, action);
        } else if (allowOnceButton.hasFocus()) {
            handled = onAllowOnceKey(keyCode, action);
        } else if (allowWhiteButton.hasFocus()) {
            handled = onAllowWhiteKey(keyCode, action);
        } else if (rejectButton.hasFocus()) {
            handled = onRejectKey(keyCode, action);
        } else if (rejectOnceButton.hasFocus()) {
            handled = onRejectOnceKey(keyCode, action);
        } else if (blackRejectButton.hasFocus()) {
            handled = onBlackRejectKey(keyCode, action);
        }
        return handled;
    }

    /**
     * All four arrows return true for both key actions, but only right acts, moving focus to
     * rejectButton on key up. Back and all other keys return false.
     */
    private boolean onAllowKey(int keyCode, int action) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_UP) {
                    rejectButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Inside the allow panel, down on key up moves to allowWhiteButton. Back on key up closes the
     * panel and refocuses allowButton. The other arrows are consumed without effect.
     */
    private boolean onAllowOnceKey(int keyCode, int action) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    allowWhiteButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowPanel();
                    allowButton.requestFocus();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Mirror of onAllowOnceKey: up returns to allowOnceButton, and back closes the panel.
     */
    private boolean onAllowWhiteKey(int keyCode, int action) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    allowOnceButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowPanel();
                    allowButton.requestFocus();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Left on key up returns to allowButton; the other arrows are consumed, and other keys return
     * false.
     */
    private boolean onRejectKey(int keyCode, int action) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_UP) {
                    allowButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Reject panel navigation, both on key up: down goes to blackRejectButton, and back hides the
     * panel and refocuses rejectButton.
     */
    private boolean onRejectOnceKey(int keyCode, int action) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    blackRejectButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectPanel();
                    rejectButton.requestFocus();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Up returns to rejectOnceButton; back behaves as in onRejectOnceKey.
     */
    private boolean onBlackRejectKey(int keyCode, int action) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    rejectOnceButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectPanel();
                    rejectButton.requestFocus();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * One listener instance is shared by all six buttons.
     */
    private OnClickListener clickListener = new DialogClickListener(this);

    private OnFocusChangeListener focusListener = new DialogFocusListener(this);

    /**
     * Maps a paint state to a background and text color. Focus gets the focused background with
     * white text, normal gets the normal background with the dark text color, and selected gets
     * the disabled background with white text. Unknown states and a null button are ignored.
     */
    void setButtonState(Button button, int state) {
        if (button != null) {
            switch (state) {
                case stateFocus:
                    SinkUtils.setBackgroundDrawable(button, focusedBackground);
                    button.setTextColor(white);
                    break;
                case stateNormal:
                    SinkUtils.setBackgroundDrawable(button, normalBackground);
                    button.setTextColor(textColor);
                    break;
                case stateSelected:
                    SinkUtils.setBackgroundDrawable(button, disabledBackground);
                    button.setTextColor(white);
                    break;
                default:
                    break;
            }
        }
    }
}
