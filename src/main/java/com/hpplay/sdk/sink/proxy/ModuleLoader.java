/*
 * Finds, checks and loads a separately shipped business module (bu.dex plus an optional native
 * library) and stores its entry objects in the shared manager singleton. load() reports success at
 * once when the manager already holds them. Otherwise checkDex runs on a background executor: it
 * prunes update folders by version and checksum, falls back to the bundled asset copy, and posts
 * the chosen folder to the handler. The handler builds a DexClassLoader and instantiates four
 * entry classes. setBpiPath then calls setPath off the handler thread and posts a second message
 * that reports success through the listener, so setLoadListener should be called before load.
 */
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
    /**
     * Message codes for the handler: the first carries the folder path from checkDex, and the
     * second signals that the native path has been set.
     */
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
    /**
     * Limits the clean-and-reload retry in loadDex to one per ModuleLoader instance.
     */
    private boolean firstAttempt = true;
    private LelinkManager lelinkManager = LelinkManager.getInstance();
    private static final String LELINK_CAST_IMPL_CLASS = "com.hpplay.sdk.sink.service.LelinkCastImpl";
    private static final String BUSINESS_ACTIVITY_CLASS = "com.hpplay.sdk.sink.business.BusinessActivityEntity";
    private static final String TIP_ACTIVITY_CLASS = "com.hpplay.sdk.sink.business.TipActivityEntity";
    private static final String DAEMON_SERVICE_CLASS = "com.hpplay.sdk.sink.service.DaemonServiceEntity";
    /**
     * Update folders are named by version number and compared with BU_VERSION: a lower number is
     * deleted, an equal one is checked against the bundled config, and a higher one must carry its
     * own checksums. API_VERSION names the parent folder of the bundled copy.
     */
    private static final int API_VERSION = 60028;
    private static final int BU_VERSION = 22524;

    public ModuleLoader(Context context, String soPath) {
        this.context = context;
        preference = APIPreference.getInstance(context);
        this.soPath = soPath;
    }

    public void load() {
        SinkLog.i(TAG, "loadClass");
        // The in-memory shortcut needs only these three objects set; iTipActivity is not part of
        // the check.
        if (lelinkManager.iActivity != null && lelinkManager.iService != null && lelinkManager.iBPI != null) {
            SinkLog.i(TAG, "load from memory");
            if (listener != null) {
                listener.onLoad(true);
            }
            return;
        }
        // Only the checks run here; the load itself finishes later on the handler's thread, so
        // load() returns before any listener callback.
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
        // The flag is cleared right after it is read, so it reads as enabled only on the first run
        // until something sets it again.
        boolean isFirstLoadSDK = preference.isFlagEnabled("api_60028");
        // Evaluated before the if on purpose: isVersionChanged also stores the current app
        // version, so it must run on every check.
        boolean isVersionChanged = isVersionChanged(context);
        if (isFirstLoadSDK) {
            preference.disableFlag("api_60028");
        }
        if (isFirstLoadSDK || isVersionChanged) {
            SinkLog.i(TAG, "checkDex isFirstLoadSDK:" + isFirstLoadSDK);
            SinkLog.i(TAG, "checkDex isSameVersion:" + isVersionChanged);
            APIFileUtil.clearUpdateDirs();
        }
        // Only the first surviving folder is used, in whatever order getUpdateFiles returns them.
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
            // With no valid folder and no bundled asset, nothing is posted and the listener is
            // never called.
            SinkLog.e(TAG, "no crash, INVALID ASSETS! EXIT APPLICATION!");
            return;
        }
        // Always load from the data copy, never from external storage
        if (preparedFolder.contains(APIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
            // For example, a folder named 22524 under the sdcard home is replaced by the folder of
            // the same name under the data home, which syncUpdateFolder has just filled.
            preparedFolder = ContextPath.jointPath(APIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, new File(preparedFolder).getName());
        }
        SinkLog.i(TAG, "checkDex preparedFolder:" + preparedFolder);
        // The handler was created with the Looper of the thread that constructed this object, so
        // loadDex runs on that thread rather than on the executor.
        handler.obtainMessage(loadDexWhat, preparedFolder).sendToTarget();
    }

    public boolean hasBundledDat() {
        try {
            // Any failure to list the assets, including an absent folder, is logged and treated as
            // no bundled module.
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
        List<File> validFolders = new ArrayList<>();
        // Entries are removed from this copy while the loop walks the original list, which avoids
        // modifying the list being iterated.
        validFolders.addAll(list);
        for (File file : list) {
            if (!file.isDirectory()) {
                APIFileUtil.deleteFile(file);
                validFolders.remove(file);
            } else {
                try {
                    SinkLog.i(TAG, "cleanUpdateFolders info.getAbsolutePath():" + file.getAbsolutePath());
                    // A non-numeric name throws here, and the catch below deletes the folder. For
                    // example, "abc" and "21000" are both deleted, while "22524" goes on to the
                    // bundled-config check.
                    int version = Integer.parseInt(file.getName());
                    SinkLog.i(TAG, "cleanUpdateFolders version:" + version + ",BU_VERSION_CODE:" + BU_VERSION);
                    if (version < BU_VERSION) {
                        APIFileUtil.deleteFile(file);
                        validFolders.remove(file);
                        continue;
                    } else if (version == BU_VERSION) {
                        // An equal version is checked against the bundled config here and again
                        // below against its own config.dat, so both checksum lists must match.
                        if (!isValidFiles(APIFileUtil.loadConfigFromAssets(context), file.getAbsolutePath())) {
                            SinkLog.i(TAG, "cleanUpdateFolders deleteDir:" + file.getAbsolutePath());
                            APIFileUtil.deleteFile(file);
                            validFolders.remove(file);
                            continue;
                        }
                    } else {
                        String soMd5 = APIFileUtil.getFileMd5(ContextPath.jointPath(file.getAbsolutePath(), "liblelink.so"));
                        String buMd5 = APIFileUtil.getFileMd5(ContextPath.jointPath(file.getAbsolutePath(), "bu.dex"));
                        // A newer module is taken only from the app's own data folder, where the upgrade unpacks it:
                        // a copy in shared storage (where there is one) has no checksum list but its own, which
                        // anyone could have written
                        String sharedHome = ContextPath.getPath("sdcard_update");
                        // When both locations resolve to the same path, no folder counts as
                        // shared.
                        boolean shared = !sharedHome.equals(ContextPath.getPath("data_update"))
                                && file.getAbsolutePath().startsWith(sharedHome);
                        if (TextUtils.isEmpty(soMd5) || TextUtils.isEmpty(buMd5) || shared) {
                            SinkLog.w(TAG, "isValidDir soMd5:" + soMd5 + ", buMd5:" + buMd5);
                            APIFileUtil.deleteFile(file);
                            validFolders.remove(file);
                            continue;
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    APIFileUtil.deleteFile(file);
                    validFolders.remove(file);
                    continue;
                }
                // Every folder that survives the version checks must also have a non-empty
                // config.dat. That config must pass checkUpdateVersion for the parent and folder
                // names, and its checksums must match the files.
                HashMap<String, String> config = APIFileUtil.loadConfigFile(ContextPath.jointPath(file.getAbsolutePath(), "config.dat"));
                if (config == null || config.size() == 0) {
                    APIFileUtil.deleteFile(file);
                    validFolders.remove(file);
                } else if (!APIFileUtil.checkUpdateVersion(config, file.getParentFile().getName(), file.getName())) {
                    APIFileUtil.deleteFile(file);
                    validFolders.remove(file);
                } else if (!isValidFiles(config, file.getAbsolutePath())) {
                    APIFileUtil.deleteFile(file);
                    validFolders.remove(file);
                }
            }
        }
        return validFolders;
    }

    private boolean isValidFiles(HashMap<String, String> config, String folderPath) {
        String dexPath = ContextPath.jointPath(folderPath, "bu.dex");
        // bu.dex is mandatory: a missing file gives an empty checksum, and the folder is rejected.
        String buMd5 = APIFileUtil.getFileMd5(dexPath);
        String expectedBuMd5 = config.get("bu.dex");
        if (TextUtils.isEmpty(buMd5) || !TextUtils.equals(buMd5, expectedBuMd5)) {
            SinkLog.e(TAG, "isValidFiles bu false file:" + buMd5);
            return false;
        }
        String libPath = ContextPath.jointPath(folderPath, "liblelink.so");
        String soMd5 = APIFileUtil.getFileMd5(libPath);
        String expectedSoMd5 = config.get("liblelink.so");
        // A folder without its own library is accepted; a library present in the folder must match the listed checksum
        if (TextUtils.isEmpty(soMd5) && !new File(libPath).exists()) {
            return true;
        }
        // A present library is rejected when the config lists no checksum for it or the checksums
        // differ.
        if (!TextUtils.isEmpty(expectedSoMd5) && !TextUtils.isEmpty(soMd5) && TextUtils.equals(soMd5, expectedSoMd5)) {
            return true;
        }
        SinkLog.e(TAG, "isValidFiles so false file:" + soMd5);
        return false;
    }

    private String prepareUpdateFolder() {
        // Builds data_update/API_VERSION/BU_VERSION; the asset bu.dat is saved there under the
        // name bu.dex.
        String folderPath = ContextPath.jointPath(ContextPath.getPath("data_update"), API_VERSION, BU_VERSION);
        String dexPath = ContextPath.jointPath(folderPath, "bu.dex");
        String configPath = ContextPath.jointPath(folderPath, "config.dat");
        // An existing bu.dex means the folder was prepared earlier, so neither file is copied
        // again.
        if (!new File(dexPath).exists()) {
            new File(folderPath).mkdirs();
            APIFileUtil.copyAssetToFile(context, dexPath, "bu.dat");
            APIFileUtil.copyAssetToFile(context, configPath, "config.dat");
        }
        return folderPath;
    }

    /**
     * The result is the native search path for the class loader. It is tried in this order: the
     * folder's own library, then the BU_VERSION folder under the data home, then the app's lib
     * directory.
     */
    private String resolveLibraryPath(String folderPath) {
        if (new File(ContextPath.jointPath(folderPath, "liblelink.so")).exists()) {
            return folderPath;
        }
        String bundledLibPath = ContextPath.jointPath(APIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, BU_VERSION, "liblelink.so");
        if (new File(bundledLibPath).exists()) {
            return new File(bundledLibPath).getParent();
        }
        return ContextPath.getPath("lib");
    }

    private boolean loadDex(File file) {
        // DexClassLoader writes its optimized output into this subfolder, so it must exist first.
        File optimizedDir = new File(file, "dex");
        if (!optimizedDir.exists()) {
            optimizedDir.mkdirs();
        }
        boolean loaded = true;
        String dexPath = ContextPath.jointPath(file.getAbsolutePath(), "bu.dex");
        try {
            String libraryPath = resolveLibraryPath(file.getAbsolutePath());
            SinkLog.i(TAG, "loadDex path: " + dexPath + " library: " + libraryPath);
            // The parent is this class's loader, so the entry-point interfaces resolve to the same
            // types on both sides and the casts below succeed.
            DexClassLoader dexClassLoader = new DexClassLoader(dexPath, optimizedDir.getAbsolutePath(), libraryPath, getClass().getClassLoader());
            lelinkManager.iActivity = (IActivity) dexClassLoader.loadClass(BUSINESS_ACTIVITY_CLASS).newInstance();
            lelinkManager.iTipActivity = (IActivity) dexClassLoader.loadClass(TIP_ACTIVITY_CLASS).newInstance();
            lelinkManager.iService = (IService) dexClassLoader.loadClass(DAEMON_SERVICE_CLASS).newInstance();
            lelinkManager.iBPI = (IBPI) dexClassLoader.loadClass(LELINK_CAST_IMPL_CLASS).newInstance();
            // Published so other code can load further classes from the same module.
            APIConstants.sClassLoader = dexClassLoader;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            loaded = false;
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
        return loaded;
    }

    private void setBpiPath(File folder, File soFile) {
        SinkLog.i(TAG, "liblelink commit id api:f4c9e7b21e805a6504a74f38fa58099b67f175c4");
        AsyncManager.getInstance().exeCallableWithoutParallel(new Callable() {
            @Override
            public Object call() {
                // A null soFile becomes a null path. The handler message is sent only after
                // setPath returns.
                lelinkManager.iBPI.setPath(ModuleLoader.this.context, folder.getAbsolutePath(), soFile == null ? null : soFile.getAbsolutePath());
                handler.obtainMessage(loadDoneWhat).sendToTarget();
                return null;
            }
        }, null);
    }

    // Mirrors an update folder between the data and sdcard locations
    private void syncUpdateFolder(String folderPath) {
        try {
            String targetHome;
            // A folder under the data home is mirrored to the sdcard home and the reverse; a
            // folder under neither is left alone.
            if (folderPath.contains(APIFileUtil.UPDATE_API_HOME_PATH_IN_DATA)) {
                targetHome = APIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD;
            } else if (!folderPath.contains(APIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
                return;
            } else {
                targetHome = APIFileUtil.UPDATE_API_HOME_PATH_IN_DATA;
            }
            String targetPath = ContextPath.jointPath(targetHome, new File(folderPath).getName());
            File targetDir = new File(targetPath);
            if (!targetDir.exists()) {
                // A missing target gets the whole folder. An existing one gets only bu.dex and
                // config.dat when absent, and a library is never copied on its own.
                APIFileUtil.copyDir(folderPath, targetPath);
                return;
            }
            File targetDex = new File(targetDir, "bu.dex");
            if (!targetDex.exists()) {
                APIFileUtil.copyFile(new File(folderPath, "bu.dex"), targetDex);
            }
            File targetConfig = new File(targetDir, "config.dat");
            if (!targetConfig.exists()) {
                APIFileUtil.copyFile(new File(folderPath, "config.dat"), targetConfig);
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
        // A stored 0 counts as unknown. For example, stored 0 and current 5 gives true and saves
        // 5, while stored 5 and current 5 gives false. If getVersionCode fails, it returns 0, so
        // every run reports a change.
        if (appVersion != 0 && appVersion == versionCode) {
            return false;
        }
        preference.setAppVersion(versionCode);
        return true;
    }

    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "getVersionCode version:" + versionCode);
        return versionCode;
    }

    // 1: load the dex from the prepared folder, 2: native path set, loading done
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            SinkLog.i(ModuleLoader.TAG, "handleMessage what: " + message.what);
            switch (message.what) {
                case loadDexWhat:
                    // obj is the folder path string posted by checkDex.
                    String folderPath = message.obj.toString();
                    if (loadDex(new File(folderPath))) {
                        SinkLog.i(ModuleLoader.TAG, "mSoPath: " + soPath);
                        setBpiPath(new File(folderPath), soPath == null ? null : new File(soPath));
                    } else if (listener != null) {
                        listener.onLoad(false);
                    }
                    return false;
                case loadDoneWhat:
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
