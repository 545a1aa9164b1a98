/*
 * Reports enterprise rights and a preempt limit flag as JSON. toJson reads two feature flags from
 * RightsManager, the preempt limit count from Preference and the cached preempt list from the
 * session, then decides limit. makeJson writes manifestVer, enterprise, cm, plat and limit.
 */
package com.hpplay.sdk.sink.pass.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

import org.json.JSONObject;

public class EnterpriseRightBean extends BaseBean {
    private static final String TAG = "PlayerRateBean";
    public int enterprise;
    public int cm;
    public int plat = 100;
    public int limit;
    /**
     * Uid of the sender being checked; it is compared case-insensitively against each cached
     * entry's uids.
     */
    private String sourceUid;


    public EnterpriseRightBean(String sourceUid) {
        manifestVer = 1;
        this.sourceUid = sourceUid;
    }

    public String toJson() {
        String jsonStr;

        if (RightsManager.getInstance().isReceiveContainFeature("LEBO_QYHY")) {
            enterprise = 1;
        } else {
            enterprise = 0;
        }


        if (RightsManager.getInstance().isReceiveContainFeature("LEBO_QYYJX")) {
            cm = 1;
        } else {
            cm = 0;
        }

        int count = Preference.getInstance().getPreemptLimit();

        // limit is 0 for enterprise receivers, for a negative stored limit, or when there is no
        // sender uid, and the cached list is never read.
        if (enterprise == 1 || count < 0 || TextUtils.isEmpty(sourceUid)) {
            limit = 0;
            return makeJson(enterprise, cm, plat, limit);
        }

        List<CachedPreemptBean> list = Session.getInstance().getBusinessHelper().getCachedPreemptList();

        // A missing cached list, or a stored limit of 0, gives limit 1.
        if (list == null || count == 0) {
            limit = 1;
            return makeJson(enterprise, cm, plat, limit);
        }

        if (list != null) {
            // With count 3 and four cached entries, limit is 0 if any entry's uids contain the
            // sender uid, else 1. With only two entries, fewer than count, limit is 0.
            if (list.size() >= count) {
                for (CachedPreemptBean bean : list) {
                    if (TextUtils.isEmpty(bean.uids)) {
                        continue;
                    }
                    if (bean.uids.toUpperCase().contains(sourceUid.toUpperCase())) {
                        limit = 0;
                        return makeJson(enterprise, cm, plat, limit);
                    }
                }
                limit = 1;
            } else {
                limit = 0;
            }
        }

        jsonStr = makeJson(enterprise, cm, plat, limit);
        return jsonStr;
    }

    /**
     * Returns an empty string if building the JSON throws.
     */
    private String makeJson(int enterprise, int cm, int plat, int limit) {
        String str = "";
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);
            jb.put("enterprise", enterprise);
            jb.put("cm", cm);
            jb.put("plat", plat);
            jb.put("limit", limit);
            String jsonStr = jb.toString();
            str = jsonStr;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            str = "";
        }
        return str;
    }

}
