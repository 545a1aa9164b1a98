/*
 * Handles reaching the device limit: it shows a dialog that offers to open the device manager and
 * either open the casting app or buy a plan. checkDeviceLimit must run first. It reads the maximum
 * device count and creates the cloud request, then chooses a path by SinkConfig.IS_VENDOR_APP.
 * Each path builds a tip from server text, or from a local fallback string if the request fails or
 * the text is unusable, and shows the matching dialog. Both dialogs open the cast device manager
 * (ConnectUserController in mode 200) as a child view. handleKeyEvent passes Back on to that child
 * while it is shown.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.dialog.CommonDialog;
import com.hpplay.sdk.sink.business.dialog.CommonDialogBuilder;
import com.hpplay.sdk.sink.business.dialog.NegativeClickListener;
import com.hpplay.sdk.sink.business.dialog.OnPositiveClickListener;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.ResPositionRequest;
import com.hpplay.sdk.sink.cloud.SourceInfoBean;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AppMarketUtils;
import com.hpplay.sdk.sink.util.JumpUtils;
import com.hpplay.sdk.sink.util.Resource;

import java.util.List;

public class EnterpriseDeviceLimitController extends FrameLayout {
    /**
     * Compared with the installed app's versionCode. Any version below it is sent to the app
     * market rather than launched.
     */
    private static final int MIN_VERSION_CODE = 808080500;
    private static final int LAUNCH_TYPE_VALUE = 1000;
    CommonDialog dialog;
    private final String tag = "EnterpriseDeviceLimitController";
    private Activity activity;
    private ResPositionRequest resPositionRequest;
    String buyVipUrl;
    int maxDeviceCount;
    String openVipContent;
    VipAuthWebView vipAuthWebView;
    String openApkContent;
    private ConnectUserController connectUserController;
    private int installedVersionCode;

    public EnterpriseDeviceLimitController(@NonNull Context context) {
        super(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            SinkLog.w(tag, "context must be activity");
        }
    }

    /**
     * Both fields set here are used later by the request callbacks, so this is the entry point and
     * must come before any dialog.
     */
    public void checkDeviceLimit() {
        maxDeviceCount = Preference.getInstance().getMaxDeviceCount();
        resPositionRequest = new ResPositionRequest(getContext());
        SinkLog.i(tag, "ConfigControl.IS_LEBO_APP :" + SinkConfig.IS_VENDOR_APP);

        if (!SinkConfig.IS_VENDOR_APP) {
            requestOpenApkTip();
        } else {
            requestOpenVipTip();
        }
    }

    /**
     * The local tip is formatted first so it is ready as the fallback on failure or when the
     * server returns empty content.
     */
    private void requestOpenApkTip() {
        openApkContent = String.format(Resource.getString("KEY_open_app_tip"), maxDeviceCount);
        SinkLog.i(tag, "mOpenApkContent :" + openApkContent);
        resPositionRequest.requestSourceInfo(CloudUrls.RES_POSITION_URL, "TV_ZYW_SDK_TPSX", new ResPositionRequest.Callback() {
            @Override
            public void onSourceInfoSucceed(SourceInfoBean sourceInfoBean) {
                if (sourceInfoBean != null && sourceInfoBean.content != null) {
                    if (!TextUtils.isEmpty(sourceInfoBean.content.content)) {
                        SinkLog.i(tag, "onSourceInfoSucceed:" + sourceInfoBean.toString());
                        // The server text and the device count fill the resource template in that
                        // order.
                        String tip = String.format(Resource.getString("KEY_open_apk_tips"), sourceInfoBean.content.content, maxDeviceCount);
                        showConnectUserDialog(tip);
                        return;
                    }
                }
                showConnectUserDialog(openApkContent);
            }

            @Override
            public void onSourceInfoFailed(int errorCode, String message) {
                showConnectUserDialog(openApkContent);
            }
        });
    }

    void showConnectUserDialog(String tip) {
        // The positive button finishes the Activity. The negative button gets focus by default,
        // and it shows the device manager and then tries to open the app.
        dialog = new CommonDialogBuilder(tip, Resource.getString("KEY_delete_dev")).setClickPostiveListener(new OnPositiveClickListener() {
            @Override
            public void click(View v) {
                finishActivity();
            }
        }).setNegativeStr(Resource.getString("KEY_open_lebo_apk")).setNegativeFocus().setClickNegativeListener(new NegativeClickListener() {
            @Override
            public void click(View v) {
                showConnectUser();
                goToApk();
            }
        }).build(getContext()).show(this);
    }

    private void requestOpenVipTip() {
        // showEnterpriseDialog uses this URL, so that dialog only works after this method has set
        // it.
        buyVipUrl = "http://h5.test.vendor.example/webapps/tv/app/#/businessBuy?";

        openVipContent = String.format(Resource.getString("KEY_open_vip_tip"), maxDeviceCount);
        SinkLog.i(tag, "mOpenVipContent :" + openVipContent);
        // Two positions go in one request. The success path expects their texts as contents[0]
        // (app text) and contents[1] (plan text).
        resPositionRequest.requestSourceInfo(CloudUrls.RES_POSITION_URL, "TV_ZYW_APK_TPSX,TV_VIPZYW_QY_SQGM", new ResPositionRequest.Callback() {
            @Override
            public void onSourceInfoSucceed(SourceInfoBean sourceInfoBean) {
                if (sourceInfoBean != null && sourceInfoBean.contents != null) {
                    // The server text is used only if there are at least two entries, both
                    // non-empty and both containing '['. Otherwise the local tip is shown.
                    if (sourceInfoBean.contents.size() >= 2) {
                        String apkContent = sourceInfoBean.contents.get(0).content;
                        String vipContent = sourceInfoBean.contents.get(1).content;
                        if (!TextUtils.isEmpty(apkContent) && !TextUtils.isEmpty(vipContent)) {
                            int indexApk = apkContent.indexOf("[");
                            int indexVip = vipContent.indexOf("[");
                            if (indexApk >= 0 && indexVip >= 0) {
                                // Each text is cut just before its second '['. For example,
                                // "a[b]c[d]" has its first '[' at 1 and its next at 5, so it
                                // becomes "a[b]c". A text with only one '[' is kept whole.
                                int index = apkContent.indexOf("[", indexApk + 1);
                                if (index >= 0) {
                                    apkContent = apkContent.substring(0, index);
                                }
                                index = vipContent.indexOf("[", indexVip + 1);
                                if (index >= 0) {
                                    vipContent = vipContent.substring(0, index);
                                }
                                SinkLog.i(tag, "onSourceInfoSucceed:" + sourceInfoBean.toString());
                                String tip = String.format(Resource.getString("KEY_open_vip_tips"), apkContent, vipContent, maxDeviceCount);
                                showEnterpriseDialog(tip);
                                return;
                            }
                        }
                    }
                }

                showEnterpriseDialog(openVipContent);
            }

            @Override
            public void onSourceInfoFailed(int errorCode, String message) {
                showEnterpriseDialog(openVipContent);
            }
        });
    }

    final void showEnterpriseDialog(String tip) {
        dialog = new CommonDialogBuilder(tip,
                Resource.getString("KEY_enterprise_device_manager"))
                .setClickPostiveListener(new OnPositiveClickListener() {
                    @Override
                    public void click(View v) {
                        // Both buttons open the device manager, and the negative button also opens
                        // the plan-purchase page at buyVipUrl.
                        showConnectUser();
                    }
                })
                .setNegativeStr(Resource.getString("KEY_buy_enterprise_vip"))
                .setClickNegativeListener(new NegativeClickListener() {
                    @Override
                    public void click(View v) {
                        showConnectUser();
                        JumpUtils.goToBuyVipPoster(activity, Uri.parse(buyVipUrl));
                    }
                }).build(getContext()).show(this);
    }

    /**
     * Each call builds and adds a new controller in cast mode (200). The field keeps only the
     * latest one, and that is the one Back is sent to.
     */
    final void showConnectUser() {
        connectUserController = new ConnectUserController(getContext());
        connectUserController.showManager(200);
        addView(connectUserController, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 打开投屏应用：已安装且版本号不低于 808080500 时直接启动，否则去应用市场
     */
    final void goToApk() {
        // An empty preference falls back to a built-in default package name.
        String pkgName = Preference.getInstance().getAppPackageName();
        SinkLog.i(tag, "goToApk pkgName:" + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "com.hpplay.happyplay.aw";
        }
        // isPackageInstalled also sets installedVersionCode, so it must run before the version
        // check on the next lines.
        if (isPackageInstalled(getContext(), pkgName)) {
            SinkLog.i(tag, pkgName + " installed already mVersionCode:" + installedVersionCode);
            SinkLog.i(tag, "versionCode :" + installedVersionCode);
            if (installedVersionCode >= MIN_VERSION_CODE) {
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent != null) {
                    intent.putExtra("type", LAUNCH_TYPE_VALUE);
                    // NEW_TASK lets the launch go through a context that may not be an Activity.
                    // The extra type=1000 is passed to the launched app, and nothing happens if
                    // the package has no launch intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            } else {
                openMarket(getContext(), pkgName);
            }
        } else {
            SinkLog.i(tag, pkgName + " not installed");
            openMarket(getContext(), pkgName);
        }
    }

    /**
     * Scans the installed packages in order and stops at the first name that matches, saving its
     * versionCode. If nothing matches, installedVersionCode keeps whatever value it had before.
     */
    private boolean isPackageInstalled(Context context, String pkg) {
        boolean result = false;
        if (pkg != null && !TextUtils.isEmpty(pkg)) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
            if (packageInfoList != null && !packageInfoList.isEmpty()) {
                for (int i = 0; i < packageInfoList.size(); i++) {
                    if (pkg.equals(packageInfoList.get(i).packageName)) {
                        result = true;
                        installedVersionCode = packageInfoList.get(i).versionCode;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void openMarket(Context context, String packageName) {
        // A toast is shown only when AppMarketUtils reports that it could not open a market.
        boolean open = AppMarketUtils.goToMarket(context, packageName);
        if (!open) {
            SinkToastUtil.showMessage(context, Resource.getString("KEY_cannot_go_market"), Toast.LENGTH_SHORT);
        }
    }

    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // For Back, the press and the release both return true unless the device manager is shown,
        // in which case the release returns the manager's own result.
        boolean handled = true;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // A device manager that is shown gets the release first, so Back can switch
                    // its mode instead of closing the Activity.
                    if (connectUserController != null && connectUserController.isShown()) {
                        handled = connectUserController.handleKeyEvent(keyEvent);
                    } else if (vipAuthWebView != null && vipAuthWebView.isShown()) {
                        // The web view sees the key first, and the Activity is closed after that.
                        vipAuthWebView.handleBackKey(keyEvent);
                        finishActivity();
                    } else {
                        finishActivity();
                    }
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
