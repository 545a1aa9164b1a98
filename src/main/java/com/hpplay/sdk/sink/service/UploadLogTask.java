/*
 * Uploads the cached log archive to the cloud log endpoint, tagged with device, app, session and
 * error fields taken from the bean. With no archive path it logs and returns; for a drive upload
 * it first gives the bean a new euqid and passes it to the session parser. The upload result goes
 * to the bean's callback.
 */
package com.hpplay.sdk.sink.service;

import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

class UploadLogTask implements Runnable {
    final LelinkCastImpl impl;
    final UploadLogBean bean;

     UploadLogTask(LelinkCastImpl impl, UploadLogBean bean) {
        this.impl = impl;
        this.bean = bean;
    }

    @Override
    public void run() {
        String zipFilePath = LogCache.getLogOutputFilePath();
        // Nothing is sent and the callback is not called when there is no output path.
        if (TextUtils.isEmpty(zipFilePath)) {
            SinkLog.i("LelinkCastImpl", "startUploadLog,zipFilePath is null ");
        } else {
            if (bean.isDrive) {
                // The id is built before the parser call and before the map, so both see it; for
                // example, uid 42 at time t gives "A_42_t". Other beans keep whatever euqid they
                // carry.
                bean.euqid = "A_" + Session.getInstance().getUid(impl.mContext) + "_" + System.currentTimeMillis(); //生成一个唯一id
                Session.getInstance().getParser(impl.mContext).handleUploadLog(bean);
            }
            // Called with the archive path before the upload request is built.
            LogWriter.getInstance().getLogFile(zipFilePath);
            // 将机型,系统版本,app版本,错误码,错误id上传到日志平台
            Map<String, String> map = new HashMap<>();
            map.put("a", "1001");
            map.put("aid", impl.mSession.appId);
            map.put("uid", impl.mSession.getUid(impl.mContext) + "");
            map.put("mac", DeviceUtil.getMacNoneColon(impl.mContext).toUpperCase());
            map.put("hid", impl.mSession.getHid());
            map.put("cid", DeviceUtil.getAndroidDeviceID(impl.mContext));
            map.put("j", android.os.Build.MODEL); //机型
            map.put("f", android.os.Build.MANUFACTURER); //厂商
            // Seconds, not milliseconds: currentTimeMillis is divided by 1000.
            map.put("ls", System.currentTimeMillis() / 1000 + ""); //时间
            map.put("av", Session.getInstance().getSerialNumber());
            map.put("osv", android.os.Build.VERSION.SDK_INT + "");//系统版本
            map.put("sdkv", SinkUtils.getSdkVersionString());//sdk版本
            map.put("appv", SinkUtils.getVersionName(impl.mContext) + ""); //app版本
            map.put("et", bean.errorCode + ""); //错误码
            map.put("eid", bean.errorId);//错误id
            map.put("euqid", bean.euqid);
            map.put("pn", bean.telephone);
            map.put("language", Resource.getLanguageCode(impl.mContext));
            map.put("version", "1.1");
            SinkLog.i("LelinkCastImpl", "uploadLogFile url: " + CloudUrls.LOG_UPLOAD_URL + "  zipFilePath: " + zipFilePath);
            // The map is sent as form fields alongside the file at zipFilePath, and the outcome is
            // reported through the bean's uploadLogCallback.
            BPIFileUtil.uploadLogFile(CloudUrls.LOG_UPLOAD_URL, zipFilePath, map, bean.uploadLogCallback);
        }
    }
}
