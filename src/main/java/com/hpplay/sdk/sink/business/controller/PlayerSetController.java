/*
 * Side settings menu for the player. setMenuState builds a vertical list of items plus one hidden
 * detail panel per item type. show slides the list and a gradient backdrop in, and dismiss slides
 * whichever panel is in front out to the left. A click goes through PlayerSetClickListener to
 * enterDetail, which shrinks the list and slides the panel in. Back from a panel uses exitDetail
 * to return to the list; Back on the list asks the MenuActionListener to close. A Handler with
 * PlayerSetHandlerCallback runs deferred hides, first-item focus and an 8-second inactivity close.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.view.MenuActionListener;
import com.hpplay.sdk.sink.business.view.SetHarassLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuDetailBean;
import com.hpplay.sdk.sink.business.view.bean.PlayerMenuItem;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerSetController extends AbsMenuController {

    private final String logTag = "PlayerSetController";
    /**
     * These codes must match the cases in PlayerSetHandlerCallback: 1 hides a view, 2 focuses the
     * first item, 3 closes the menu.
     */
    private final int whatHideView = 1;
    private final int whatFocus = 2;
    private final int whatDelayDismiss = 3;
    /**
     * Inactivity timeout, restarted by show and by every key that passes through dispatchKeyEvent.
     */
    private final int delayDismissMs = 8000;
    RelativeLayout menuLayout;
    View firstMenuItem;
    TextView titleView;
    private View slideBackground;
    GradientDrawable background;
    /**
     * Gap above the first item and below the last. It also offsets each divider line.
     */
    private final int itemPadding = SinkUtils.scaleToScreen(0.48f);
    private ViewGroup parentGroup;

    MenuActionListener menuListener;
    /**
     * Refilled by loadMenuData. Its size sets the highlight box height and the number of items and
     * dividers.
     */
    private List<PlayerMenuItem> menuBeans = new ArrayList<>();
    /**
     * 保存下所有二级界面
     */
    Map<Integer, RelativeLayout> detailViews = new HashMap<>();

    /**
     * Option text for each menu type, handed to the matching SetOptionLayout.
     */
    private Map<Integer, MenuDetailBean> detailInfos = new HashMap<>();

    /**
     * The list or detail panel currently in front. It stays null until buildMenu runs, and dismiss
     * ignores calls while it is null.
     */
    private View currentPanel;
    private boolean showing = false;
    /**
     * Comes from DeviceFeature. When false, slide durations become 0, scale and fade are skipped,
     * and hides run at once.
     */
    boolean animated = true;
    /**
     * True while a deferred hide is pending. During that time dispatchKeyEvent swallows non-Back
     * keys.
     */
    private boolean animating = false;

    private Handler handler = new Handler(new PlayerSetHandlerCallback(this));
    private View.OnClickListener clickListener = new PlayerSetClickListener(this);

    private View.OnFocusChangeListener focusListener = new MenuFocusListener(this);
    private Context context;

    public PlayerSetController(Context context, ViewGroup parentGroup) {
        super(context);
        animated = DeviceFeature.isMenuAnimationEnabled();
        this.context = context;
        this.parentGroup = parentGroup;
        background = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(6), HIGHLIGHT_COLOR);
    }

    /**
     * The list is only hidden because it is reused. A detail panel is detached from its parent;
     * enterDetail or exitDetail re-adds it when needed. Clearing animating lets keys through
     * again.
     */
    void hideView(View view) {
        animating = false;
        if (view == null)
            return;
        if (view == menuLayout) {
            menuLayout.clearAnimation();
            menuLayout.setVisibility(View.GONE);
            SinkLog.i(logTag, "hideMenu visibility:" + menuLayout.getVisibility());
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * 构建一级菜单及对应的二级界面
     */
    private void buildMenu(int menuType) {
        // 加载menu数据
        loadMenuData(menuType);

        // The backdrop is HIDDEN_OFFSET_Y wide and starts that far left, off screen. show slides
        // it to x 0 and dismiss slides it back.
        slideBackground = new View(context);
        slideBackground.setX(-HIDDEN_OFFSET_Y);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(HIDDEN_OFFSET_Y, SinkUtils.screenHeight);
        addView(slideBackground, lp2);
        // The gradient runs from opaque black on the left to transparent on the right.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#000000"), Color.parseColor("#00000000")});
        SinkUtils.setBackgroundDrawable(slideBackground, gradientDrawable);

        titleView = new TextView(context);
        titleView.setId(SinkUtils.generateViewId());
        titleView.setText(Resource.getString("player_menu_txt"));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(44));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = SinkUtils.scaleToScreenInt(90);
        lp.leftMargin = SinkUtils.scaleToScreenInt(84);
        addView(titleView, lp);

        menuLayout = new RelativeLayout(context);
        menuLayout.setId(SinkUtils.generateViewId());
        // The list starts off screen at HIDDEN_OFFSET_X. show slides it to MARGIN.
        menuLayout.setX(HIDDEN_OFFSET_X);

        lp = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(454), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = SinkUtils.scaleToScreenInt(200);
        addView(menuLayout, lp);

        View tSelectView = new View(context);
        tSelectView.setBackgroundColor(Color.parseColor("#1affffff"));
        // The highlight box covers all items plus padding at both ends. For example, 4 items give
        // a height of ITEM_HEIGHT*4 + 2*itemPadding.
        lp = new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT * menuBeans.size() + itemPadding * 2);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuLayout.addView(tSelectView, lp);

        int idx = 1;
        // One divider sits between each pair of items, so n items get n-1 lines. Line idx sits at
        // ITEM_HEIGHT*idx + itemPadding from the top.
        while (idx < menuBeans.size()) {
            View line = new View(context);
            line.setBackgroundColor(Color.BLACK);
            lp = new RelativeLayout.LayoutParams(ITEM_WIDTH, 1);
            lp.topMargin = ITEM_HEIGHT * idx + itemPadding;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            menuLayout.addView(line, lp);
            idx++;
        }

        // Ids are generated up front so each item can be placed BELOW the previous one.
        int ids[] = new int[menuBeans.size()];
        idx = 0;
        while (idx < menuBeans.size()) {
            ids[idx] = SinkUtils.generateViewId();
            PlayerMenuItem menuBean = menuBeans.get(idx);
            SetMenuView menuItem = new SetMenuView(context);
            menuItem.setId(ids[idx]);

            // Left and right point back at the item itself, so horizontal keys cannot move focus
            // out of the list.
            menuItem.setNextFocusLeftId(ids[idx]);
            menuItem.setNextFocusRightId(ids[idx]);

            menuItem.setFocusable(true);
            menuItem.setFocusableInTouchMode(true);
            menuItem.setClickable(true);

            menuItem.setOnFocusChangeListener(focusListener);
            menuItem.setItem(menuBean);

            lp = new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (idx > 0) {
                lp.addRule(RelativeLayout.BELOW, ids[idx - 1]);
            } else {
                // The first item takes focus now and is kept for focusFirstItem.
                menuItem.requestFocus();
                firstMenuItem = menuItem;
                lp.topMargin = itemPadding;
            }
            // The last item gets the trailing padding, and its down focus points to itself.
            if (idx == menuBeans.size() - 1) {
                lp.bottomMargin = itemPadding;
                // 防止菜单循环之间转移焦点
                menuItem.setNextFocusDownId(ids[idx]);
            }

            menuLayout.addView(menuItem, lp);
            menuItem.setOnClickListener(clickListener);
            menuItem.setOnKeyListener(new MenuKeyListener(this));
            // detail
            switch (menuBean.menuType) {
                case 1:

                case 2:
                case 3:
                case 4:
                case 5:
                case 100:
                case 101:
                case 102:
                case 103:
                    // Detail panels start off screen at HIDDEN_OFFSET_X and are not added yet;
                    // enterDetail attaches them on first use. A type with no option text gets null
                    // from detailInfos.
                    SetOptionLayout playerSetLayout = new SetOptionLayout(context, detailInfos.get(menuBean.menuType));
                    playerSetLayout.setX(HIDDEN_OFFSET_X);
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp.topMargin = SinkUtils.scaleToScreenInt(284);
                    playerSetLayout.setLayoutParams(lp);
                    detailViews.put(menuBean.menuType, playerSetLayout);
                    break;
                case 200:
                case 201: {
                    // Harass panels take the menu type instead of detail info and have no top
                    // margin.
                    SetHarassLayout harassLayout = new SetHarassLayout(context);
                    harassLayout.setMenuType(menuBean.menuType);
                    harassLayout.setX(HIDDEN_OFFSET_X);
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    harassLayout.setLayoutParams(lp);
                    detailViews.put(menuBean.menuType, harassLayout);
                    break;
                }
            }
            idx++;
        }
        // Right after building, the list is the panel in front.
        currentPanel = menuLayout;

    }

    /**
     * Clears and refills menuBeans and detailInfos from the CustomFactory lists: fillMenuItems for
     * type 1, fillMirrorItems for type 2. Any other type leaves both empty.
     */
    private void loadMenuData(int menuType) {
        menuBeans.clear();
        detailInfos.clear();
        List<Integer> menuIds = new ArrayList<Integer>();
        List<String> icons = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        List<String> options = new ArrayList<String>();
        switch (menuType) {
            case 1:
                CustomFactory.fillMenuItems(menuIds, icons, titles, options);
                Integer ids[] = new Integer[menuIds.size()];
                menuIds.toArray(ids);
                String opts[] = new String[options.size()];
                options.toArray(opts);
                String iconsArr[] = new String[icons.size()];
                icons.toArray(iconsArr);
                String titlesArr[] = new String[titles.size()];
                titles.toArray(titlesArr);

                String tempTitle;
                // The loop length follows the icons list, and ids and titles are read at the same
                // index, so they must be at least as long. Options may be shorter: item i gets
                // detail text only while i < opts.length.
                for (int i = 0; i < iconsArr.length; i++) {
                    PlayerMenuItem menuItem = new PlayerMenuItem();
                    menuItem.menuType = ids[i];
                    menuItem.icon = Resource.getImageUrl(iconsArr[i]);
                    // Titles and icons are stored as resource keys and resolved here. The resolved
                    // title is shared by the menu item and its detail info.
                    tempTitle = Resource.getString(titlesArr[i]);
                    menuItem.title = tempTitle;
                    menuBeans.add(menuItem);
                    // build detail list
                    if (i < opts.length) {
                        MenuDetailBean detailInfo = new MenuDetailBean();
                        detailInfo.title = tempTitle;
                        detailInfo.type = menuItem.menuType;
                        detailInfo.description = opts[i];
                        detailInfos.put(detailInfo.type, detailInfo);
                    }
                }
                break;
            case 2:
                CustomFactory.fillMirrorItems(context, menuIds, icons, titles, options);
                ids = new Integer[menuIds.size()];
                menuIds.toArray(ids);
                iconsArr = new String[icons.size()];
                icons.toArray(iconsArr);
                titlesArr = new String[titles.size()];
                titles.toArray(titlesArr);
                opts = new String[options.size()];
                options.toArray(opts);
                for (int i = 0; i < iconsArr.length; i++) {
                    PlayerMenuItem menuItem = new PlayerMenuItem();
                    menuItem.menuType = ids[i];
                    menuItem.icon = Resource.getImageUrl(iconsArr[i]);
                    tempTitle = Resource.getString(titlesArr[i]);
                    menuItem.title = tempTitle;
                    menuBeans.add(menuItem);
                    // build detail list
                    if (i < opts.length) {
                        MenuDetailBean detailInfo = new MenuDetailBean();
                        detailInfo.title = tempTitle;
                        detailInfo.type = menuItem.menuType;
                        detailInfo.description = opts[i];
                        detailInfos.put(detailInfo.type, detailInfo);
                    }
                }
                break;
        }
    }

    /**
     * Attaches the panel if needed, shrinks the list to scale 0, and fades and slides the panel to
     * MARGIN. It then makes the panel current and hides the list, either at once or after 400 ms
     * when animated. A null panel only updates the title.
     */
    void enterDetail(PlayerMenuItem menuBean, RelativeLayout rightLayout, View leftLayout) {
        SinkLog.i(logTag, "inDetailView " + rightLayout + " / " + leftLayout);
        if (titleView != null) {
            titleView.setText(menuBean.title);
        }
        if (rightLayout == null)
            return;

        if (rightLayout.getParent() == null) {
            addView(rightLayout);
        }
        animateScale(leftLayout, 0f, 0f);

        rightLayout.setVisibility(View.VISIBLE);
        animateAlpha(rightLayout, 1f);
        animateSlideIn(rightLayout, MARGIN);

        currentPanel = rightLayout;
        hideOrDefer(leftLayout);
    }

    private void exitDetail(String title, RelativeLayout rightLayout, View leftLayout) {
        SinkLog.i(logTag, "outDetailView " + rightLayout + " / " + leftLayout);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (rightLayout == null)
            return;
        if (rightLayout.getParent() == null) {
            SinkLog.i(logTag, "outDetailView add view");
            addView(rightLayout);
        }
        // leftLayout is the detail panel here. Its target x of -(list width + list x) moves it
        // fully past the left edge.
        animateSlideIn(leftLayout, -menuLayout.getWidth() - menuLayout.getX());
        rightLayout.setVisibility(View.VISIBLE);
        SinkLog.i(logTag, "outDetailView " + rightLayout.getChildCount());
        // Restores the list from the scale 0 that enterDetail left it at.
        animateScale(rightLayout, 1f, 1f);
        currentPanel = rightLayout;
        hideOrDefer(leftLayout);

    }

    @Override
    public void show() {
        SinkLog.i(logTag, "show");
        showing = true;
        // If a detail panel was left in front, it is hidden at once and the list is restored
        // before it slides in.
        if (currentPanel != null && currentPanel != menuLayout) {
            hideView(currentPanel);
            titleView.setText(Resource.getString("player_menu_txt"));
            menuLayout.setVisibility(View.VISIBLE);
            animateScale(menuLayout, 1f, 1f);
            currentPanel = menuLayout;
        }
        animateSlideIn(menuLayout, MARGIN);
        animateWithDuration(slideBackground, 0, animatedDelay(300), new LinearInterpolator());
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        animateAlpha(titleView, 1f);
        // With null, the deferred hide does nothing but clear animating after 400 ms. Non-Back
        // keys are swallowed during the slide-in.
        hideOrDefer(null);
        if (handler != null) {
            handler.removeMessages(whatDelayDismiss);
            // Restarts the 8 s inactivity close, and focuses the first item 300 ms later.
            handler.sendEmptyMessageDelayed(whatDelayDismiss, delayDismissMs);
            handler.sendMessageDelayed(handler.obtainMessage(whatFocus), 300);
        }
    }

    /**
     * Cancels pending focus and timeout messages, then slides the panel in front off to the left
     * and moves the backdrop back out of view.
     */
    @Override
    public void dismiss() {
        if (handler != null) {
            handler.removeMessages(whatFocus);
            handler.removeMessages(whatDelayDismiss);
        }
        if (currentPanel == null) {
            SinkLog.i(logTag, "dismiss ignore");
            return;
        }
        SinkLog.i(logTag, "dismiss " + menuLayout.getX());
        showing = false;
        animateSlideIn(currentPanel, -menuLayout.getWidth() - menuLayout.getX());
        animateWithDuration(slideBackground, -HIDDEN_OFFSET_Y, animatedDelay(300), new LinearInterpolator());
        animateAlpha(titleView, 0f);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Collapses durations to 0 when animations are off. The translation still happens, just
     * instantly.
     */
    private int animatedDelay(int normal) {
        return animated ? normal : 0;
    }

    /**
     * Fades and scales are skipped entirely when not animated, unlike translations.
     */
    private void animateAlpha(View target, float to) {
        if (animated)
            fadeAlpha(target, to);
    }

    private void animateScale(View target, float fromScale, float toScale) {
        if (animated)
            scaleAndFade(target, fromScale, toScale);
    }

    /**
     * Slides use an overshoot of 0.8 over 400 ms, or 0 ms when not animated.
     */
    private void animateSlideIn(View target, float to) {
        animateWithInterpolator(target, to, new OvershootInterpolator(0.8f));
    }

    private void animateWithInterpolator(View target, float to, Interpolator interpolator) {
        animateWithDuration(target, to, animatedDelay(400), interpolator);
    }

    private void animateWithDuration(View target, float to, int duration, Interpolator interpolator) {
        translateXDuration(target, to, duration, interpolator);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Only one deferred hide is kept. A newer request replaces a pending one, so the earlier view
     * is not hidden by this path.
     */
    private void scheduleHide(View leftLayout) {
        SinkLog.i(logTag, "calculateAnimation");
        animating = true;
        if (handler != null) {
            if (handler.hasMessages(whatHideView)) {
                handler.removeMessages(whatHideView);
            }
            handler.sendMessageDelayed(handler.obtainMessage(whatHideView, leftLayout), 400L);
        }
    }

    private void hideOrDefer(View leftLayout) {
        if (!animated) {
            hideView(leftLayout);
        } else {
            scheduleHide(leftLayout);
        }
    }

    /**
     * The state value is the menu type passed to loadMenuData, where 1 and 2 are the handled
     * types.
     */
    @Override
    public void setMenuState(int mState) {
        buildMenu(mState);
    }

    @Override
    public void bindDeviceView(MenuActionListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Runs from the delayed focus message. It requests focus only if the first item does not
     * already hold it.
     */
    final void focusFirstItem() {
        if (firstMenuItem == null)
            return;
        if (!firstMenuItem.hasFocus()) {
            firstMenuItem.requestFocus();
        }
    }

    /**
     * While showing, this consumes every event and acts on key-up only; the key code is not
     * checked here. From a detail panel it goes back to the list and refocuses the first item. On
     * the list it asks the listener to close the menu. When hidden it returns false so the caller
     * can handle the key.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (isShowing()) {
            handled = true;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (currentPanel != null && currentPanel != menuLayout) {
                    // exitDetail asks to hide the same panel again. That second request replaces
                    // this one in scheduleHide.
                    hideOrDefer(currentPanel);
                    exitDetail(Resource.getString("player_menu_txt"), menuLayout, currentPanel);
                    if (firstMenuItem != null) {
                        firstMenuItem.requestFocus();
                    }
                } else {
                    if (menuListener != null)
                        menuListener.onCloseMenu();
                }
            }
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key restarts the 8 s inactivity close.
        if (handler != null) {
            handler.removeMessages(whatDelayDismiss);
            handler.sendEmptyMessageDelayed(whatDelayDismiss, delayDismissMs);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (handleKeyEvent(event)) {
                    return true;
                }
                break;
            default:
                // Non-Back keys are swallowed while showing and a deferred hide is pending.
                if (isShowing() && animating) {
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Drops pending focus and timeout messages. Views, and any pending hide message, are left in
     * place.
     */
    @Override
    public void reset() {
        SinkLog.w(logTag, "release");
        if (handler != null) {
            handler.removeMessages(whatFocus);
            handler.removeMessages(whatDelayDismiss);
        }
    }
}
