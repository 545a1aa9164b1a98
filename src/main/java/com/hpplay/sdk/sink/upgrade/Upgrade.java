/*
 * Asks a cloud endpoint whether an upgrade package exists, then downloads, checks and installs it.
 * upgrade checks the cloud flag and tid, and requestUpdateZip sends the query through AsyncManager
 * to an UpdateInfoCallback. downloadUpdateFile fetches the package into a per-version folder and
 * passes an UpdateFileCallback everything parseDownload needs. parseDownload verifies the download
 * in stages, turns bu.dat into bu.dex, copies the folder to the sdcard_update tree and prunes
 * folders of other versions. The static version constants are read once at class load and used in
 * both the query and the pruning.
 */
package com.hpplay.sdk.sink.upgrade;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 update
 */
public class Upgrade {
    private final static String TAG = "Upgrade";

    /**
     * An empty sdkVersion gives 0. A non-numeric one makes Integer.parseInt throw while the class
     * is being initialised.
     */
    private final static int API_VERSION = SinkUtils.sdkVersion.equals("") ?
            0 : Integer.parseInt(SinkUtils.sdkVersion);

    private final static int SUPPORT_VERSION = BuildConfigSupport.getBuVersionCode();

    /**
     * Read once at class load, so later changes to Session.logLevel do not reach the query or the
     * pruning in deleteOldPaths.
     */
    final static int BU_VERSION = Session.logLevel;

    private Context context;

    public Upgrade(Context context) {
        this.context = context;
    }

    public void upgrade() {
        // Both the cloud upgrade flag and a non-empty tid are needed; otherwise no request is
        // sent.
        boolean allowed = Session.getInstance().getCloudConfig().isUpgradeEnabled()
                && !TextUtils.isEmpty(Session.getInstance().tid);
        if (allowed) {
            requestUpdateZip();
        } else {
            SinkLog.i(TAG, "upgrade not be allowed");
        }
    }

    /**
     * update_source is 2 for an APK build and 1 otherwise. APK builds also send apk_ver.
     */
    private synchronized void requestUpdateZip() {
        String requestUrl = CloudUrls.UPGRADE_URL
                + "api_version=" + API_VERSION
                + "&bu_version=" + BU_VERSION
                + "&update_source=" + (SinkConfig.isApkBuild ? 2 : 1)
                + "&appid=" + Session.getInstance().appId
                + "&mac=" + MacAddressUtil.getMacMd5(context)
                + "&uid=" + Session.getInstance().getUid(context)
                + "&model=" + Session.getInstance().getModel()
                + "&tid=" + Session.getInstance().tid
                + "&av=" + Session.getInstance().getSerialNumber()
                + "&sv=" + android.os.Build.VERSION.SDK_INT
                + "&mf=" + Build.MANUFACTURER
                + "&br=" + Build.BRAND
                + "&bo=" + Build.BOARD
                + "&ismd51&version" + "2.1"
                + "&sdk_ver=" + SinkUtils.getSdkVersionString();
        if (SinkConfig.isApkBuild) {
            requestUrl = requestUrl + "&apk_ver=" + SinkUtils.getVersionCode(context);
        }

        SinkLog.i(TAG, "requestUpdateZip requestUrl: " + requestUrl);
        AsyncHttpParameter inParameter = new AsyncHttpParameter(requestUrl, "");
        inParameter.in.tryCount = 1;

        UpdateInfoCallback callback = new UpdateInfoCallback(this);
        AsyncManager.getInstance().exeHttpTask(inParameter, callback);
    }

    final void downloadUpdateFile(final ModuleBean moduleBean, String url) {
        SinkLog.i(TAG, "downloadUpdateFile url:  " + url);
        // Each target version gets its own folder under the data home path. For example, bversion
        // 12 gives <home>/12, and that folder is one deleteOldPaths keeps.
        String up = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, moduleBean.data.bversion);
        File f = new File(up);
        if (!f.exists()) {
            f.mkdirs();
        }
        String zipPath = ContextPath.jointPath(up, "bu.cached");
        // Removes any bu.cached left by an earlier attempt before the new download writes to the
        // same path.
        BPIFileUtil.deleteDir(new File(zipPath));

