/*
 * Builds a vertical column of focusable SetMenuView rows, one per PlayerMenuItem, over a
 * translucent stroked panel, and wires each row to shared focus and click listeners plus its own
 * key listener. setMenus replaces the items and rebuilds all child views, and show returns focus
 * to the first row. The listeners read the package-visible menuListener, focusDrawable and
 * menuController fields at event time, so setMenuListener and setMenuController take effect on the
 * next event whenever they are called.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.bean.PlayerMenuItem;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.ArrayList;
import java.util.List;

public class SetMenuLayout extends RelativeLayout {
    private final String TAG = "SetMenuLayout";
    private RelativeLayout container;
    private Context context;
    private View focusView;
    private View.OnFocusChangeListener focusListener = new MenuFocusListener(this);
    private View.OnClickListener clickListener = new MenuClickListener(this);
    private List<PlayerMenuItem> menuItems;
    /**
     * Both sizes are scaled to the screen once, when the class loads; a row is 422 by 96 design
     * units.
     */
    private  static final int MENU_WIDTH = SinkUtils.scaleToScreenInt(422);
    private  static final int ITEM_HEIGHT = SinkUtils.scaleToScreenInt(96);
    /**
     * Read by MenuClickListener, MenuFocusListener and MenuKeyListener; the listener and
     * controller stay null until their setters run, and those listeners check for null before use.
     */
    MenuActionListener menuListener;
    GradientDrawable focusDrawable;
    AbsMenuController menuController;

    public SetMenuLayout(Context context, List<PlayerMenuItem> items) {
        super(context);
        this.context = context;
        setMenus(items);
    }

    /**
     * The items are copied into this layout's own list, so later changes to the caller's list do
     * not alter the menu; a null list gives a menu with no rows.
     */
    public void setMenus(List<PlayerMenuItem> items) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.clear();
        if (items !=null) {
            menuItems.addAll(items);
        }
        buildMenu();
    }

    private void buildMenu() {
        if (menuItems == null) {
            return;
        }
        // Recreated on every rebuild; MenuFocusListener paints the focused row with it.
        focusDrawable = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(6), AbsMenuController.HIGHLIGHT_COLOR);
        // Clears the panel and rows of an earlier build so repeated setMenus calls do not stack
        // views.
        removeAllViews();
        container = new RelativeLayout(context);
        container.setId(SinkUtils.generateViewId());
        GradientDrawable drawable = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(6), Color.parseColor("#33ffffff"));
        SinkUtils.setBackgroundDrawable(container, drawable);
        // Panel height grows with the item count, e.g. 3 items give 3 * 96 = 288 scaled units;
        // with no items it is zero high.
        LayoutParams params = new LayoutParams(MENU_WIDTH, ITEM_HEIGHT * menuItems.size());
        int scaleToScreenInt = SinkUtils.scaleToScreenInt(25);
        params.setMargins(scaleToScreenInt, scaleToScreenInt, scaleToScreenInt, scaleToScreenInt);
        addView(container, params);
        final View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#80000000"));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // Only one divider is drawn, one row height down, between the first and second rows.
        lineParams.topMargin = SinkUtils.scaleToScreenInt(96);
        container.addView(line, lineParams);

        int[] menusId = new int[menuItems.size()];
        for (int i = 0; i < menuItems.size(); i++) {
            int itemId = SinkUtils.generateViewId();
            menusId[i] = itemId;
            final PlayerMenuItem item = menuItems.get(i);
            SetMenuView view = new SetMenuView(context);
            view.setId(itemId);
            // Pointing left and right focus at the row itself keeps sideways D-pad moves inside
            // the menu.
            view.setNextFocusLeftId(itemId);
            view.setNextFocusRightId(itemId);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setClickable(true);
            view.setOnFocusChangeListener(focusListener);
            view.setItem(item);
            LayoutParams lp = new LayoutParams(MENU_WIDTH, ITEM_HEIGHT);
            // Later rows stack below the previous row's id; the last row also points downward
            // focus at itself so focus cannot drop out of the menu.
            if (i > 0) {
                lp.addRule(RelativeLayout.BELOW, menusId[i - 1]);
                lp.leftMargin = params.leftMargin;
                if (i == menuItems.size() - 1) {
                    lp.bottomMargin = SinkUtils.scaleToScreenInt(25);
                    view.setNextFocusDownId(menusId[i]);
                }
            } else {
                // The first row sits at the panel's top-left margin, takes focus and is remembered
                // for show().
                view.requestFocus();
                lp.topMargin = params.topMargin;
                lp.leftMargin = params.leftMargin;
                focusView = view;
            }
            // Rows are children of this layout, not of the panel, and line up over it through the
            // shared 25-unit margins.
            addView(view, lp);
            view.setOnClickListener(clickListener);
            view.setOnKeyListener(new MenuKeyListener(this));

        }
    }


    public void setMenuListener(MenuActionListener listener) {
        this.menuListener = listener;
    }

    public void setMenuController(AbsMenuController controller) {
        this.menuController = controller;
    }

    /**
     * focusView is assigned only when a build creates a first row, so show() refocuses the first
     * row of the latest build that had one.
     */
    public void show() {
        if (focusView != null) {
            focusView.requestFocus();
        }
    }

}
