package com.hpplay.sdk.sink.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bpi.IActivity;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.bpi.IService;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.APIPreference;
import com.hpplay.sdk.sink.util.ContextPath;
import com.hpplay.sdk.sink.util.SinkLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class ModuleLoader {
    private static final String TAG = "ModuleLoader";
    private final int loadDexWhat = 1;
    private final int loadDoneWhat = 2;
    private RtspMessageBuilder builder;
    private String soPath;
    private RtspRequest request;
    private AirPlayResponseBuilder responseBuilder;
    private LoadListener listener;
    private Context context;
    private APIPreference preference;
    private byte[] buffer = new byte[64];
    private boolean firstAttempt = true;
    private LelinkManager lelinkManager = LelinkManager.getInstance();
    private static final String LELINK_CAST_IMPL_CLASS = "com.hpplay.sdk.sink.service.LelinkCastImpl";
    private static final String BUSINESS_ACTIVITY_CLASS = "com.hpplay.sdk.sink.business.BusinessActivityEntity";
    private static final String TIP_ACTIVITY_CLASS = "com.hpplay.sdk.sink.business.TipActivityEntity";
    private static final String DAEMON_SERVICE_CLASS = "com.hpplay.sdk.sink.service.DaemonServiceEntity";
    private static final int API_VERSION = 60028;
    private static final int BU_VERSION = 22524;

    public ModuleLoader(Context context, String str) {
        this.context = context;
        preference = APIPreference.getInstance(context);
        soPath = str;
    }

    public void load() {
        SinkLog.i(TAG, "loadClass");
        if (lelinkManager.iActivity != null && lelinkManager.iService != null && lelinkManager.iBPI != null) {
            SinkLog.i(TAG, "load from memory");
            if (listener != null) {
                listener.onLoad(true);
            }
            return;
        }
        AsyncManager.getInstance().exeCallableWithoutParallel(new Callable() {
            @Override
            public Object call() {
                ModuleLoader.this.checkDex();
                return null;
            }
        }, null);
        builder = new RtspMessageBuilder(TAG);
        responseBuilder = new AirPlayResponseBuilder();
        request = new RtspRequest(buffer, 0);
    }

    private void checkDex() {
        SinkLog.i(TAG, "checkDex API_VERSION:" + API_VERSION + ", BU_VERSION:" + BU_VERSION);
        boolean isFirstLoadSDK = preference.isFlagEnabled("api_60028");
        boolean isVersionChanged = isVersionChanged(context);
        if (isFirstLoadSDK) {
            preference.disableFlag("api_60028");
        }
        if (isFirstLoadSDK || isVersionChanged) {
            SinkLog.i(TAG, "checkDex isFirstLoadSDK:" + isFirstLoadSDK);
            SinkLog.i(TAG, "checkDex isSameVersion:" + isVersionChanged);
            APIFileUtil.clearUpdateDirs();
        }
        List<File> cleanedFolders = cleanUpdateFolders(APIFileUtil.getUpdateFiles());
        SinkLog.i(TAG, "checkDex cleanedFolders size:" + cleanedFolders.size());
        String preparedFolder = null;
        if (cleanedFolders.size() > 0) {
            String cleanedFolder = cleanedFolders.get(0).getAbsolutePath();
            syncUpdateFolder(cleanedFolder);
            preparedFolder = cleanedFolder;
        } else if (hasBundledDat()) {
            preparedFolder = prepareUpdateFolder();
        } else {
            SinkLog.e(TAG, "no crash, INVALID ASSETS! EXIT APPLICATION!");
            return;
        }
        // Always load from the data copy, never from external storage
        if (preparedFolder.contains(APIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
            preparedFolder = ContextPath.jointPath(APIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, new File(preparedFolder).getName());
        }
        SinkLog.i(TAG, "checkDex preparedFolder:" + preparedFolder);
        handler.obtainMessage(1, preparedFolder).sendToTarget();
    }

    public boolean hasBundledDat() {
        try {
            String[] list = this.context.getAssets().list("hpplay/dat");
            for (String text : list) {
                if (TextUtils.equals("bu.dat", text)) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.W(TAG, e);
        }
        return false;
    }

    public List<File> cleanUpdateFolders(List<File> list) {
        List<File> arrayList = new ArrayList<>();
        arrayList.addAll(list);
        for (File file : list) {
            if (!file.isDirectory()) {
                APIFileUtil.deleteFile(file);
                arrayList.remove(file);
            } else {
                try {
                    SinkLog.i(TAG, "cleanUpdateFolders info.getAbsolutePath():" + file.getAbsolutePath());
                    int parseInt = Integer.parseInt(file.getName());
                    SinkLog.i(TAG, "cleanUpdateFolders version:" + parseInt + ",BU_VERSION_CODE:" + BU_VERSION);
                    if (parseInt < BU_VERSION) {
                        APIFileUtil.deleteFile(file);
                        arrayList.remove(file);
                        continue;
                    } else if (parseInt == BU_VERSION) {
                        if (!isValidFiles(APIFileUtil.loadConfigFromAssets(context), file.getAbsolutePath())) {
                            SinkLog.i(TAG, "cleanUpdateFolders deleteDir:" + file.getAbsolutePath());
                            APIFileUtil.deleteFile(file);
                            arrayList.remove(file);
                            continue;
                        }
                    } else {
                        String fileMd5 = APIFileUtil.getFileMd5(ContextPath.jointPath(file.getAbsolutePath(), "liblelink.so"));
                        String fileMd52 = APIFileUtil.getFileMd5(ContextPath.jointPath(file.getAbsolutePath(), "bu.dex"));
                        if (TextUtils.isEmpty(fileMd5) || TextUtils.isEmpty(fileMd52)) {
                            SinkLog.w(TAG, "isValidDir soMd5:" + fileMd5 + ", buMd5:" + fileMd52);
                            APIFileUtil.deleteFile(file);
                            arrayList.remove(file);
                            continue;
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    APIFileUtil.deleteFile(file);
                    arrayList.remove(file);
                    continue;
                }
                HashMap<String, String> loadConfigFile = APIFileUtil.loadConfigFile(ContextPath.jointPath(file.getAbsolutePath(), "config.dat"));
                if (loadConfigFile == null || loadConfigFile.size() == 0) {
                    APIFileUtil.deleteFile(file);
                    arrayList.remove(file);
                } else if (!APIFileUtil.checkUpdateVersion(loadConfigFile, file.getParentFile().getName(), file.getName())) {
                    APIFileUtil.deleteFile(file);
                    arrayList.remove(file);
                } else if (!isValidFiles(loadConfigFile, file.getAbsolutePath())) {
                    APIFileUtil.deleteFile(file);
                    arrayList.remove(file);
                }
            }
        }
        return arrayList;
    }

    private boolean isValidFiles(HashMap<String, String> hashMap, String str) {
        String jointPath = ContextPath.jointPath(str, "bu.dex");
        String fileMd5 = APIFileUtil.getFileMd5(jointPath);
        String str2 = hashMap.get("bu.dex");
        if (TextUtils.isEmpty(fileMd5) || !TextUtils.equals(fileMd5, str2)) {
            SinkLog.e(TAG, "isValidFiles bu false file:" + fileMd5);
            return false;
        }
        String jointPath2 = ContextPath.jointPath(str, "liblelink.so");
        String fileMd52 = APIFileUtil.getFileMd5(jointPath2);
        String str3 = hashMap.get("liblelink.so");
        // A folder without its own library is accepted; a library present in the folder must match the listed checksum
        if (TextUtils.isEmpty(fileMd52) && !new File(jointPath2).exists()) {
            return true;
        }
        if (!TextUtils.isEmpty(str3) && !TextUtils.isEmpty(fileMd52) && TextUtils.equals(fileMd52, str3)) {
            return true;
        }
        SinkLog.e(TAG, "isValidFiles so false file:" + fileMd52);
        return false;
    }

    private String prepareUpdateFolder() {
        String jointPath = ContextPath.jointPath(ContextPath.getPath("data_update"), API_VERSION, BU_VERSION);
        String jointPath2 = ContextPath.jointPath(jointPath, "bu.dex");
        String jointPath3 = ContextPath.jointPath(jointPath, "config.dat");
        if (!new File(jointPath2).exists()) {
            new File(jointPath).mkdirs();
            APIFileUtil.copyAssetToFile(context, jointPath2, "bu.dat");
            APIFileUtil.copyAssetToFile(context, jointPath3, "config.dat");
        }
        return jointPath;
    }

    private String resolveLibraryPath(String str) {
        if (new File(ContextPath.jointPath(str, "liblelink.so")).exists()) {
            return str;
        }
        String jointPath = ContextPath.jointPath(APIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, BU_VERSION, "liblelink.so");
        if (new File(jointPath).exists()) {
            return new File(jointPath).getParent();
        }
        return ContextPath.getPath("lib");
    }

    private boolean loadDex(File file) {
        File file2 = new File(file, "dex");
        if (!file2.exists()) {
            file2.mkdirs();
        }
        boolean z = true;
        String jointPath = ContextPath.jointPath(file.getAbsolutePath(), "bu.dex");
        try {
            String resolveLibraryPath = resolveLibraryPath(file.getAbsolutePath());
            SinkLog.i(TAG, "loadDex path: " + jointPath + " library: " + resolveLibraryPath);
            DexClassLoader dexClassLoader = new DexClassLoader(jointPath, file2.getAbsolutePath(), resolveLibraryPath, getClass().getClassLoader());
            lelinkManager.iActivity = (IActivity) dexClassLoader.loadClass(BUSINESS_ACTIVITY_CLASS).newInstance();
            lelinkManager.iTipActivity = (IActivity) dexClassLoader.loadClass(TIP_ACTIVITY_CLASS).newInstance();
            lelinkManager.iService = (IService) dexClassLoader.loadClass(DAEMON_SERVICE_CLASS).newInstance();
            lelinkManager.iBPI = (IBPI) dexClassLoader.loadClass(LELINK_CAST_IMPL_CLASS).newInstance();
            APIConstants.sClassLoader = dexClassLoader;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            z = false;
            // On the first failure, clean the update folders and start loading again
            if (firstAttempt) {
                firstAttempt = false;
                try {
                    cleanUpdateFolders(APIFileUtil.getUpdateFiles());
                    load();
                } catch (Exception e2) {
                    SinkLog.w(TAG, e2);
                }
            }
        }
        return z;
    }

    private void setBpiPath(File file, File file2) {
        SinkLog.i(TAG, "liblelink commit id api:f4c9e7b21e805a6504a74f38fa58099b67f175c4");
        AsyncManager.getInstance().exeCallableWithoutParallel(new Callable() {
            @Override
            public Object call() {
                lelinkManager.iBPI.setPath(ModuleLoader.this.context, file.getAbsolutePath(), file2 == null ? null : file2.getAbsolutePath());
                handler.obtainMessage(2).sendToTarget();
                return null;
            }
        }, null);
    }

    // Mirrors an update folder between the data and sdcard locations
    private void syncUpdateFolder(String str) {
        try {
            String str2;
            if (str.contains(APIFileUtil.UPDATE_API_HOME_PATH_IN_DATA)) {
                str2 = APIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD;
            } else if (!str.contains(APIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
                return;
            } else {
                str2 = APIFileUtil.UPDATE_API_HOME_PATH_IN_DATA;
            }
            String jointPath = ContextPath.jointPath(str2, new File(str).getName());
            File file = new File(jointPath);
            if (!file.exists()) {
                APIFileUtil.copyDir(str, jointPath);
                return;
            }
            File file2 = new File(file, "bu.dex");
            if (!file2.exists()) {
                APIFileUtil.copyFile(new File(str, "bu.dex"), file2);
            }
            File file3 = new File(file, "config.dat");
            if (!file3.exists()) {
                APIFileUtil.copyFile(new File(str, "config.dat"), file3);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void setLoadListener(LoadListener loadListener) {
        listener = loadListener;
    }

    private boolean isVersionChanged(Context context) {
        int appVersion = preference.getAppVersion();
        int versionCode = getVersionCode(context);
        if (appVersion != 0 && appVersion == versionCode) {
            return false;
        }
        preference.setAppVersion(versionCode);
        return true;
    }

    private int getVersionCode(Context context) {
        int i = 0;
        try {
            i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "getVersionCode version:" + i);
        return i;
    }

    // 1: load the dex from the prepared folder, 2: native path set, loading done
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            SinkLog.i(ModuleLoader.TAG, "handleMessage what: " + message.what);
            switch (message.what) {
                case 1:
                    String obj = message.obj.toString();
                    if (loadDex(new File(obj))) {
                        SinkLog.i(ModuleLoader.TAG, "mSoPath: " + soPath);
                        setBpiPath(new File(obj), soPath == null ? null : new File(soPath));
                    } else if (listener != null) {
                        listener.onLoad(false);
                    }
                    return false;
                case 2:
                    if (listener != null) {
                        listener.onLoad(true);
                    }
                    return false;
                default:
                    return false;
            }
        }
    });
}
