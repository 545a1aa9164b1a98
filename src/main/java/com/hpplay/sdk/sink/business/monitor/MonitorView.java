/*
 * A horizontal debug overlay with three equal-width text columns: CPU text, a centred stutter
 * banner and a right-aligned stutter tally. Network lag enters through showRedStutter and decode
 * lag through showGreenStutter. Each records the lag in a shared LagLevel, colours the banner and
 * passes the returned level to showStutter, which sizes and labels the banner and rewrites the
 * tally. getCpuInfo, getMemoryInfo, getThreadInfo and getNetworkInfo each build a display string
 * from their data on demand. Timed work goes through a Handler whose callback is a
 * MonitorHandlerCallback holding this view. release() cancels both message codes and nulls the
 * handler and beans. After that, the stutter methods do nothing and the bean-based getters return
 * empty strings.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.monitor.bean.CpuBean;
import com.hpplay.sdk.sink.business.monitor.bean.LagLevel;
import com.hpplay.sdk.sink.business.monitor.bean.MemoryBean;
import com.hpplay.sdk.sink.business.monitor.bean.NetBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.WifiBean;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

public class MonitorView extends LinearLayout {
    private final String tag = "MonitorView";
    private final String indent = "    ";
    private Context context;
    private MemoryBean memoryInfo;
    private NetBean netInfo;
    private LagLevel stutterInfo;
    private CpuBean cpuInfo;
    TextView cpuText;

    TextView stutterText;
    private TextView stutterDetailText;
    /**
     * Delay in milliseconds before the message that startRefresh posts.
     */
    private final long refreshInterval = 1000;
    /**
     * Message codes on the shared handler: 1 for refresh and 2 for the stutter banner. release
     * removes both.
     */
    private final int refreshMessage = 1;
    private final int stutterMessage = 2;
    String label;
    /**
     * Created along with the view, so it binds to the Looper of the thread that constructs the
     * view, which must have one. release sets it to null.
     */
    Handler handler = new Handler(new MonitorHandlerCallback(this));

    public MonitorView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Each column has width 0 and weight 1, so the three share the row equally. The data beans are
     * created after the views.
     */
    private void initViews() {
        setOrientation(HORIZONTAL);
        cpuText = new TextView(context);
        cpuText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        cpuText.setTextColor(Color.RED);
        cpuText.setBackgroundColor(Color.TRANSPARENT);
        int dp20 = SinkUtils.scaleToScreenInt(20);
        cpuText.setPadding(dp20, dp20, dp20, dp20);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        addView(cpuText, lp);

        stutterText = new TextView(context);
        stutterText.setGravity(Gravity.CENTER);
        stutterText.setTextColor(Color.RED);
        stutterText.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lp2 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp2.weight = 1;
        addView(stutterText, lp2);

        stutterDetailText = new TextView(context);
        stutterDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        stutterDetailText.setTextColor(Color.RED);
        stutterDetailText.setGravity(Gravity.RIGHT);
        stutterDetailText.setBackgroundColor(Color.TRANSPARENT);

        stutterDetailText.setPadding(dp20, dp20, dp20, dp20);
        LinearLayout.LayoutParams lp3 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp3.weight = 1;
        // The scaled top margin of 100 pushes the tally column down below the top of the row.
        lp3.topMargin = SinkUtils.scaleToScreenInt(100);
        addView(stutterDetailText, lp3);

        memoryInfo = new MemoryBean(context);
        netInfo = new NetBean(context);
        stutterInfo = new LagLevel();
        cpuInfo = new CpuBean();
        // cpuModel is filled from the session serial number and coreCount from the device type.
        // getCpuInfo prints these as the model line and the core count.
        cpuInfo.cpuModel = Session.getInstance().getSerialNumber();
        cpuInfo.coreCount = Session.getInstance().getDeviceType();
    }

    /**
     * Posts a single refresh message one second ahead. After release the handler is null and
     * nothing is posted.
     */
    public void startRefresh() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(refreshMessage, refreshInterval);
        }
    }

    /**
     * Refreshes the CPU bean, then writes a header, a line and the model line. The line holds the
     * CpuUsage percentage plus the core count when usage is above zero, or the core count alone
     * otherwise. For example, usage 12.5 with coreCount 4 gives "CPU:\n已使用:12.5%    4核\n" followed
     * by the model. Returns an empty string after release.
     */
    public String getCpuInfo() {
        String cpuInfos = "";
        if (cpuInfo != null) {
            cpuInfo.refresh(context);
            StringBuilder sb = new StringBuilder();
            sb.append("CPU:\n");
            float cpuUse = CpuUsage.getUsage();
            if (cpuUse > 0.0f) {
                sb.append("已使用:" + cpuUse + "%").append(indent).append(cpuInfo.coreCount + "核");
            } else {
                sb.append(cpuInfo.coreCount + "核");
            }
            sb.append("\n");
            sb.append(cpuInfo.cpuModel).append("\n");
            cpuInfos = sb.toString();
        }
        return cpuInfos;
    }

    /**
     * Refreshes the memory bean and prints each of its five values divided by 1024 twice as a
     * float, so 268435456 shows as 256.0. Returns an empty string after release.
     */
    public String getMemoryInfo() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String memories = "";
        if (memoryInfo != null) {
            memoryInfo.refresh(context);
            memories = new StringBuilder("内存：\n")
                    .append("APP已申请：" + (memoryInfo.appTotalMemory / 1024f / 1024f))
                    .append("\n")
                    .append("APP未使用：" + (memoryInfo.appFreeMemory / 1024f / 1024f))
                    .append("\n")
                    .append("APP最大可用：" + (memoryInfo.appMaxMemory / 1024f / 1024f))
                    .append("\n")
                    .append("设备内存:" + (memoryInfo.deviceTotalMemory / 1024f / 1024f))
                    .append("\n")
                    .append("设备可用内存:" + (memoryInfo.deviceAvailableMemory / 1024f / 1024f))
                    .toString();
        }
        return memories;
    }

    /**
     * Formats the ThreadCounter count and the AsyncManager task size as "count/size". It reads no
     * bean, so it still works after release.
     */
    public String getThreadInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("线程：" + ThreadCounter.getCount());
        sb.append("/");
        sb.append(AsyncManager.getInstance().getTaskSize());
        return sb.toString();
    }

    /**
     * Starts with the current network name. If a connected entry was matched, it adds the band
     * (wifiType 1 is 2.4G, 2 is 5G, any other value adds nothing), the level with its rating, and
     * the channel with its congestion. Each nearby network then follows in the same layout,
     * separated by blank lines. The Wi-Fi lists come from the NetBean built once in initViews;
     * only the name is looked up again on each call.
     */
    public String getNetworkInfo() {
        String networkInfo = "";
        if (netInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("当前网络：" + ApUtil.getNetworkName(context));
            if (netInfo.connectedWifi != null) {
                int wifiType = netInfo.wifiType;
                sb.append(indent);
                if (wifiType == 1) {
                    sb.append("2.4G");
                } else if (wifiType == 2) {
                    sb.append("5G");
                }
                sb.append("\n");
                sb.append("信号强度：");
                sb.append(netInfo.connectedWifi.level);
                sb.append(indent);
                sb.append(netInfo.getSignalLevel(netInfo.connectedWifi.level));
                sb.append(indent);
                sb.append("信道：");
                sb.append(netInfo.connectedWifi.channel);
                sb.append(indent);
                sb.append(netInfo.getChannelCongestion(netInfo.connectedWifi.channel));
            }
            sb.append("\n\n");
            if (netInfo.nearbyWifis != null) {
                for (WifiBean wifiBean : netInfo.nearbyWifis) {
                    sb.append(wifiBean.wifiSSID);
                    sb.append("\n");
                    sb.append("信号强度：");
                    sb.append(wifiBean.level);
                    sb.append(indent);
                    sb.append(netInfo.getSignalLevel(wifiBean.level));
                    sb.append(indent);
                    sb.append("信道：");
                    sb.append(wifiBean.channel);
                    sb.append(indent);
                    sb.append(netInfo.getChannelCongestion(wifiBean.channel));
                    sb.append("\n\n");
                }
            }
            networkInfo = sb.toString();
        }
        return networkInfo;
    }

    /**
     * Rewrites the right-hand column with the LagLevel totals. Network and decode lags get
     * separate sections, each listing counts by severity from weakest to worst.
     */
    private void updateStutterInfo() {
        if (stutterInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("共检测到卡顿" + stutterInfo.getTotalCount() + "次").append("\n");
            sb.append("\n");
            sb.append("网络卡顿" + stutterInfo.getNetCount() + "次").append("\n");
            sb.append("微卡  " + "  " + stutterInfo.getNetWeakCount() + "次").append("\n");
            sb.append("卡      " + "  " + stutterInfo.getNetMediumCount() + "次").append("\n");
            sb.append("极卡  " + "  " + stutterInfo.getNetStrongCount() + "次").append("\n");
            sb.append("卡爆了" + stutterInfo.getNetExtremeCount() + "次").append("\n");

            sb.append("\n");
            sb.append("解码卡顿" + stutterInfo.getDecodeCount() + "次").append("\n");
            sb.append("微卡  " + "  " + stutterInfo.getDecodeWeakCount() + "次").append("\n");
            sb.append("卡      " + "  " + stutterInfo.getDecodeMediumCount() + "次").append("\n");
            sb.append("极卡  " + "  " + stutterInfo.getDecodeStrongCount() + "次").append("\n");
            sb.append("卡爆了 " + stutterInfo.getDecodeExtremeCount() + "次").append("\n");
            if (stutterDetailText != null) {
                stutterDetailText.setText(sb.toString());
            }
        }
    }

    /**
     * Network lag is counted by addNetLag and shown in red. The value that call returns becomes
     * the banner level.
     */
    public void showRedStutter(int lag) {
        if (stutterInfo != null) {
            int fps = stutterInfo.addNetLag(lag);
            stutterText.setTextColor(Color.RED);
            showStutter(fps, lag);
        }
    }

    /**
     * Decode lag is counted by addDecodeLag and shown in green. The returned value is passed on as
     * the level in the same way.
     */
    public void showGreenStutter(int lag) {
        if (stutterInfo != null) {
            int fps = stutterInfo.addDecodeLag(lag);
            stutterText.setTextColor(Color.GREEN);
            showStutter(fps, lag);
        }
    }

    /**
     * Levels 1 to 4 map to rising severity words at scaled sizes of 30, 40, 50 and 70 pixels. Any
     * other level leaves an empty word at size 30, still followed by the delay. For example, level
     * 3 with lag 800 shows "极卡   延时:800" at scaled size 50.
     */
    public void showStutter(int level, int lag) {
        if (handler != null) {
            // Pending stutter messages are removed first, so only one is ever queued.
            handler.removeMessages(stutterMessage);
            String describe = "";
            int textSize = SinkUtils.scaleToScreenInt(30);
            switch (level) {
                case 1:
                    describe = "微卡";
                    textSize = SinkUtils.scaleToScreenInt(30);
                    break;
                case 2:
                    describe = "卡";
                    textSize = SinkUtils.scaleToScreenInt(40);
                    break;
                case 3:
                    describe = "极卡";
                    textSize = SinkUtils.scaleToScreenInt(50);
                    break;
                case 4:
                    describe = "卡爆了";
                    textSize = SinkUtils.scaleToScreenInt(70);
                    break;
            }
            stutterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            stutterText.setText(describe + "   延时:" + lag);
            // Posted again one second ahead on every call, so while stutters keep arriving less
            // than a second apart, this message keeps being pushed back.
            handler.sendEmptyMessageDelayed(stutterMessage, 1000);
            updateStutterInfo();
        }
    }

    /**
     * Both message codes are removed before the handler is nulled, so neither queued message is
     * delivered afterwards. Nulling the beans turns the stutter methods and bean-based getters
     * into no-ops. The child views stay attached.
     */
    public void release() {
        SinkLog.i(tag, "release");
        if (handler != null) {
            handler.removeMessages(refreshMessage);
            handler.removeMessages(stutterMessage);
            handler = null;
        }
        if (memoryInfo != null) {
            memoryInfo = null;
        }
        if (stutterInfo != null) {
            stutterInfo = null;
        }
        if (netInfo != null) {
            netInfo = null;
        }
        if (cpuInfo != null) {
            cpuInfo = null;
        }
    }

}
