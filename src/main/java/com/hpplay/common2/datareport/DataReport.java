package com.hpplay.common2.datareport;

import android.content.Context;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.log.LeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends data reports. Reports made before initDataReport are kept and sent once it is called.
 */
public class DataReport {
    private static final String TAG = "DataReport";
    private static String sAppKey;
    private static final List<ReportBean> sPending = new ArrayList<>();

    public static synchronized void initDataReport(Context context, String appKey) {
        sAppKey = appKey;
        for (ReportBean bean : sPending) {
            send(bean);
        }
        sPending.clear();
    }

    /**
     * @param forceSend send even before initDataReport
     */
    public static synchronized void onDataReport(ReportBean bean, boolean forceSend) {
        if (sAppKey == null && !forceSend) {
            sPending.add(bean);
            return;
        }
        send(bean);
    }

    private static void send(ReportBean bean) {
        LeLog.i(TAG, "report v" + bean.encryptVersion + " " + bean.httpParameter.in.requestUrl);
        AsyncManager.getInstance().exeHttpTask(bean.httpParameter, bean.listener);
    }
}
