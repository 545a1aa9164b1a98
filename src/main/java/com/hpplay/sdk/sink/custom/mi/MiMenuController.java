/*
 * Builds and drives a right-aligned, page-based player menu. setMenuState rebuilds everything: a
 * title, a vertical list of entries from CustomFactory, and prebuilt pages stored in menus by
 * entry id. showSubMenu hides the current page, pushes it on backStack and shows the new page;
 * back pops the stack, so it holds every page above the list in LIFO order. The Back key, reset
 * and dismiss all unwind through back. Only when the stack is empty does the player's listener get
 * asked to close the menu.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.MenuActionListener;
import com.hpplay.sdk.sink.business.view.SetMenuLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuDetailBean;
import com.hpplay.sdk.sink.business.view.bean.PlayerMenuItem;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Player menu of the mi UI: a list of entries (300 screen ratio, 301 player settings, 303
 * version) on the right, each opening its page in place; Back returns one page, then closes.
 */
public class MiMenuController extends AbsMenuController {
    private static final String TAG = "MI_MenuController";
    private Context context;
    /** the player's listener, given by bindDeviceView */
    MenuActionListener callback;
    /** what the pages report to; it opens page 302 itself */
    MenuActionListener menuListener = new MiMenuListener(this);
    /** pages by entry id */
    Map<Integer, View> menus = new HashMap<>();
    /**
     * Stroked highlight 6 design pixels wide, scaled to the screen and built once in the
     * constructor.
     */
    Drawable focusDrawable;
    /**
     * When not null, back gives this view focus on returning to the list.
     */
    View focusedView;
    /** level of a page opened from the list, and of one opened from a page */
    int menuMode = MODE_SECOND;
    int showMode = MODE_THIRD;
    private LinearLayout listLayout;
    private TextView titleView;
    /**
     * The page now visible; it is the list itself right after setMenuState.
     */
    private View currentPage;
    /**
     * Pages hidden by showSubMenu, most recent first; an empty stack means the list is showing.
     */
    private LinkedList<View> backStack = new LinkedList<>();
    /**
     * Level of the visible page: MODE_DEFAULT on the list, otherwise the mode given to
     * showSubMenu, or menuMode after a back step. Here it is only logged.
     */
    private int level = MODE_DEFAULT;

