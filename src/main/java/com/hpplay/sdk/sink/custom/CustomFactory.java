/*
 * Chooses player UI pieces according to BasePlayer.FEATURE_MEDIA_CONTROLLER. Value 2 selects the
 * mi classes, value 3 selects the dongle player view, and any other value uses the default
 * business classes. It also fills parallel menu lists (ids, icons, titles, details) for the player
 * and mirror settings, with entries gated by cloud config, preferences and the device upgrade
 * value. A key handler and a 4K tips dialog cover one model and the value 3 mode. All members are
 * static and keep no state.
 */
package com.hpplay.sdk.sink.custom;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.MediaControllerView;
import com.hpplay.sdk.sink.business.player.PlayerController;
import com.hpplay.sdk.sink.business.player.SimplePlayerController;
import com.hpplay.sdk.sink.business.widget.CircleProgress;
import com.hpplay.sdk.sink.business.widget.ShineProgress;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.custom.mi.CustomMediaControllerView;
import com.hpplay.sdk.sink.custom.mi.MiCircleProgress;
import com.hpplay.sdk.sink.custom.mi.MiMenuController;
import com.hpplay.sdk.sink.custom.mi.SeekStepCalculator;
import com.hpplay.sdk.sink.custom.skyworth.DongleMediaControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.List;

public class CustomFactory {
    private static final String TAG = "Custom";

    /**
     * Value 2 gives CustomMediaControllerView and 3 gives DongleMediaControllerView. Any other
     * value gives MediaControllerView.
     */
    public static BasePlayer createPlayer(Context context, OutParameters outParameters) {
        BasePlayer basePlayer;
        if (BasePlayer.FEATURE_MEDIA_CONTROLLER == 2) {
            basePlayer = new CustomMediaControllerView(context, outParameters);
        } else if (BasePlayer.FEATURE_MEDIA_CONTROLLER == 3) {
            basePlayer = new DongleMediaControllerView(context, outParameters);
        } else {
            basePlayer = new MediaControllerView(context, outParameters);
            // Colour 0 is fully transparent ARGB; only the default view gets it.
            basePlayer.setBackgroundColor(0);
        }
        return basePlayer;
    }

    public static PlayerController createPlayerController() {
        // Only value 2 uses SeekStepCalculator; value 3 falls back to SimplePlayerController.
        if (BasePlayer.FEATURE_MEDIA_CONTROLLER == 2) {
            return new SeekStepCalculator();
        } else {
            return new SimplePlayerController();
        }
    }

    public static View createProgress(Context context, int type) {
        View duration;
        // In mode 2 the type argument is ignored. Otherwise type 1 gives ShineProgress and any
        // other type gives CircleProgress, with base stroke widths of 8 and 15 scaled to the
        // screen.
        if (BasePlayer.FEATURE_MEDIA_CONTROLLER == 2) {
            duration = new MiCircleProgress(context);
            ((MiCircleProgress) duration).setStrokeWidth(SinkUtils.scaleToScreenInt(8));
        } else {
            switch (type) {
                case 1:
                    duration = new ShineProgress(context);
                    duration.setBackgroundColor(0);
                    break;
                default:
                    duration = new CircleProgress(context);
                    ((CircleProgress) duration).setStrokeWidth(SinkUtils.scaleToScreenInt(15));
                    break;
            }
        }
        return duration;
    }

    public static AbsMenuController createMenuController(Context context, ViewGroup rootView, int screenMode) {
        // The mi menu is used only for mode 2 with screenMode 1. Every other combination gets
        // PlayerSetController, which alone receives rootView.
        if (BasePlayer.FEATURE_MEDIA_CONTROLLER == 2 && screenMode == 1) {
            return new MiMenuController(context);
        }
        return new PlayerSetController(context, rootView);
    }

