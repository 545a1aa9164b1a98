/*
 * Persists device entries used for preemption in two SharedPreferences files, one for net type 100
 * (cloud) and one for net type 101 (local), each mirrored by an in-memory list of
 * CachedPreemptBean. The single instance loads both files when it is built, and callers then add,
 * merge, retag or delete entries. Each write updates the matching list and rewrites the bean's
 * JSON under its key. Lookups go through findBean, which picks the list by net type and matches on
 * mac, hid, idfa and then uids. Setting a bean to the preempt list type, or deleting one, notifies
 * PreemptManager.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.business.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PreemptSaver {
    private final String TAG = "PT_PreemptSaver";

    public static final int NET_TYPE_CLOUD = 100;
    public static final int LIST_TYPE_NORMAL = 1;
    public static final int LIST_TYPE_PREEMPT = 2;
    public static final int LIST_TYPE_LOCKED = 3;

    private final String netUserFileName = "netuserfile";
    private final String localUserFileName = "localuserfile";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PreemptSaver instance;
    private SharedPreferences cloudPrefs;
    private SharedPreferences localPrefs;
    /**
     * These lists hold the same objects that getBeans and findBean hand out, so changing a
     * returned bean changes the cache directly.
     */
    private List<CachedPreemptBean> cloudBeans = new ArrayList<>();
    private List<CachedPreemptBean> localBeans = new ArrayList<>();
    private Context context;

    private PreemptSaver(Context context) {
        this.context = context;
        cloudPrefs = context.getSharedPreferences(netUserFileName, Context.MODE_PRIVATE);
        localPrefs = context.getSharedPreferences(localUserFileName, Context.MODE_PRIVATE);
        loadAll();
    }

    /**
     * Only the context passed on the first call is used; later calls ignore their argument and
     * return the existing instance.
     */
    public static synchronized PreemptSaver getInstance(Context context) {
        if (instance == null) {
            instance = new PreemptSaver(context);
        }
        return instance;
    }

    /**
     * Sorting happens only here at load time; beans saved later are appended to the end of their
     * list, or put in the place of the entry they replace.
     */
    private void loadAll() {
        readPreferences(cloudPrefs, NET_TYPE_CLOUD, cloudBeans);
        readPreferences(localPrefs, 101, localBeans);
        Collections.sort(cloudBeans, new UpdateTimeComparator(this));
        Collections.sort(localBeans, new UpdateTimeComparator(this));
    }

    /**
     * Returns the live list rather than a copy; any net type other than 100 or 101 gives null.
     */
    public List<CachedPreemptBean> getBeans(int netType) {
        List<CachedPreemptBean> beans = null;
        switch (netType) {
            case NET_TYPE_CLOUD:
                beans = cloudBeans;
                break;
            case 101:
                beans = localBeans;
                break;
        }
        return beans;
    }

    /**
     * Each stored value is a JSON string parsed into a CachedPreemptBean. Entries with an empty
     * key, a null value or JSON that fails to parse are skipped but left in storage.
     */
    private void readPreferences(SharedPreferences preferences, int netType, List<CachedPreemptBean> list) {
        Map<String, ?> map = preferences.getAll();
        if (map != null && map.size() > 0) {
            SinkLog.i(TAG, "readPreferences size: " + map.size());
            for (Object object : map.keySet()) {
                String key = object == null ? null : object.toString();
                if (TextUtils.isEmpty(key)) continue;
                Object json = map.get(key);
                if (json == null) continue;
                CachedPreemptBean bean = JsonWrapper.fromJson(json.toString(), CachedPreemptBean.class);
                if (bean == null) continue;
                // cloud entries with the normal list type are dropped from storage
                if (bean.listType == LIST_TYPE_NORMAL && netType == NET_TYPE_CLOUD) {
                    // apply writes asynchronously, so the removal may not yet be on disk when
                    // loading finishes.
                    preferences.edit().remove(key).apply();
                    continue;
                }
                list.add(bean);
            }
        }
    }

    public boolean addDevice(PreemptInfo preemptInfo) {
        boolean result = true;
        // Rejects a null input, an empty mac, or a zero list type or net type with false;
        // otherwise the result is true whether the device was inserted or merged.
        if (preemptInfo == null || TextUtils.isEmpty(preemptInfo.mac) || preemptInfo.listType == 0 || preemptInfo.netType == 0) {
            SinkLog.w(TAG, "addNewPreemptInfo ignore,invalid preemptInfo");
            return false;
        }
        CachedPreemptBean preemptInfoBean = CachedPreemptBean.get(preemptInfo);
        // Because mac is known to be non-empty here, findBean tries a mac match first.
        CachedPreemptBean bean = findBean(preemptInfoBean);
        if (bean == null) {
            SinkLog.i(TAG, "addNewPreemptInfo new user info");
            // saveBean gives the new bean a fresh key and update time before storing it.
            saveBean(preemptInfoBean);
        } else {
            SinkLog.i(TAG, "addNewPreemptInfo already has this user info,update it");
            // Merging keeps the existing bean's key, so its stored entry is overwritten in place
            // rather than duplicated.
            mergeBean(bean, preemptInfoBean);
        }
        return result;
    }

    /**
     * Returns the cached bean that was found and merged. When no match exists, the input is stored
     * through addInputBean and null is returned.
     */
    public CachedPreemptBean updateUserBean(InputPreemptBean newUserBean) {
        if (newUserBean == null) {
            return null;
        }
        CachedPreemptBean result = findBean(newUserBean);
        if (result == null) {
            SinkLog.i(TAG, "updateUserBean new user info");
            addInputBean(newUserBean);
        } else {
            SinkLog.i(TAG, "updateUserBean already has this user info,update it");
            mergeBean(result, newUserBean);
        }
        return result;
    }

    private void addInputBean(InputPreemptBean newUserBean) {
        // At least one of hid, mac, idfa or uids must be non-empty, or nothing is stored.
        if (newUserBean == null || (TextUtils.isEmpty(newUserBean.hid) && TextUtils.isEmpty(newUserBean.mac)
                && TextUtils.isEmpty(newUserBean.idfa) && TextUtils.isEmpty(newUserBean.getUids()))) {
            SinkLog.w(TAG, "addNewInputPreemptBean ignore,bean has no valid id");
            return;
        }
        CachedPreemptBean cachedPreemptBean = new CachedPreemptBean();
        cachedPreemptBean.copy(newUserBean);
        saveBean(cachedPreemptBean);
    }

    private void saveBean(CachedPreemptBean cachedPreemptBean) {
        // Key example: with currentTimeMillis 5000 and Math.random 0.000042, generateKey(101)
        // gives "5000-101-42".
        cachedPreemptBean.key = generateKey(cachedPreemptBean.netType);
        cachedPreemptBean.updateTime = System.currentTimeMillis();
        // A net type other than 100 or 101 leaves the bean with a key and time but stores it
        // nowhere.
        switch (cachedPreemptBean.netType) {
            case NET_TYPE_CLOUD:
                saveCloudBean(cachedPreemptBean);
                break;
            case 101:
                saveLocalBean(cachedPreemptBean);
                break;
        }
    }

    /**
     * netType is always taken from newBean, listType only when newBean is a CachedPreemptBean, and
     * hid, mac, idfa and name only fill fields that are empty on the target, never overwriting
     * them. Non-empty uids are passed to addUid.
     */
    private <T extends PreemptBean> void mergeBean(CachedPreemptBean targetBean, T newBean) {
        if (targetBean == null || newBean == null) {
            SinkLog.i(TAG, "updateUserBean invalid" + " targetBean:" + targetBean + "  newUserBean: " + newBean);
            return;
        }
        targetBean.netType = newBean.netType;
        if (newBean instanceof CachedPreemptBean) {
            targetBean.listType = ((CachedPreemptBean) newBean).listType;
            SinkLog.i(TAG, "updateUserBean listType");
        }
        if (TextUtils.isEmpty(targetBean.hid) && !TextUtils.isEmpty(newBean.hid)) {
            targetBean.hid = newBean.hid;
            SinkLog.i(TAG, "updateUserBean hid");
        }
        if (TextUtils.isEmpty(targetBean.mac) && !TextUtils.isEmpty(newBean.mac)) {
            targetBean.mac = newBean.mac;
            SinkLog.i(TAG, "updateUserBean mac");
        }
        if (TextUtils.isEmpty(targetBean.idfa) && !TextUtils.isEmpty(newBean.idfa)) {
            targetBean.idfa = newBean.idfa;
            SinkLog.i(TAG, "updateUserBean idfa");
        }
        if (TextUtils.isEmpty(targetBean.name) && !TextUtils.isEmpty(newBean.name)) {
            targetBean.name = newBean.name;
        }
        if (!TextUtils.isEmpty(newBean.getUids())) {
            targetBean.addUid(newBean.getUids());
        }
        targetBean.updateTime = System.currentTimeMillis();
        // newBean.netType was copied onto targetBean above, so this picks the store the target now
        // belongs to.
        switch (newBean.netType) {
            case NET_TYPE_CLOUD:
                saveCloudBean(targetBean);
                break;
            case 101:
                saveLocalBean(targetBean);
                break;
        }
    }

    /**
     * The input's own net type chooses which list is searched; the matched cached bean is then
     * updated in place.
     */
    public void setListType(InputPreemptBean bean, int listType) {
        CachedPreemptBean cachedPreemptBean = findBean(bean);
        if (cachedPreemptBean == null) {
            SinkLog.w(TAG, "updateListType ignore,can not find cached user bean");
        } else {
            SinkLog.i(TAG, "updateListType input type " + bean.netType + " target type " + cachedPreemptBean.netType);
            setListType(cachedPreemptBean, listType);
        }
    }

    public void setListType(CachedPreemptBean cachedPreemptBean, int listType) {
        if (cachedPreemptBean == null) {
            SinkLog.w(TAG, "updateListType ignore, invalid input");
        } else {
            SinkLog.w(TAG, "updateListType net type " + cachedPreemptBean.netType);
            cachedPreemptBean.listType = listType;
            // PreemptManager is told before the change is persisted.
            if (cachedPreemptBean.listType == LIST_TYPE_PREEMPT) {//更新为抢占列表的用户
                PreemptManager.getInstance(context).onUserBeanChanged(cachedPreemptBean);
            }
            switch (cachedPreemptBean.netType) {
                case NET_TYPE_CLOUD:
                    saveCloudBean(cachedPreemptBean);
                    break;
                case 101:
                    saveLocalBean(cachedPreemptBean);
                    break;
                default:
                    SinkLog.w(TAG, "updateListType ignore, invalid cached net type");
                    break;
            }
        }
    }

    public void updateDevice(CachedPreemptBean bean, int listType) {
        setListType(bean, listType);
    }

    /** Deletes every saved device whose user ids are uids. */
    public void removeByUids(String uids) {
        // Works on a copy because deleteBean removes from cloudBeans and localBeans, which would
        // otherwise change the list being iterated.
        List<CachedPreemptBean> all = new ArrayList<>(cloudBeans);
        all.addAll(localBeans);
        for (CachedPreemptBean bean : all) {
            // This compares the whole uids string, unlike findBean's containsUid test; a null
            // argument matches beans whose uids is null.
            if (TextUtils.equals(bean.uids, uids)) {
                deleteBean(bean);
            }
        }
    }

    public void deleteDevice(CachedPreemptBean bean) {
        deleteBean(bean);
    }

    public List<CachedPreemptBean> queryDevices(int netType) {
        return getBeans(netType);
    }

    public void deleteBean(CachedPreemptBean bean) {
        if (bean == null) {
            SinkLog.i(TAG, "deleteUserBean invalid input");
            return;
        }
        // Beans without a key were never stored and are ignored.
        if (TextUtils.isEmpty(bean.key)) {
            SinkLog.i(TAG, "deleteUserBean empty key");
            return;
        }
        // The manager is notified before the store check below, so a bean whose key is missing
        // from storage still triggers the notification.
        PreemptManager.getInstance(context).onUserBeanChanged(bean);
        switch (bean.netType) {
            case NET_TYPE_CLOUD: {
                if (!cloudPrefs.contains(bean.key)) {
                    SinkLog.i(TAG, "deleteUserBean PREEMPT_CLOUD invalid key");
                    return;
                }
                cloudBeans.remove(bean);
                // commit writes synchronously, so the entry is gone from disk when this returns.
                cloudPrefs.edit().remove(bean.key).commit();
                break;
            }
            case 101: {
                if (!localPrefs.contains(bean.key)) {
                    SinkLog.i(TAG, "deleteUserBean PREEMPT_LOCAL invalid key ");
                    return;
                }
                localBeans.remove(bean);
                localPrefs.edit().remove(bean.key).commit();
                break;
            }
            default:
                SinkLog.i(TAG, "deleteUserBean invalid net type " + bean);
                break;
        }
    }

    /**
     * targetBean must not be null, since its netType is read at once. Example: a target with empty
     * mac and hid "h1" skips the mac search and returns the first cached bean whose hid is "h1".
     */
    public <T extends PreemptBean> CachedPreemptBean findBean(T targetBean) {
        List<CachedPreemptBean> beans = null;
        switch (targetBean.netType) {
            case NET_TYPE_CLOUD:
                beans = cloudBeans;
                break;
            case 101:
                beans = localBeans;
                break;
            default:
                SinkLog.w(TAG, "findUserBean wrong user type, never should be here");
                return null;
        }
        CachedPreemptBean bean = null;
        if (!TextUtils.isEmpty(targetBean.mac)) {
            bean = findBeanBy(beans, targetBean.mac, matchMac);
            if (bean != null) {
                SinkLog.i(TAG, "findUserBean by mac");
                return bean;
            }
        }
        if (!TextUtils.isEmpty(targetBean.hid)) {
            bean = findBeanBy(beans, targetBean.hid, matchHid);
            if (bean != null) {
                SinkLog.i(TAG, "findUserBean by hid");
                return bean;
            }
        }
        if (!TextUtils.isEmpty(targetBean.idfa)) {
            bean = findBeanBy(beans, targetBean.idfa, matchIdfa);
            if (bean != null) {
                SinkLog.i(TAG, "findUserBean by idfa");
                return bean;
            }
        }
        // The last fallback returns its result directly, which is null when no bean holds the uid.
        if (!TextUtils.isEmpty(targetBean.getUids())) {
            bean = findBeanBy(beans, targetBean.getUids(), matchUid);
            if (bean != null) {
                SinkLog.i(TAG, "findUserBean by uid " + targetBean.getUids() + "/" + bean.getUids());
            }
        }
        return bean;
    }

    /**
     * Selectors telling findBeanBy which field to compare.
     */
    private final int matchHid = 1;
    private final int matchMac = 2;
    private final int matchIdfa = 3;
    private final int matchUid = 4;

    /**
     * Linear scan in list order; the first bean that matches wins, so after loadAll the
     * comparator's order decides among duplicates.
     */
    private CachedPreemptBean findBeanBy(List<CachedPreemptBean> sourceList, String targetId, int matchType) {
        if (sourceList == null || sourceList.size() == 0) return null;
        for (CachedPreemptBean bean : sourceList) {
            switch (matchType) {
                case matchHid:
                    if (TextUtils.equals(targetId, bean.hid)) return bean;
                    break;
                case matchMac:
                    if (TextUtils.equals(targetId, bean.mac)) return bean;
                    break;
                case matchIdfa:
                    if (TextUtils.equals(targetId, bean.idfa)) return bean;
                    break;
                case matchUid:
                    if (bean.containsUid(targetId)) return bean;
                    break;
            }
        }
        return null;
    }

    private void saveLocalBean(CachedPreemptBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.key)) {
            SinkLog.w(TAG, "cacheLocalBean invalid input");
            return;
        }
        // ip is cleared on the in-memory object as well as in what is written, on every save.
        bean.ip = "";
        boolean exist = false;
        // If this exact object is already listed it is only persisted; otherwise an entry with the
        // same key is replaced, or the bean is appended when none exists.
        if (!localBeans.contains(bean)) {
            for (CachedPreemptBean b : localBeans) {
                if (b != null && bean != null && b.key != null && bean.key != null && b.key.equals(bean.key)) {
                    localBeans.remove(b);
                    localBeans.add(bean);
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                localBeans.add(bean);
            }
        }
        // Written synchronously with commit, overwriting any value under the same key.
        localPrefs.edit().putString(bean.key, bean.toJson().toString()).commit();
    }

    private void saveCloudBean(CachedPreemptBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.key)) {
            SinkLog.w(TAG, "cacheCloudBean invalid input");
            return;
        }
        // Mirrors saveLocalBean for the cloud list and file, including clearing ip.
        bean.ip = "";
        boolean exist = false;
        if (!cloudBeans.contains(bean)) {
            for (CachedPreemptBean b : cloudBeans) {
                if (b != null && bean != null && b.key != null && bean.key != null && b.key.equals(bean.key)) {
                    cloudBeans.remove(b);
                    cloudBeans.add(bean);
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                cloudBeans.add(bean);
            }
        }
        cloudPrefs.edit().putString(bean.key, bean.toJson().toString()).commit();
    }

    private String generateKey(int netType) {
        // The key joins the current time in milliseconds, the net type and a random integer from 0
        // to 999999, separated by hyphens.
        return System.currentTimeMillis() + "-" + netType + "-" + (int) (Math.random() * 1000000);
    }

}
