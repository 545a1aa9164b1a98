/*
 * Builds a full-screen RelativeLayout holding the menu controller that CustomFactory makes for
 * settingType, and later lays a PreemptDeviceManagerView over it when a harass entry opens. Keys
 * arrive through dispatchKeyEvent and go to whichever of the two is showing; a non-null
 * deviceManagerView is the only sign that the lists are open. The setters write the chosen values
 * into the shared Preference singleton. setSettingType must be called before the view is created,
 * since onCreateView reads it once.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BaseFragment;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * The player settings menu over the player (type 1 for video, 2 for mirror). The menu entries
 * save their choice here; the harass entries open the device lists of their network.
 */
public class PlayerSetFragment extends BaseFragment {
    private static final String TAG = "PlayerSetFragment";
    /**
     * Set from getActivity in onCreateView; null before that.
     */
    Context context;
    PlayerTypeListener playerTypeListener;
    /**
     * Stays 1 when setSettingType is never called.
     */
    private int settingType = 1;
    private RelativeLayout rootView;
    private AbsMenuController menuController;
    /**
     * Non-null only while the device lists are on screen; dispatchKeyEvent routes keys by it.
     */
    private PreemptDeviceManagerView deviceManagerView;
    private final Preference preference = Preference.getInstance();

    public void setSettingType(int type) {
        settingType = type;
    }

    public void setOnChangePlayerListener(PlayerTypeListener listener) {
        playerTypeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SinkLog.i(TAG, "onCreateView type: " + settingType);
        context = getActivity();
        rootView = new RelativeLayout(context);
        menuController = CustomFactory.createMenuController(context, rootView, settingType);
        menuController.bindDeviceView(new PlayerSetMenuListener(this));
        menuController.setMenuState(settingType);
        rootView.addView(menuController, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The menu slides in once it has been laid out.
        rootView.post(new PlayerSetRefreshTask(this));
        return rootView;
    }

    public void refresh() {
        // Does nothing before onCreateView has built the controller.
        if (menuController != null) {
            menuController.show();
        }
    }

    /**
     * Keys go to the device lists while they show (back closes them), otherwise to the menu.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (deviceManagerView != null) {
            // Back is handled here rather than by the lists, so they never see it.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Removal happens on release only, while the press is also consumed, so one
                    // back press closes the lists without reaching the menu.
                    rootView.removeView(deviceManagerView);
                    deviceManagerView = null;
                    menuController.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return deviceManagerView.dispatchKeyEvent(event);
        }
        // With no controller yet, every key is reported as unhandled.
        return menuController != null && menuController.handleKeyEvent(event);
    }

    public void closeMenu() {
        SinkLog.i(TAG, "closeMenu");
        if (menuController != null) {
            menuController.dismiss();
        }
        // Skipped when the fragment is not added, since it then has no manager to pop.
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Opens the device lists of the network (100 cloud, 101 local) over the menu.
     */
    public void openHarassMenu(int netType) {
        SinkLog.i(TAG, "openHarassMenu " + netType);
        // Must run after onCreateView, because rootView, context and menuController are used here.
        deviceManagerView = new PreemptDeviceManagerView(context);
        deviceManagerView.init(netType);
        rootView.addView(deviceManagerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // INVISIBLE keeps the menu's layout space, and VISIBLE restores it when back closes the
        // lists.
        menuController.setVisibility(View.INVISIBLE);
    }

    public void saveHarassMode(Integer mode, int netType) {
        preference.setPreemptMode(mode, netType);
    }

    /**
     * Mirror render choice (0 auto, 1 SurfaceView, 2 GL surface, 4 soft decoding).
     */
    public void setMirrorMode(Integer mode) {
        // One mode value goes to both the decoder and the surface type settings.
        preference.setMirrorDecoder(mode);
        preference.setMirrorSurfaceType(mode);
    }

    /**
     * Mirror resolution as "width*height".
     */
    public void applyChoice(String value) {
        // Splits on a literal asterisk: "1920*1080" gives 1920 and 1080. A value without an
        // asterisk or with non-numeric parts throws instead of saving.
        String[] size = value.split("\\*");
        preference.setResolution(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }

    /**
     * Mirror frame rate (0 automatic).
     */
    public void setDonglePowerMode(Integer fps) {
        preference.setMaxFps(fps);
    }

    public void resetMirrorPlayer(Integer type) {
        preference.setResetPlayerWhenMirror(type);
    }

    public void setPinShowType(Integer type) {
        preference.setPinShowType(type);
    }

    public void setPlayerType(Integer type) {
        preference.setPlayerType(type);
    }

    public void setSurfaceType(Integer type) {
        preference.setVideoSurfaceType(type);
    }

    /**
     * Screen mode: 0 fit, 1 full screen.
     */
    public void setHdrDecodeMode(Integer mode) {
        preference.setDisplayMode(mode);
    }

    /**
     * Cast tips on (1) or off (0).
     */
    public void setDonglePowerTime(Integer state) {
        preference.setMirrorLoadingEnable(state);
    }
}