    /**
     * ids, icons and titles stay index-aligned. details gets no entries in mode 2 or for the
     * preempt items, so it can end up shorter than ids.
     */
    public static void fillMenuItems(List<Integer> ids, List<String> icons, List<String> titles, List<String> details) {
        if (BasePlayer.FEATURE_MEDIA_CONTROLLER == 2) {
            ids.add(300);
            ids.add(301);
            ids.add(303);
            icons.add("mi_menu_aspect_ratio_normal");
            icons.add("mi_menu_setting_normal");
            icons.add("mi_menu_version");
            titles.add(Resource.getString("mi_screen_rate"));
            titles.add(Resource.getString("mi_player_set"));
            // The version title replaces the __VERSION__ placeholder with the trimmed build
            // version name.
            titles.add(Resource.getString("version").replace("__VERSION__", getVersionName()));
        } else {
            ids.add(100);
            details.add(Resource.getString("player_change"));
            icons.add("set_player");
            // Titles in this branch are added as raw names, not resolved through
            // Resource.getString as in mode 2. Only the detail for id 100 is resolved.
            titles.add("player_setting");

            ids.add(102);
            details.add("");
            icons.add("set_play_decode");
            titles.add("play_player_decode");

            ids.add(103);
            details.add("");
            icons.add("set_play_surface");
            titles.add("play_player_mode");

            // The speed item comes after 103, so ids read 100, 102, 103, 101 when it is enabled.
            if (Session.getInstance().getCloudConfig().isPlaySpeedEnabled()) {
                ids.add(101);
                details.add("");
                icons.add("set_speed");
                titles.add("play_speed");
            }

            // Switch value 1 adds two ids with their icons and titles but no details.
            if (Preference.getInstance().getPreemptSwitch() == 1) {
                ids.add(200);
                ids.add(201);
                icons.add("set_harass_global");
                icons.add("set_harass_local");
                titles.add("preempt_cloud");
                titles.add("preempt_local");
            }
        }
    }

    private static String getVersionName() {
        String versionName = BuildConfigSupport.getBuVersionName();
        // Cuts at the first hyphen: "1.2.3-beta" becomes "1.2.3". A name without a hyphen is
        // returned unchanged.
        if (versionName.contains("-")) {
            versionName = versionName.substring(0, versionName.indexOf("-"));
        }
        return versionName;
    }

    public static void fillMirrorItems(Context context, List<Integer> ids, List<String> icons,
                                       List<String> titles, List<String> details) {
        // Four fixed mirror items 1 to 4, each with a detail, icon and title at the same index.
        ids.add(1);
        ids.add(2);
        ids.add(3);
        ids.add(4);

        details.add(Resource.getString("tip_surface_type"));
        details.add(Resource.getString("tip_resolution"));
        details.add(Resource.getString("tip_max_fps"));
        details.add(Resource.getString("tip_mirror_reset"));

        icons.add("set_mirror_model");
        icons.add("set_resolution");
        icons.add("set_frame");
        icons.add("set_mirror_reset");

        titles.add("surface_type");
        titles.add("mirror_fenbianlv");
        titles.add("mirror_zuidazhenlv");
        titles.add("mirror_reset");


        // The PIN item needs the upgrade value to be exactly 1, or this package name. Conference
        // enables its client for any nonzero value.
        if (1 == DeviceFeature.getUpgradeValue()
                || "com.hpplay.happyplay.ent".equals(context.getPackageName())) {
            ids.add(5);
            details.add(Resource.getString("tip_mirror_pin"));
            icons.add("set_mirror_pin");
            titles.add("mirror_pin");
        }

        // The same preempt pair as in fillMenuItems, again without details.
        if (Preference.getInstance().getPreemptSwitch() == 1) {
            ids.add(200);
            ids.add(201);
            icons.add("set_harass_global");
            icons.add("set_harass_local");
            titles.add("preempt_cloud");
            titles.add("preempt_local");
        }

    }

    private static final int keyCodeNetworkMode = 223;

    public static boolean handleKeyEvent(Context context, KeyEvent event) {
        boolean handled = false;
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        switch (keyCode) {
            case keyCodeNetworkMode: {
                // Acts only for model "Q3051" and only on key release, so the matching key-down
                // event is left unhandled. Any other key, model or action returns false.
                if ("Q3051".equals(Session.getInstance().getModel()) && action == KeyEvent.ACTION_UP) {
                    SinkLog.i(TAG, "finish by SKYWORTH_DONGLE_KEYCODE_NETWORK_MODE");
                    UiSession.getInstance().destroy();
                    handled = true;
                }
                break;
            }
        }
        return handled;
    }

    public static void show4KVideoTips(Activity activity, int width, int height) {
        // Only in mode 3, and only when the stored flag equals 1. The helper receives the video
        // width and height and decides on the dialog itself.
        if (BasePlayer.FEATURE_MEDIA_CONTROLLER == 3) {
            int flag = Preference.getInstance().getDongle4KVideoTips();
            if (flag != 1) {
                SinkLog.i(TAG, "show4KVideoDialog error showSkyworthDongle4KVideoTips:" + flag);
                return;
            }
            SinkLog.i(TAG, "show4KVideoDialog FEATURE_MEDIA_CONTROLLER:" + BasePlayer.FEATURE_MEDIA_CONTROLLER);
            Session.getInstance().getSkyworthHelper().tryShowDialog(activity, width, height);
        }
    }


}
