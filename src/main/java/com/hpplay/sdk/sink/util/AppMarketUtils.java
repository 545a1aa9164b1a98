/*
 * Opens an app store for a given package, falling back to launching the first installed store from
 * a fixed list of store packages. goToMarket first tries a market details link. If starting that
 * activity throws, gotoMarketByMarketPackage asks getMarketPackage for a store, which probes each
 * candidate through isPackageInstalled, and then starts that store's launch intent. Each route
 * returns true only when startActivity returned without throwing.
 */
package com.hpplay.sdk.sink.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

public class AppMarketUtils {
    public static final String MITV_TVHOME = "com.mitv.tvhome";
    public static final String TIANCI_APPSTORE = "com.tianci.appstore";
    public static final String MIPT_STORE = "com.mipt.store";
    public static final String CHANGHONG_APPSTORE = "com.changhong.appstore";
    public static final String KONKA_MARKET = "com.konka.market.main";
    public static final String TCL_APPMARKET = "com.tcl.appmarket2";
    public static final String DANGBEI_MARKET = "com.dangbeimarket";
    private static final String TAG = "AppMarketUtils";

    /**
     * Returns true when either the details link or the fallback launch starts; the fallback runs
     * only when the first startActivity throws, so a failure that does not throw is still reported
     * as success.
     */
    public static boolean goToMarket(Context context, String packageName) {
        SinkLog.i(TAG, "gotoMarket packageName:" + packageName);
        boolean success = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
            SinkLog.i(TAG, "gotoMarket success");
            success = true;
        } catch (Exception e) {
            SinkLog.w(TAG, "goToMarket error:" + e.getMessage());
            // The fallback never receives packageName, so it opens the store's launch screen
            // rather than the app's details page.
            success = gotoMarketByMarketPackage(context);
        }
        return success;
    }

    /**
     * 通过市场包名拉起市场
     */
    private static boolean gotoMarketByMarketPackage(Context context) {
        boolean success = false;
        // An empty string means none of the listed stores was found; the method then returns false
        // without starting anything.
        String marketPackageName = getMarketPackage(context);
        if (!TextUtils.isEmpty(marketPackageName)) {
            SinkLog.i(TAG, "gotoMarketByMarketPackage market packageName:" + marketPackageName);
            // This call returns null when the package has no launchable entry; that case is logged
            // and yields false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(marketPackageName);
            if (intent != null) {
                // Needed because the context may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    SinkLog.i(TAG, "gotoMarketByMarketPackage success");
                    success = true;
                } catch (Exception e) {
                    SinkLog.w(TAG, "gotoMarketByMarketPackage error:" + e.getMessage());
                }
            } else {
                SinkLog.i(TAG, "gotoMarketByMarketPackage intent == null");
            }
        } else {
            SinkLog.i(TAG, "gotoMarketByMarketPackage packageName == null");
        }
        return success;
    }

    /**
     * 返回第一个已安装的市场包名，没有则返回空字符串
     */
    private static String getMarketPackage(Context context) {
        // The order below sets priority when several stores are installed.
        String marketPackage = "";
        // Each branch queries the package manager, so up to seven queries run and the first
        // installed store wins; with both TIANCI_APPSTORE and KONKA_MARKET installed,
        // TIANCI_APPSTORE is returned.
        if (isPackageInstalled(context, MITV_TVHOME)) {
            marketPackage = MITV_TVHOME;
        } else if (isPackageInstalled(context, TIANCI_APPSTORE)) {
            marketPackage = TIANCI_APPSTORE;
        } else if (isPackageInstalled(context, MIPT_STORE)) {
            marketPackage = MIPT_STORE;
        } else if (isPackageInstalled(context, CHANGHONG_APPSTORE)) {
            marketPackage = CHANGHONG_APPSTORE;
        } else if (isPackageInstalled(context, KONKA_MARKET)) {
            marketPackage = KONKA_MARKET;
        } else if (isPackageInstalled(context, TCL_APPMARKET)) {
            marketPackage = TCL_APPMARKET;
        } else if (isPackageInstalled(context, DANGBEI_MARKET)) {
            marketPackage = DANGBEI_MARKET;
        }

        return marketPackage;
    }

    /**
     * 判断应用是否已安装
     */
    @SuppressLint("WrongConstant")
    public static boolean isPackageInstalled(Context context, String packageName) {
        Intent intent = new Intent().setPackage(packageName);
        // The package counts as installed only if it has at least one activity matching the
        // intent.
        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent, 32);
        // A null or empty result list both count as not installed.
        return resolveinfoList != null && resolveinfoList.size() >= 1;
    }
}
