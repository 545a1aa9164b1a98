/*
 * A single process-wide instance. getAuthResult first records the asking device, then checkAuth
 * looks up that device's saved entry in PreemptSaver and decides. A device that must be asked is
 * saved at once, while an accepted or refused one is not. acceptPreempt saves the device after the
 * user agrees, and onUserBeanChanged keeps that kept entry in step with PreemptSaver edits;
 * release forgets both.
 */
package com.hpplay.sdk.sink.business.preempt;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreemptSaver;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Decides whether a source device may cast, from the saved device lists (1 allowed, 2 refused,
 * 3 ask each time) and the anti-harassment switch of its network (100 cloud, 101 local: 2 on);
 * keeps the device that asked last and the device whose cast was accepted.
 */
public class PreemptManager {
    private static final String TAG = "PT_PreemptManager";
    public static final int AUTH_ACCEPT = 200;
    public static final int AUTH_REFUSED = 453;
    public static final int AUTH_ASK = 499;
    private static PreemptManager sInstance;
    private final Context context;
    private InputPreemptBean inputPreemptBean;
    private CachedPreemptBean userData;

    private PreemptManager(Context context) {
        this.context = context;
    }

    public static synchronized PreemptManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context outlives any activity, so the singleton never keeps one
            // alive.
            sInstance = new PreemptManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Records the device that asks to cast now.
     */
    public void preempt(InputPreemptBean bean) {
        SinkLog.i(TAG, "preempt " + bean);
        inputPreemptBean = bean;
    }

    public InputPreemptBean getInputPreemptBean() {
        return inputPreemptBean;
    }

    public AuthResultBean getAuthResult(InputPreemptBean bean) {
        // The asker is recorded even when it ends up refused, so getPreemptMode follows its
        // network.
        preempt(bean);
        AuthResultBean result = checkAuth(bean);
        // a device to be asked is kept first: the prompt shows it and the choice made there is saved on it
        if (result.authResult == AUTH_ASK) {
            keep(bean);
        }
        return result;
    }

    public AuthResultBean checkAuth(InputPreemptBean bean) {
        AuthResultBean result = new AuthResultBean();
        result.inputPreemptBean = bean;
        result.cachedPreemptBean = PreemptSaver.getInstance(context).findBean(bean);
        // A device never saved counts as list type 0, which matches neither list and falls through
        // to the network switch.
        int listType = result.cachedPreemptBean == null ? 0 : result.cachedPreemptBean.listType;
        // The refused list wins over everything, even with the anti-harassment switch off.
        if (listType == PreemptSaver.LIST_TYPE_PREEMPT) {
            result.authResult = AUTH_REFUSED;
        } else if (listType == PreemptSaver.LIST_TYPE_NORMAL || Preference.getInstance().getHarassMode(bean.netType) != 2) {
            result.authResult = AUTH_ACCEPT;
        } else {
            result.authResult = AUTH_ASK;
        }
        SinkLog.i(TAG, "checkAuth " + result);
        return result;
    }

    /**
     * The device may cast: it is saved (or its saved entry updated) and becomes the current user.
     */
    public void acceptPreempt(InputPreemptBean bean) {
        SinkLog.i(TAG, "acceptPreempt " + bean);
        keep(bean);
    }

    private void keep(InputPreemptBean bean) {
        PreemptSaver saver = PreemptSaver.getInstance(context);
        saver.updateUserBean(bean); // answers the entry as it was before: none for a new device
        // Reads the entry back after the update, so userData holds the saved state rather than the
        // input bean.
        userData = saver.findBean(bean);
    }

    public CachedPreemptBean getUserData() {
        return userData;
    }

    /**
     * A saved entry changed or was deleted: the current user follows it.
     */
    public void onUserBeanChanged(CachedPreemptBean bean) {
        // Matches by key; a null on either side leaves the current user unchanged.
        if (userData != null && bean != null && TextUtils.equals(userData.key, bean.key)) {
            SinkLog.i(TAG, "onUserBeanChanged " + bean);
            userData = bean;
        }
    }

    /**
     * Preempt mode of the network of the device that asked last (the local network before any).
     */
    public int getPreemptMode() {
        return Preference.getInstance().getPreemptModel(inputPreemptBean == null ? 101 : inputPreemptBean.netType);
    }

    /**
     * Preempt mode of the local network.
     */
    public int getMode() {
        return Preference.getInstance().getPreemptModel(101);
    }

    public void release() {
        SinkLog.i(TAG, "release");
        inputPreemptBean = null;
        userData = null;
    }
}
