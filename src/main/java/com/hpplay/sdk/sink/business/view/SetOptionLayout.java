/*
 * Shows the choices for one settings option as a column of selectable PlayerMenu rows, with an
 * optional description below. setOption stores the MenuDetailBean and rebuilds everything, and its
 * numeric type picks a fixed table of labels and matching values. show then reads the current
 * setting from Preference, the session or the player, turns it into a label, and marks and focuses
 * the row whose text equals it. OptionClickListener and OptionKeyListener read the package-visible
 * menus, option, menuListener and menuController fields to report a choice or pass keys on.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.view.bean.MenuDetailBean;
import com.hpplay.sdk.sink.business.widget.PlayerMenu;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SetOptionLayout extends RelativeLayout {
    private final String TAG = "SetOptionLayout";
    private Context context;
    /**
     * menus[i] shows labels[i] and carries values[i] as its tag; the array is rebuilt on every
     * initView for a non-null option.
     */
    PlayerMenu[] menus;
    MenuActionListener menuListener;
    AbsMenuController menuController;
    private RelativeLayout container;
    private String[] labels;
    private String[] values;
    MenuDetailBean option;
    private Preference preference = Preference.getInstance();
    /**
     * Keyed by label, so two equal labels would collapse into one entry and one row fewer would be
     * built.
     */
    private Map<String, String> valueMap = new HashMap<>();
    private OnClickListener clickListener = new OptionClickListener(this);

    public SetOptionLayout(Context context, MenuDetailBean option) {
        super(context);
        this.context = context;
        setOption(option);
    }

    private void initView() {
        // Every rebuild starts empty; a null option adds nothing, not even a description.
        removeAllViews();
        SinkLog.i("SetOptionLayout", "initView " + option);
        if (option != null) {
            SinkLog.i("SetOptionLayout", "initView " + option.type);
            // Each type code sets parallel label and value arrays; show() later picks a label by
            // its position, so the order here must match the stored setting codes.
            switch (option.type) {
                case 1:
                    // Surface values skip 3, so stored value 4 sits at index 3; show() maps it
                    // back by subtracting one.
                    labels = new String[]{Resource.getString("surface_auto_adapt"), Resource.getString("surface_surfaceview"), Resource.getString("surface_glsurfaceview"), Resource.getString("surface_softdecode")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(4)};
                    break;
                case 3:
                    labels = new String[]{Resource.getString("surface_auto_choose"), "30FPS", "60FPS"};
                    values = new String[]{"0", "30", "60"};
                    break;
                case 2:
                    labels = new String[]{"1920X1080", "1280X720", "1280X1080"};
                    values = new String[]{"1920*1080", "1280*720", "1280*1080"};
                    break;
                case 4:
                    labels = new String[]{Resource.getString("surface_auto_adapt"), Resource.getString("mirror_reset_open"), Resource.getString("mirror_reset_close")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                case 300:
                    labels = new String[]{Resource.getString("mi_auto_fit"), Resource.getString("mi_full_screen")};
                    values = new String[]{String.valueOf(0), String.valueOf(1)};
                    break;
                case 101:
                    labels = new String[]{"0.5X", "0.75X", "1.0X","1.25X", "1.5X", "2.0X"};
                    values = new String[]{"0.5","0.75", "1.0", "1.25", "1.5", "2.0"};
                    break;
                case 302:
                    labels = new String[]{Resource.getString("open"), Resource.getString("close")};
                    values = new String[]{String.valueOf(1),String.valueOf(0)};
                    break;
                case 5:
                    labels = new String[]{Resource.getString("mirror_pin_dismiss"), Resource.getString("mirror_pin_auto_dismiss"),  Resource.getString("mirror_pin_shows")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                case 100:
                    labels = new String[]{Resource.getString("surface_auto_choose"), Resource.getString("player_system"), Resource.getString("player_lebo")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                case 103:
                    labels = new String[]{Resource.getString("surface_auto_choose"), Resource.getString("surface_surfaceview"), Resource.getString("surface_glsurfaceview"), Resource.getString("play_surface_texture")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(3)};
                    break;
                case 102:
                    labels = new String[]{Resource.getString("surface_auto_choose"), Resource.getString("play_decode_hard"), Resource.getString("play_decode_soft")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                // An unknown type keeps whatever labels and values the fields already hold.
                default:
                    break;
            }
            // valueMap is rebuilt from the current labels and values, and its size, not
            // labels.length, sets the item count below.
            fillValueMap(labels, values);
            container = new RelativeLayout(context);
            container.setId(SinkUtils.generateViewId());
            GradientDrawable drawable = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(6), Color.parseColor("#33ffffff"));
            SinkUtils.setBackgroundDrawable(container, drawable);
            // Panel height is 96 scaled units per entry, e.g. the four surface choices give a
            // 384-unit panel.
            LayoutParams params = new LayoutParams(SinkUtils.scaleToScreenInt(422), SinkUtils.scaleToScreenInt(96) * valueMap.size());
            int scaleToScreenInt = SinkUtils.scaleToScreenInt(25);
            params.setMargins(scaleToScreenInt, scaleToScreenInt, scaleToScreenInt, scaleToScreenInt);
            addView(container, params);
            // Starting at i = 1 draws one divider per boundary between rows, so n rows get n - 1
            // lines at 96, 192 and so on.
            for (int i = 1; i < valueMap.size(); i++) {
                final View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#80000000"));
                LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                lineParams.topMargin = SinkUtils.scaleToScreenInt(96) * i;
                container.addView(line, lineParams);
            }

            int[] menusId = new int[valueMap.size()];
            menus = new PlayerMenu[valueMap.size()];
            for (int i = 0; i < valueMap.size(); i++) {
                int itemId = SinkUtils.generateViewId();
                menusId[i] = itemId;
                PlayerMenu menu = new PlayerMenu(context);
                menu.setId(itemId);
                setFocusEnabled(menu, true);
                // Sideways focus stays on the row itself, so left and right never move focus away.
                menu.setNextFocusLeftId(menu.getId());
                menu.setNextFocusRightId(menu.getId());
                // Label and value are taken by position i, pairing the visible text with the tag
                // that OptionClickListener reports.
                menu.setLabel(labels[i]);
                menu.setTag(values[i]);
                LayoutParams lp = new LayoutParams(SinkUtils.scaleToScreenInt(422), SinkUtils.scaleToScreenInt(96));
                // Every row aligns to the panel's left edge; the first also aligns to its top,
                // later rows stack below the previous id, and the last traps downward focus on
                // itself.
                lp.addRule(RelativeLayout.ALIGN_LEFT, container.getId());
                if (i > 0) {
                    lp.addRule(RelativeLayout.BELOW, menusId[i - 1]);
                    if (i == valueMap.size() - 1) {
                        menu.setNextFocusDownId(menu.getId());
                    }
                } else {
                    lp.addRule(RelativeLayout.ALIGN_TOP, container.getId());
                }
                // Rows are siblings of the panel inside this layout, drawn over it through the
                // alignment rules.
                addView(menu, lp);
                menu.setOnClickListener(clickListener);
                menu.setOnKeyListener(new OptionKeyListener(this));
                menus[i] = menu;

            }

        }

        // The description goes 84 units below the panel and 25 units in, matching the panel's
        // margin.
        if (option != null && !TextUtils.isEmpty(option.description)) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(32));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.LEFT);
            textView.setText(option.description);
            textView.setPadding(0, 0, 0, 0);
            textView.setIncludeFontPadding(false);
            LayoutParams param = new LayoutParams(SinkUtils.scaleToScreenInt(422), LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.BELOW, container.getId());
            param.topMargin = SinkUtils.scaleToScreenInt(84);
            param.leftMargin = SinkUtils.scaleToScreenInt(25);
            addView(textView, param);
        }
    }

    /**
     * Focus in D-pad mode, focus in touch mode and clickability change together, so a disabled row
     * can neither take focus nor be clicked.
     */
    private void setFocusEnabled(View v, boolean enable) {
        v.setFocusable(enable);
        v.setFocusableInTouchMode(enable);
        v.setClickable(enable);
    }


    /**
     * Rebuilds at once; show() must run afterwards to mark the current choice.
     */
    public void setOption(final MenuDetailBean option) {
        this.option = option;
        initView();
    }

    public MenuDetailBean getOption() {
        return option;
    }

    public void setMenuListener(MenuActionListener listener) {
        this.menuListener = listener;
    }

    public void setMenuController(AbsMenuController controller) {
        this.menuController = controller;
    }

    /**
     * Does nothing until an option is set; the chosen label must equal a row's text exactly, or no
     * row is selected or focused.
     */
    public void show() {
        if (option != null) {
            String selectName = "";
            switch (option.type) {
                case 1:
                    int type = preference.getSurfaceType();
                    // Stored value 4 maps to index 3 because value 3 is not offered, e.g. 4
                    // selects labels[3]; values 0 to 2 index directly.
                    if (type == 4) {
                        selectName = labels[type - 1];
                    } else {
                        selectName = labels[type] ;
                    }
                    break;
                case 2:
                    int[] resolution = preference.getResolution(context);
                    // Any size other than the two listed pairs falls back to the 1280X1080 label,
                    // while an array of the wrong length selects nothing.
                    if (resolution.length != 2) {
                        selectName = "";
                    } else if (resolution[0] == 1920 && resolution[1] == 1080) {
                        selectName = "1920X1080";
                    } else if (resolution[0] == 1280 && resolution[1] == 720) {
                        selectName = "1280X720";
                    } else {
                        selectName = "1280X1080";
                    }
                    break;
                case 3:
                    int frameRate = preference.getFrameRate();
                    // Zero means automatic; any other rate builds a label such as "60FPS", which
                    // only matches a row for 30 or 60.
                    if (frameRate == 0) {
                        selectName = Resource.getString("surface_auto_choose");
                    } else {
                        selectName = frameRate + "FPS";
                    }
                    break;
                case 300:
                    selectName = preference.getScreenMode() == 0 ? Resource.getString("mi_auto_fit") : Resource.getString("mi_full_screen");
                    break;
                case 101:
                    PlayerView view = getPlayerView();
                    float speed = 0;
                    if (view != null) {
                        speed = view.getSpeed();
                    }
                    SinkLog.i("SetOptionLayout","show speed:"+speed);
                    boolean matched = false;
                    // compareTo ignores scale, so the string "1.0" equals a speed of 1; every
                    // listed speed is exact in binary, so the float comparison is exact, e.g.
                    // 0.75f matches the 0.75X row.
                    if (speed > 0) {
                        for (int i = 0; i < values.length; i++) {
                          if(new BigDecimal(values[i]).compareTo(BigDecimal.valueOf(speed)) == 0){
                              selectName = labels[i];
                              matched = true;
                              break;
                          }
                        }
                    }
                    // No player view, a zero speed or an unlisted speed all select the 1.0X row.
                    if (!matched) {
                        selectName = "1.0X";
                    }
                    break;

                case 100:
                    int local = preference.getLocalPlayerType();
                    // The stored player type is used directly as an index, so only 0, 1 or 2 name
                    // a row.
                    selectName = labels[ local ];
                    // The enter event is reported each time show() runs for this option.
                    SinkDataReport.getInstance().reportEnterVideoPlayer();
                    break;
                case 103:
                    int localSurface = preference.getLocalSurfaceType();
                    // Out-of-range surface values fall back to the first, automatic row.
                    if(localSurface < labels.length) {
                        selectName = labels[localSurface];
                    } else {
                        selectName = labels[0];
                    }
                    break;
                case 102:
                    OutParameters outParameters = getOutParameters();
                    if(outParameters!=null) {
                        // The decoder code indexes the labels directly; without output parameters
                        // the first row is chosen.
                        selectName = labels[outParameters.videoDecoder];
                    } else  {
                        selectName = labels[0];
                    }
                    break;
                case 302:
                    // Only state 1 counts as open; every other value selects close.
                    selectName = preference.getCastTipsState() == 1 ? Resource.getString("open") : Resource.getString("close");
                    break;
                case 5:
                    PinCodeSetting setting = Session.getInstance().getPinCodeSetting();
                    // A session pin setting wins: its showType is used, and -1 there defers to
                    // isShow, giving 2 or 0. Without it the stored preference is used, with -1
                    // meaning 1; e.g. showType -1 and isShow true select labels[2].
                    int showType = 1;
                    if (setting != null) {
                        showType = setting.showType;
                        if (showType == -1) {
                            showType = setting.isShow ? 2 : 0;
                        }
                    } else {
                        showType = preference.getPinShowType();
                        if (showType == -1) {
                            showType = 1;
                        }
                    }
                    selectName = labels[ showType];
                    break;
                case 4:
                    int type2 = preference.getMirrorResetType();
                    selectName = labels[ type2];
                    break;
                default:
                    break;
            }
            // Every row is refreshed, clearing the previous mark; the matching row is also given
            // focus.
            for (int i = 0; i < menus.length; i++) {
                PlayerMenu item = menus[i];

                if (TextUtils.equals(item.getText(), selectName)) {
                    item.setIconSelected(true);
                    item.requestFocus();
                } else {
                    item.setIconSelected(false);
                }
            }
        }
    }

    /**
     * Arrays of different lengths leave the map empty, so no rows and no dividers are built.
     */
    private void fillValueMap(String[] labels, String[] values) {
        valueMap.clear();
        if (labels.length != values.length) {
            return;
        }

        for (int i = 0; i < labels.length; i++) {
            valueMap.put(labels[i], values[i]);
        }
    }

    public void refreshVipAuth() {
        SinkLog.i(TAG, "notifyRefreshVipAuthUI");
        // Relies on menus from an earlier build, meaning an option must have been set first.
        for (PlayerMenu view : menus) {
            setFocusEnabled(view, true);
        }
    }



    /**
     * Returns null when no play controller exists, otherwise whatever the controller gives back.
     */
    private PlayerView getPlayerView() {
        PlayController playController = UiSession.getInstance().getPlayController();
        if (playController != null) {
            return playController.getPlayerView();
        } else {
            return null;
        }
    }

    private OutParameters getOutParameters() {
        return UiSession.getInstance().getOutParameters();
    }

}
