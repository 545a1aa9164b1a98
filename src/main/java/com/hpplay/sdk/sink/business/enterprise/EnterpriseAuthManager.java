/*
 * Keeps the source devices allowed to cast, and the company account, as entries in a DiskCache
 * directory, and holds the in-memory list built from them. Writes and deletes run on AsyncManager
 * through small task runnables; the save-device, delete and clear-account tasks then call
 * refreshSourceDevices. Through RefreshDevicesTask and updateCachedPreemptBeans, that drops
 * expired entries and posts the new list to a main-looper handler, where EnterpriseMessageCallback
 * assigns sourceDevices. The same handler shows the device-limit and account-decrypt tips. saveDir
 * is chosen in the constructor and moves to the app cache directory if a write there fails.
 */
package com.hpplay.sdk.sink.business.enterprise;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.DiskCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesCrypto;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnterpriseAuthManager {
    static final String TAG = "EnterpriseAuthManager";
    private static final String DEVICES_DIR_NAME = "hpplay_source_devices";
    static final int MSG_UPDATE_LIST = 1;
    static final int MSG_DEVICE_LIMIT_TIP = 2;
    static final int MSG_ENCRYPT_FAIL = 3;
    /**
     * As a Long, days * ONE_DAY_MILLIS is computed in long arithmetic: 30 days is 2,592,000,000
     * ms, which would overflow an int.
     */
    private static final Long ONE_DAY_MILLIS = Long.valueOf(24 * 60 * 60 * 1000);
    /**
     * EnterpriseMessageCallback replaces it as a whole on the main thread; getSourceDevicesList
     * builds a filtered copy instead of editing it.
     */
    List<CachedPreemptBean> sourceDevices = new ArrayList<>();
    // False while the device is over its device limit, so mirror casts are refused; set again when
    // the player closes.
    public volatile boolean underDeviceLimit = true;
    // Set once a cast has passed preemption.
    public boolean preempted = false;
    private String ehid;
    private Handler.Callback callback =  new EnterpriseMessageCallback(this);
    /**
     * Bound to the main looper, so messages posted from worker tasks are handled on the main
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), callback);
    /**
     * Null when neither directory could be used; every task checks for null before using it.
     */
    File saveDir;

    public EnterpriseAuthManager() {
        saveDir = getSavePath(false);
    }

    /**
     * save company source device information
     *
     * @param sourceUid source uid
     * @param deviceInfo source device information
     */
    public void saveSourceDevice(final String sourceUid, final String deviceInfo) {
        Runnable task = new SaveDeviceTask(this, sourceUid, deviceInfo);
        AsyncManager.getInstance().exeRunnable(task, null);
    }

    public void saveSourceDeviceToFile(String sourceUid, String deviceInfo) {
        boolean b = DiskCache.getInstance(saveDir).put(sourceUid, deviceInfo);
        SinkLog.i(TAG, "saveSourceDeviceToFile, first flag=" + b);
        if (!b) {// 第一个路径写入失败，再写入默认路径
            // reset=true skips external storage and uses the app cache directory. Because saveDir
            // is reassigned, all later reads and writes use that directory too.
            saveDir = getSavePath(true);
            boolean againFlag = DiskCache.getInstance(saveDir).put(sourceUid, deviceInfo);
            SinkLog.i(TAG, "saveSourceDeviceToFile, againFlag=" + againFlag);
        }
    }

    /**
     * delete company source device
     *
     * @param sourceUid source uid
     */
    public void deleteSourceDevice(final String sourceUid) {
        SinkLog.i(TAG, "deleteSourceDevice,sourceUid " + sourceUid);
        Runnable task = new DeleteDeviceTask(this, sourceUid);
        AsyncManager.getInstance().exeRunnable(task, null);
    }

    /**
     * check the source device can save or not according different company authorization type and quota
     *
     * @param sourceUid source UID
     * @param file      file folder
     * @return true can save, false upper quota
     */
    public boolean checkSaveSourceDevice(String sourceUid, File file) {
        // A uid that is already saved is always allowed; the quota applies only to new devices.
        boolean result = true;
        String uid = DiskCache.getInstance(file).get(sourceUid);
        List<String> uidList = DiskCache.getInstance(file).getValues();
        if (!TextUtils.isEmpty(uid)) { //exist
            SinkLog.i(TAG, "checkSaveSourceDevice,sourceUid exist");
        } else {
            String account = DiskCache.getInstance(file).get("company_account");
            // With limit L >= 0 and no account, n saved entries >= L refuses: with L=3, a fourth
            // new device is refused. A negative limit turns the check off.
            if (TextUtils.isEmpty(account)) { // no auth
                if (Preference.getInstance().getSourceDeviceLimit() >= 0
                        && uidList != null && uidList.size() >= Preference.getInstance().getSourceDeviceLimit()) {
                    result = false;
                }
            } else { // auth
                // The account is stored in the same cache, so its entry is among the values and
                // the threshold becomes L+1. With L=3, an account and three devices give 4 values
                // >= 4, and the new device is refused.
                if (uidList != null && uidList.size() > 0 && Preference.getInstance().getSourceDeviceLimit() >= 0
                        && uidList.size() >= Preference.getInstance().getSourceDeviceLimit() + 1) {
                    result = false;
                }
            }
        }
        return result;
    }

    public void start() {
        // The list loads asynchronously, so getSourceDevicesList returns the old or empty list
        // until the handler message arrives.
        refreshSourceDevices();
    }

    public void putCachedPreempt(String sourceUid, String deviceInfo) {
        saveSourceDevice(sourceUid, deviceInfo);
    }

    public List<CachedPreemptBean> getCachedPreemptList() {
        return getSourceDevicesList();
    }

    /**
     * Enterprise hid of this device, sent by the cloud with the company rights.
     */
    public void setEhid(String ehid) {
        this.ehid = ehid;
    }

    public String getEhid() {
        return ehid;
    }

    /**
     * 1 when the device is bound to a company account, else 0.
     */
    public int getBusinessState() {
        // Goes through getCompanyAccount, so this check can also post MSG_ENCRYPT_FAIL and show
        // the tip.
        return TextUtils.isEmpty(getCompanyAccount()) ? 0 : 1;
    }

    /**
     * update source device list when the data has changed
     */
    public void refreshSourceDevices() {
        Runnable task = new RefreshDevicesTask(this);
        AsyncManager.getInstance().exeRunnable(task, null);
    }

    public File getSavePath(boolean reset) {
        // Uses external storage first unless reset is set, then falls back to the app cache
        // directory. It returns null if neither directory exists or can be created, or if an
        // exception occurs. mkdir is enough for the fallback because the cache directory already
        // exists.
        try {
            File file;
            String sdcardPath = null;
            if (!reset && Environment.getExternalStorageDirectory() != null) {
                sdcardPath = Environment.getExternalStorageDirectory().getPath();
            }
            if (!TextUtils.isEmpty(sdcardPath)) {
                file = new File(sdcardPath, DEVICES_DIR_NAME);
                if (file.exists() || file.mkdirs()) {
                    SinkLog.i(TAG, "getCompanyAuthSavePath,sdcard");
                    return file;
                }
            }
            sdcardPath = SinkUtils.getApplication().getCacheDir().getAbsolutePath();
            file = new File(sdcardPath, DEVICES_DIR_NAME);
            if (file.exists() || file.mkdir()) {
                SinkLog.i(TAG, "getCompanyAuthSavePath,sdk install path");
                return file;
            }
            return null;
        } catch (Exception e) {
            SinkLog.w(TAG, "getCompanyAuthSavePath,exception " + e);
            return null;
        }
    }

    /**
     * update cached source device information
     *
     * @param list list
     */
    void updateCachedPreemptBeans(List<String> list) {
        // Runs on a worker thread. Worked example: with savedDays 7, an entry updated 8 days ago
        // is deleted from disk and left out, and one updated 6 days ago is kept. savedDays <= 0
        // keeps every entry. Entries that fail to parse are skipped but stay on disk.
        SinkLog.i(TAG, "updateCachedPreemptBeans");
        List<CachedPreemptBean> cachedPreemptBeans = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (String json : list) {
                CachedPreemptBean value = JsonWrapper.fromJson(json, CachedPreemptBean.class);
                if (value == null) {
                    continue;
                }
                int savedDays = Preference.getInstance().getDeviceSaveDays();
                if (savedDays > 0) {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - value.updateTime) >= savedDays * ONE_DAY_MILLIS) {
                        // delete data when the saved days has deadlined
                        DiskCache.getInstance(saveDir).remove(value.uids);
                        SinkLog.i(TAG, "updateCachedPreemptBeans,source device has deadlined");
                        continue;
                    }
                }
                cachedPreemptBeans.add(value);
            }
        }
        // The list is posted even when empty, so an empty cache also clears the in-memory list.
        Message message = handler.obtainMessage();
        message.what = MSG_UPDATE_LIST;
        message.obj = cachedPreemptBeans;
        handler.sendMessage(message);
    }

    /**
     * get saved company account
     *
     * @return company account
     */
    public String getCompanyAccount() {
        SinkLog.i(TAG, "getCompanyAccount");
        // The Preference copy is checked first; the disk copy is read only when the preference is
        // empty.
        String cAccount = Preference.getInstance().getCompanyAccount();
        if (TextUtils.isEmpty(cAccount)) {
            if (saveDir == null) {
                SinkLog.i(TAG, "getSourceDevicesName,file is null");
                return "";
            } else {
                cAccount = DiskCache.getInstance(saveDir).get("company_account");
            }
        }
        // The stored value is encrypted. If decryption throws, cAccount keeps the stored text; a
        // null or non-digit result posts MSG_ENCRYPT_FAIL. The value is returned in every case.
        if (!TextUtils.isEmpty(cAccount)) {
            try {
                cAccount = AesCrypto.decrypt(cAccount);
            } catch (Exception e) {
                SinkLog.w(TAG, "getCompanyAccount,aesDecrypt exception " + e);
            }
            if (cAccount == null || !TextUtils.isDigitsOnly(cAccount)) {
                handler.sendEmptyMessage(MSG_ENCRYPT_FAIL);
            }
        }
        return cAccount;
    }

    /**
     * delete the saved company account
     */
    public void deleteCompanyAccount() {
        SinkLog.i(TAG, "deleteCompanyAccount");
        // The preference is cleared at once, so getCompanyAccount then falls back to the disk
        // entry until ClearAccountTask removes it.
        Preference.getInstance().setCompanyAccount("");
        Runnable task = new ClearAccountTask(this);
        AsyncManager.getInstance().exeRunnable(task, null);
    }

    /**
     * save company account
     *
     * @param companyAccount company account
     */
    public void saveDeviceCompanyAccount(String companyAccount) {
        SinkLog.i(TAG, "saveDeviceCompanyAccount");
        // An empty account is stored as given; if encryption throws, the value passed in is stored
        // unchanged.
        if (!TextUtils.isEmpty(companyAccount)) {
            try {
                companyAccount = AesCrypto.encrypt(companyAccount);
            } catch (Exception e) {
                SinkLog.w(TAG, "saveDeviceCompanyAccount,aesEncrypt exception " + e);
            }
        }
        Preference.getInstance().setCompanyAccount(companyAccount);
        // The disk copy goes under the key company_account, which is why RefreshDevicesTask and
        // checkSaveSourceDevice account for it among the device values.
        Runnable task = new SaveAccountTask(this, companyAccount);
        AsyncManager.getInstance().exeRunnable(task, null);
    }

    /**
     * get source device list
     *
     * @return list
     */
    public List<CachedPreemptBean> getSourceDevicesList() {
        SinkLog.i(TAG, "getSourceDevicesList size: " + (sourceDevices == null ? 0 : sourceDevices.size()));
        // Expired devices are filtered again on read, because the last refresh may be older than
        // the expiry. If any expired, a refresh is scheduled to delete them from disk. An empty or
        // null list is returned as is; otherwise a new filtered list is returned.
        List<CachedPreemptBean> result = sourceDevices;
        if (sourceDevices != null && sourceDevices.size() > 0) {
            boolean hasDeadlined = false;
            List<CachedPreemptBean> cachedPreemptBeans = new ArrayList<>();
            int personalAuthDays = Preference.getInstance().getDeviceSaveDays();
            for (CachedPreemptBean bean : sourceDevices) {
                if (personalAuthDays > 0) {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - bean.updateTime) >= personalAuthDays * ONE_DAY_MILLIS) {
                        // skip devices whose saved days have expired
                        hasDeadlined = true;
                        SinkLog.i(TAG, "updateCachedPreemptBeans,source device has deadlined");
                        continue;
                    }
                }
                cachedPreemptBeans.add(bean);
            }
            result = cachedPreemptBeans;
            if (hasDeadlined) {
                refreshSourceDevices();
            }
        }
        return result;
    }
}