        AsyncFileParameter inParameter = new AsyncFileParameter(url, zipPath);
        UpdateFileCallback callback = new UpdateFileCallback(this,
                moduleBean, up, zipPath, url);
        AsyncManager.getInstance().exeFileTask(inParameter, callback);
    }

    final boolean parseDownload(AsyncFileParameter result, ModuleBean moduleBean,
                                String path, String zipPath, String zipUrl) {
        SinkLog.i(TAG, "parseDownload start");
        String errorMessage = null;
        // The loop runs at most once and acts as a breakable block. Each failed check sets
        // errorMessage and breaks to the single warning and false return below, while success
        // returns from inside.
        while (true) {
            // resultType 8：下载成功
            if (result.out.resultType != 8) {
                errorMessage = "download failed";
                break;
            }

            // Lowercases the expected hash in place on the bean before comparing it with the MD5
            // computed from the downloaded file.
            moduleBean.data.fmd5 = moduleBean.data.fmd5.toLowerCase();
            String zipHash = moduleBean.data.fmd5;
            String zipDownloadHash = BPIFileUtil.getMd5ByFile(zipPath);
            if (TextUtils.isEmpty(zipDownloadHash)
                    || !TextUtils.equals(zipDownloadHash, zipHash)) {
                errorMessage = "wrong MD5";
                break;
            }

            // This path is the same zipPath that downloadUpdateFile built from the same folder.
            String zipDownloadPath = ContextPath.jointPath(path, "bu.cached");
            String newZipPath = ContextPath.jointPath(path, "bu.zip");
            new File(zipDownloadPath).renameTo(new File(newZipPath));

            try {
                BPIFileUtil.unzipFile(newZipPath);
            } catch (Exception e) {
                errorMessage = "unZip failed " + e;
                break;
            }

            String datPath = ContextPath.jointPath(path, "bu.dat");
            // The archive must contain bu.dat; its absence is treated as a failure before anything
            // is deleted.
            if (!new File(datPath).exists()) {
                errorMessage = "file is not exist";
                break;
            }

            // Both archive names are removed only after bu.dat is confirmed; earlier failures
            // leave them on disk.
            BPIFileUtil.deleteDir(new File(zipPath));
            BPIFileUtil.deleteDir(new File(newZipPath));
            HashMap<String, String> configureInfo = BPIFileUtil.readConfig(ContextPath.jointPath(path, "config.dat"));

            if (!BPIFileUtil.checkVersion(configureInfo,
                    API_VERSION + "", moduleBean.data.bversion + "")) {
                errorMessage = "wrong config";
                break;
            }

            // bu.dat's hash is compared with the config entry keyed "bu.dex", because the file is
            // renamed to bu.dex only after it passes.
            String datHash = BPIFileUtil.getMd5ByFile(datPath);
            if (TextUtils.isEmpty(datHash)
                    || !TextUtils.equals(datHash, configureInfo.get("bu.dex"))) {
                errorMessage = "wrong file MD5";
                break;
            }

            File dat = new File(path, "bu.dat");
            File dex = new File(path, "bu.dex");

            dat.renameTo(dex);

            String lelink = ContextPath.jointPath(path, "liblelink.so");
            // liblelink.so is optional. If it is present, its hash must match the config entry. A
            // mismatch returns false directly, skipping the errorMessage log, and leaves the
            // bu.dex rename already done.
            if (new File(lelink).exists()) {
                String libHash = BPIFileUtil.getMd5ByFile(lelink);
                if (TextUtils.isEmpty(libHash) ||
                        !TextUtils.equals(libHash, configureInfo.get("liblelink.so"))) {
                    SinkLog.w(TAG, "parseDownload failed, cause: wrong so");
                    return false;
                }
            }

            String datDirPath = ContextPath.getPath("sdcard_update");
            // The copy target is sdcard_update/API_VERSION/bversion. A failed copy is only logged,
            // and the method still cleans up and returns true.
            String dexUpdatePath = ContextPath.jointPath(
                    datDirPath, API_VERSION, moduleBean.data.bversion);

            try {
                BPIFileUtil.copyDirectory(path, dexUpdatePath);
            } catch (Exception e) {
                SinkLog.w(TAG, "parseDownload failed, cause: copy failed " + e);
            }

            // Pruning runs only on the success path, keeping the folder just installed.
            deleteOldPaths(moduleBean.data.bversion);
            SinkLog.i(TAG, "parseDownload end");
            return true;
        }
        SinkLog.w(TAG, "parseDownload failed, cause: " + errorMessage);
        return false;
    }

    /**
     * 清理文件目录下，上一次的升级文件信息
     *
     * @param bVersion 当前URL中的 升级 DEX文件的版本号， 即更新目标版本
     */
    private void deleteOldPaths(int bVersion) {
        // Scans the data home and the sdcard home paths. In each, every child is deleted unless
        // its name equals SUPPORT_VERSION, BU_VERSION or bVersion. Example: with support 5, BU 7
        // and target 12, children 3, 5, 7 and 12 lose only 3.
        List<String> pathList = new ArrayList<>();
        /** 遍历data文件升级过后遗留文件 */
        pathList.add(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA);
        /** 遍历SD卡文件升级过后遗留文件 */
        pathList.add(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD);
        for (String s : pathList) {
            File files = new File(s);
            File[] fileArray = files.listFiles();
            if (fileArray == null) {
                // break ends the whole loop, so if the data home cannot be listed the sdcard home
                // is not scanned either.
                break;
            }
            // An exception while deleting abandons the rest of that root's children; it is logged
            // and the next root is still visited.
            try {
                for (File f : fileArray) {
                    /** 支持的 bu 版本不能被删除 */
                    if (TextUtils.equals(f.getName(), SUPPORT_VERSION + "")) {
                        continue;
                    }
                    /** 启动时候设置的 bu 版本不能被删除 */
                    if (TextUtils.equals(f.getName(), BU_VERSION + "")) {
                        continue;
                    }
                    /** 当前url中的 升级 DEX文件的版本号， 不能被删除 */
                    if (TextUtils.equals(f.getName(), bVersion + "")) {
                        continue;
                    }
                    BPIFileUtil.deleteDir(f);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "deleteOldPath failed " + e);
            }
        }
    }
}