    public MiMenuController(Context context) {
        super(context);
        this.context = context;
        focusDrawable = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(6), HIGHLIGHT_COLOR);
    }

    @Override
    public void bindDeviceView(MenuActionListener menuListener) {
        this.callback = menuListener;
    }

    @Override
    public void setMenuState(int currentLevel) {
        // Starting from scratch detaches old views and forgets pages and history, so calling this
        // twice does not duplicate entries.
        removeAllViews();
        menus.clear();
        backStack.clear();
        List<Integer> ids = new ArrayList<>();
        List<String> icons = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The loop reads icons and titles at each index of ids, so both lists must be at least as
        // long as ids; the fourth list is discarded.
        CustomFactory.fillMenuItems(ids, icons, titles, new ArrayList<String>());

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(44));
        titleView.setText(Resource.getString("player_menu_txt"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.topMargin = SinkUtils.scaleToScreenInt(90);
        lp.rightMargin = MARGIN;
        addView(titleView, lp);

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < ids.size(); i++) {
            PlayerMenuItem item = new PlayerMenuItem();
            item.menuType = ids.get(i);
            item.icon = Resource.getImageUrl(icons.get(i));
            item.title = titles.get(i);
            item.action = titles.get(i);
            SetMenuView view = new SetMenuView(context);
            view.setItem(item);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnClickListener(new MenuClickListener(this));
            view.setOnFocusChangeListener(new MenuFocusListener(this));
            listLayout.addView(view, new LinearLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
            // Only ids 300 and 301 get prebuilt pages; any other id gets no entry in menus.
            if (item.menuType == CODE_300) {
                menus.put(CODE_300, new SetOptionLayout(context, detail(CODE_300, item.title)));
            } else if (item.menuType == CODE_301) {
                // Entry 301 opens a one-item list whose item, 302, has its own options page, so
                // 302 sits one level deeper.
                PlayerMenuItem progress = new PlayerMenuItem();
                progress.menuType = CODE_302;
                progress.title = Resource.getString("mi_show_progress");
                progress.action = progress.title;
                menus.put(CODE_301, new SetMenuLayout(context, Collections.singletonList(progress)));
                menus.put(CODE_302, new SetOptionLayout(context, detail(CODE_302, progress.title)));
            }
        }
        // The list is the root page; it is pushed only when a sub page opens over it.
        currentPage = listLayout;
        addView(listLayout, pageParams());
    }

    private MenuDetailBean detail(int type, String title) {
        MenuDetailBean bean = new MenuDetailBean();
        bean.type = type;
        bean.title = title;
        return bean;
    }

    /**
     * Every page shares this placement: right-aligned, 200 design pixels from the top, below the
     * title at 90.
     */
    private RelativeLayout.LayoutParams pageParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.topMargin = SinkUtils.scaleToScreenInt(200);
        lp.rightMargin = MARGIN;
        return lp;
    }

    /**
     * Replaces the shown page with layout, titled title; mode is the level of the new page. A
     * missing layout keeps the current page.
     */
    public void showSubMenu(String title, RelativeLayout layout, int mode) {
        SinkLog.i(TAG, "showSubMenu " + title + " mode: " + mode);
        if (layout == null) {
            return;
        }
        // The hidden page goes on the stack so that Back can restore it.
        if (currentPage != null) {
            currentPage.setVisibility(View.GONE);
            backStack.push(currentPage);
        }
        // A page is attached on its first show and then only toggled, so the view tree holds one
        // copy of each. setMenuState's removeAllViews detaches them again.
        if (layout.getParent() == null) {
            addView(layout, pageParams());
        }
        layout.setVisibility(View.VISIBLE);
        // Focus moves into the new page so that D-pad keys reach it.
        layout.requestFocus();
        titleView.setText(title);
        currentPage = layout;
        level = mode;
    }

    @Override
    public void reset() {
        // Unwinds one page at a time, so each step's title and focus restoring runs, ending on the
        // list.
        while (!backStack.isEmpty()) {
            back();
        }
    }

    private void back() {
        // Precondition: backStack is not empty; both callers check this before calling.
        currentPage.setVisibility(View.GONE);
        currentPage = backStack.pop();
        currentPage.setVisibility(View.VISIBLE);
        // Example: opening 301 and then 302 leaves the stack as [301, list]. One Back shows 301
        // with level menuMode; a second shows the list with MODE_DEFAULT.
        level = backStack.isEmpty() ? MODE_DEFAULT : menuMode;
        if (currentPage == listLayout) {
            titleView.setText(Resource.getString("player_menu_txt"));
            if (focusedView != null) {
                focusedView.requestFocus();
            }
        }
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        if (listLayout != null && listLayout.getChildCount() > 0) {
            // Focus starts on the first entry every time the menu is shown.
            listLayout.getChildAt(0).requestFocus();
        }
    }

    @Override
    public void dismiss() {
        // Resetting first means the next show opens on the list, not on a leftover sub page.
        reset();
        setVisibility(View.GONE);
    }

    /** Back goes up one page, or asks the player to close the menu on the list. */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // While the menu is hidden nothing is consumed, and other keys pass through unhandled.
        if (getVisibility() != View.VISIBLE || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Both the down and the up of Back are consumed, but only the up acts, so one press moves
        // exactly one step.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            SinkLog.i(TAG, "back at level " + level);
            if (!backStack.isEmpty()) {
                back();
            } else if (callback != null) {
                callback.onCloseMenu();
            }
        }
        return true;
    }
}
