/*
 * Builds a small settings panel for one harass-blocking mode, picked by setMenuType as 200 (cloud
 * list) or 201 (local list). The panel holds a two-state SwitchView offering close (value 0) and
 * open (value 2), preset from the stored mode, with a button labelled with the list name below it.
 * Focus, switch changes, clicks and button keys go to separate handler objects constructed with
 * this layout. switchView exists only after setMenuType runs initView, so setMenuType must come
 * before show or key dispatch reaches the switch.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.widget.SwitchChangeListener;
import com.hpplay.sdk.sink.business.widget.SwitchView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

import static com.hpplay.sdk.sink.util.SinkUtils.scaleToScreenInt;

public class SetHarassLayout extends RelativeLayout {
    private final String TAG = "SetHarassLayout";
    private Context context;

    /**
     * Highlight-colour stroke drawable, rebuilt on each initView call.
     */
    GradientDrawable background;
    MenuActionListener menuListener;
    AbsMenuController menuController;
    /**
     * 200 for the cloud list, 201 for the local list; any other value leaves the button text and
     * the switch preset empty.
     */
    int menuType;

    private RelativeLayout container;
    private String[] optionValues;
    private String[] optionLabels;
    /**
     * Maps each option label to its value; filled by putOptions and never cleared, so repeated
     * initView calls overwrite the same keys.
     */
    private Map<String, String> optionMap;
    private SwitchView switchView;
    /**
     * Preference singleton, fetched once when the layout is created.
     */
    private Preference preference = Preference.getInstance();
    private Button button;

    public SetHarassLayout(Context context) {
        super(context);
        this.context = context;
        optionMap = new HashMap<String, String>();
    }

    private void initView() {
        background = DrawableUtils.createDefaultStrokedDrawable(scaleToScreenInt(6),
                AbsMenuController.HIGHLIGHT_COLOR);

        // Drops views from an earlier setMenuType call, so a second call rebuilds the panel
        // instead of stacking a second one.
        removeAllViews();
        optionLabels = new String[]{Resource.getString("preempt_close"),
                Resource.getString("preempt_open")};
        // Value 1 is not offered; a stored 1 is mapped to 0 below, so it shows as closed.
        optionValues = new String[]{String.valueOf(0), String.valueOf(2)};
        putOptions(optionLabels, optionValues);

        String itemText = "";
        String preemptSwitch = "";
        switch (menuType) {
            case 200: // 云端拦截菜单
                itemText = Resource.getString("preempt_list_cloud");
                // Stored mode for code 100. Example: stored 2 matches optionValues[1], so
                // preemptSwitch becomes the open label; stored 1 becomes 0 and selects the close
                // label; stored 5 matches nothing and leaves it empty.
                String cloudStr = String.valueOf(preference.getHarassMode(100));
                if (TextUtils.equals(String.valueOf(1), cloudStr)) {
                    cloudStr = String.valueOf(0);
                }
                SinkLog.i(TAG, "initView cloudStr " + cloudStr);
                for (int i = 0; i < optionValues.length; i++) {
                    if (cloudStr.equals(optionValues[i])) {
                        preemptSwitch = optionLabels[i];
                    }
                }
                break;
            case 201: // 本地拦截菜单
                itemText = Resource.getString("preempt_list_local");
                // Same lookup as the cloud case, using code 101.
                String localStr = String.valueOf(preference.getHarassMode(101));
                if (TextUtils.equals(String.valueOf(1), localStr)) {
                    localStr = String.valueOf(0);
                }
                SinkLog.i(TAG, "initView localStr " + localStr);
                for (int i = 0; i < optionValues.length; i++) {
                    if (localStr.equals(optionValues[i])) {
                        preemptSwitch = optionLabels[i];
                    }
                }
                break;
        }
        // The container only draws the translucent backdrop and divider; the switch and button are
        // added to this layout and placed over it through ALIGN and BELOW rules.
        container = new RelativeLayout(context);
        container.setId(SinkUtils.generateViewId());
        GradientDrawable backDrawable = DrawableUtils.createDefaultStrokedDrawable(scaleToScreenInt(6),
                Color.parseColor("#33ffffff"));
        SinkUtils.setBackgroundDrawable(container, backDrawable);
        // 422 by 192 scaled units: two rows of 96, split by the divider at 96.
        LayoutParams lp = new LayoutParams(scaleToScreenInt(422), scaleToScreenInt(192));
        lp.leftMargin = scaleToScreenInt(25);
        lp.topMargin = scaleToScreenInt(284);
        addView(container, lp);
        //分割线
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#80000000"));
        // The divider is one pixel tall at any scale.
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp1.topMargin = scaleToScreenInt(96);
        container.addView(view, lp1);
        //开关切换
        switchView = new SwitchView(context);
        switchView.setId(SinkUtils.generateViewId());
        switchView.setFocusable(true);
        switchView.setFocusableInTouchMode(true);
        // Left and right focus targets point at the switch itself, so those keys never move focus
        // away from it.
        switchView.setNextFocusLeftId(switchView.getId());
        switchView.setNextFocusRightId(switchView.getId());
        LayoutParams lp2 = new LayoutParams(scaleToScreenInt(422), scaleToScreenInt(96));
        lp2.addRule(RelativeLayout.ALIGN_LEFT, container.getId());
        lp2.addRule(RelativeLayout.ALIGN_TOP, container.getId());
        addView(switchView, lp2);
        switchView.setOnFocusChangeListener(focusListener);
        // preemptSwitch picks the initial selection; it is empty when the stored mode matched no
        // option.
        switchView.setup(Resource.getString("preempt_enable"), optionLabels, optionValues, preemptSwitch);
        switchView.setOnChangedListener(switchListener);
        button = new Button(context);
        button.setId(SinkUtils.generateViewId());
        // Left, right and down keep focus on the button, leaving only up to the default focus
        // search.
        button.setNextFocusLeftId(button.getId());
        button.setNextFocusRightId(button.getId());
        button.setNextFocusDownId(button.getId());
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenInt(33));
        button.setText(itemText);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        button.setPadding(scaleToScreenInt(22), 0, 0, 0);
        LayoutParams lp3 = new LayoutParams(scaleToScreenInt(422), scaleToScreenInt(96));
        lp3.addRule(RelativeLayout.ALIGN_LEFT, switchView.getId());
        lp3.addRule(RelativeLayout.BELOW, switchView.getId());
        addView(button, lp3);
        button.setOnFocusChangeListener(focusListener);
        button.setOnClickListener(clickListener);
        // Keys on the button go to OptionKeyHandler.
        button.setOnKeyListener(new OptionKeyHandler(this));
    }

    private void putOptions(String[] labels, String[] values) {
        // Arrays of different lengths add nothing to the map.
        if (labels.length == values.length) {
            for (int i = 0; i < labels.length; i++) {
                optionMap.put(labels[i], values[i]);
            }
        }
    }

    public void setMenuType(int menuType) {
        SinkLog.i(TAG, "setMenuType " + menuType);
        this.menuType = menuType;
        // Every call rebuilds all child views and re-reads the stored mode.
        initView();
    }

    public void setMenuListener(MenuActionListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setMenuController(AbsMenuController menuController) {
        this.menuController = menuController;
    }

    public void show() {
        // Initial focus goes to the switch, not the button; only types 200 and 201 are reported.
        switchView.requestFocus();
        SinkLog.i(TAG, "show menuType is " + menuType);
        switch (menuType) {
            case 200:
                SinkDataReport.getInstance().reportCloudHarassMenuShow();
                break;
            case 201:
                SinkDataReport.getInstance().reportLocalHarassMenuShow();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "dispatchKeyEvent");
        // Only the arrow highlight is updated here (left key maps to 1, right to 2, with the
        // action for press or release); the event is always passed on to super.
        if (switchView != null) {
            int key = event.getKeyCode();
            switch (key) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (switchView.hasFocus()) {
                        switchView.setArrowActive(1, event.getAction());
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (switchView.hasFocus()) {
                        switchView.setArrowActive(2, event.getAction());
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Field initialisers run at construction, before any setMenuType call, so these handlers
     * already exist when initView attaches them.
     */
    private OnFocusChangeListener focusListener = new FocusChangeHandler(this);
    private SwitchChangeListener switchListener = new SwitchChangeHandler(this);
    private OnClickListener clickListener = new OptionClickHandler(this);
}
