/*
 * Saves a photo from a URL into a folder on external storage and keeps a tip view on the given
 * FrameLayout in step with its progress. downloadPhoto checks storage and skips the download when
 * a file for the URL's hashed path already exists. Otherwise it starts an AsyncManager file job
 * with a PhotoDownloadListener and posts a PhotoDownloadTimeout on the layout. Listener and
 * timeout share the finished flag, and the first to set it reports through showDownloadStatus,
 * which also records state. The instance is a lazily created singleton that release discards.
 */
package com.hpplay.sdk.sink.store;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.hpplay.common2.asyncmanager.AsyncFileJob;
import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class PhotoFileSaver {
    private static final String TAG = "TIP_PhotoFileSave";
    public final static String SDCARD_SPACE_SHORT = "sdcard_space_short";
    public final static String JPG_SUFFIX = ".jpg";
    //没有开始下载
    public final static int STATE_IDLE = 0;
    //下载中
    public final static int STATE_DOWNLOADING = 1;
    //下载成功
    public final static int STATE_SUCCESS = 2;
    //下载失败
    public final static int STATE_FAILED = 3;
    //手机最小可用空间
    private final static long MIN_FREE_SPACE = 30 * 1024 * 1024;
    //图片下载超时时间
    private final static long TIMEOUT_MILLIS = 15 * 1000;

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile PhotoFileSaver instance;

    private Runnable timeoutRunnable = new PhotoDownloadTimeout(this);//图片下载超时检测
    AsyncFileJob downloadJob;//图片下载任务
    FrameLayout layout;//帧动画容器
    public int state = STATE_IDLE;//当前下载状态
    /**
     * Written by both the listener callback and the timeout runnable; volatile so that each sees
     * the other's update.
     */
    volatile boolean finished = false;//当前下载任务是否结束

    private PhotoFileSaver() {
    }

    public static PhotoFileSaver getInstance() {
        if (null == instance) {
            synchronized (PhotoFileSaver.class) {
                if (null == instance) {
                    instance = new PhotoFileSaver();
                }
            }
        }
        return instance;
    }

    public void downloadPhoto(final String url, FrameLayout layout) {

        if (layout == null) {
            SinkLog.w(TAG, "downloadPhoto,frameLayout is null");
            return;
        }

        //图片链接不能为空
        if (TextUtils.isEmpty(url)) {
            SinkLog.w(TAG, "downloadPhoto,url is invalid");
            return;
        }

        //如果当前已经下载成功，不再进行网络请求,只弹出下载成功的提示图
        if (state == STATE_SUCCESS) {
            showDownloadStatus(STATE_SUCCESS, layout);
            return;
        }

        //第一步：判断当前是否有外存卡，外存卡是否可用
        String photoDir = getPhotoSaveDir();
        if (TextUtils.isEmpty(photoDir)) {
            showDownloadStatus(STATE_FAILED, layout);
            return;
        }

        //第二步：判断当前是否空间不足
        if (photoDir.equalsIgnoreCase(SDCARD_SPACE_SHORT)) {
            showDownloadStatus(STATE_FAILED, layout, 3);
            return;
        }

        if (!photoDir.endsWith(File.separator)) {
            photoDir = photoDir + File.separator;
        }
        //置全局的帧动画布局
        FrameLayout previousLayout = this.layout;
        this.layout = layout;

        //第三步：判断当前链接的图片是否已经下载过，如果已经下载过，不再进行网络请求,只弹出下载成功的提示图
        String filename = urlMd5(url);
        if (TextUtils.isEmpty(filename)) {
            SinkLog.w(TAG, "downloadPhoto,urlMd5 is invalid");
            showDownloadStatus(STATE_FAILED, layout);
            return;
        }

        File photoFile = new File(photoDir);
        if (photoFile != null && photoFile.exists() && photoFile.isDirectory()) {
            String[] subFiles = photoFile.list();
            if (subFiles != null && subFiles.length > 0) {
                for (String name : subFiles) {
                    // Matches any existing file whose name contains the hash, such as "<md5>.jpg"
                    // saved by an earlier download.
                    if (name.contains(filename)) {
                        showDownloadStatus(STATE_SUCCESS, layout);
                        return;
                    }
                }
            }
        }

        //第四步：如果上面三个判断通过了，就可以更新提示图，并开始下载了
        showDownloadStatus(STATE_DOWNLOADING, layout);
        String realPath = photoDir + filename + JPG_SUFFIX;
        AsyncFileParameter parameter = new AsyncFileParameter(url, realPath);
        // Pending timeouts are removed from both layouts before finished is reset; otherwise an
        // old timeout could mark this new download finished and report it as failed.
        if (previousLayout != null) {
            previousLayout.removeCallbacks(timeoutRunnable);
        }
        layout.removeCallbacks(timeoutRunnable);
        finished = false;
        // The timeout is posted only after the job starts; whichever of the listener and the
        // timeout comes first decides the tip.
        downloadJob = AsyncManager.getInstance().exeFileTask(parameter, new PhotoDownloadListener(this, url, layout));
        layout.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
    }

    /**
     * 根据链接的域名后面的path，进行MD5
     */

    private String urlMd5(String url) {
        String filename = null;
        try {
            int index = url.indexOf("/", 10);
            // A URL with no '/' at or after index 10, or nothing after that slash, leaves null,
            // which downloadPhoto reports as a failure.
            if (index > 0 && url.length() > index + 1) {
                filename = EncryptUtil.md5EncryData(url.substring(index));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "downloadPhoto,exception " + e);
            // If hashing the path throws, the whole URL is hashed instead.
            filename = EncryptUtil.md5EncryData(url);
        }
        return filename;
    }

    /**
     * Maps each state to a PhotoSaveTipView code: 1 for success, 4 for downloading, 2 for failure,
     * and 3 for failure from lack of space when extra is 3; any other state changes nothing.
     */
    private void showDownloadStatus(int state, FrameLayout layout, int extra) {
        if (layout == null) {
            SinkLog.w(TAG, "showPhotoDownloadStatus,frameLayout is null");
            return;
        }
        switch (state) {
            case STATE_SUCCESS:
                SinkLog.i(TAG, "onDownloadFinish, download ok");
                this.state = STATE_SUCCESS;
                PhotoSaveTipView.getInstance(layout.getContext()).show(1, layout);
                break;
            case STATE_DOWNLOADING:
                SinkLog.i(TAG, "onDownloadFinish, downloading");
                this.state = STATE_DOWNLOADING;
                PhotoSaveTipView.getInstance(layout.getContext()).show(4, layout);
                break;
            case STATE_FAILED:
                SinkLog.i(TAG, "onDownloadFinish, download fail");
                this.state = STATE_FAILED;
                //sd卡空间不足的时候，额外加一个参数类型进行区分
                if (extra == 3) {
                    SinkLog.w(TAG, "downloadPhoto,sdcard space short");
                    PhotoSaveTipView.getInstance(layout.getContext()).show(3, layout);
                } else {
                    PhotoSaveTipView.getInstance(layout.getContext()).show(2, layout);
                }
                break;
            default:
                break;
        }
    }

    void showDownloadStatus(int state, FrameLayout layout) {
        showDownloadStatus(state, layout, 0);
    }

    /**
     * 这里需要获取一个SD卡的路径
     */
    public String getPhotoSaveDir() {
        // Returns null without external storage and the SDCARD_SPACE_SHORT marker when less than
        // 30 MB is free; otherwise it returns the folder stored in Preference or, when none is
        // stored, the sdcard_img path, creating that folder if it is missing.
        String result;
        if (!BPIFileUtil.isExternalStorageAvailable()) {
            SinkLog.w(TAG, "getPhotoSaveDir,sdcard is not available");
            result = null;
        } else if (BPIFileUtil.getSDAvailableSize() < MIN_FREE_SPACE) {
            SinkLog.w(TAG, "getPhotoSaveDir,sdcard is space short");
            result = SDCARD_SPACE_SHORT;
        } else {
            Preference pre = Preference.getInstance();
            result = pre.getPhotoSaveDir();
            if (!TextUtils.isEmpty(result)) {
                SinkLog.i(TAG, "getPhotoSaveDir,shared cache " + result);
            } else {
                //如果SD卡可用，投送的图片保存在SD卡上
                String sdPath = ContextPath.getPath("sdcard_img");
                File temp = new File(sdPath);
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                SinkLog.i(TAG, "getPhotoSaveDir, cache sdcard " + sdPath);
                result = sdPath;
            }
        }
        return result;
    }

    public void release() {
        // Cancels any pending timeout before dropping the layout, then clears the singleton so
        // that the next getInstance builds a fresh object in STATE_IDLE.
        if (layout != null) {
            layout.removeCallbacks(timeoutRunnable);
            layout = null;
        }
        timeoutRunnable = null;
        downloadJob = null;
        instance = null;
    }
}
