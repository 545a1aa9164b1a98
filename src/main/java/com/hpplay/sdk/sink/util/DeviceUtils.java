/*
 * Static device and environment helpers for the sink. They find a hardware AVC decoder through
 * MediaCodecList, count CPU cores from sysfs, read neighbour hosts from the kernel ARP table and
 * build a host name. They also inspect running processes for the foreground package, run shell
 * commands, pick a display name for a casting source and compare a source's user id with the
 * sink's VIP account. Each method works on its own and catches and logs its failures through
 * SinkLog, returning an empty string, null, false or a default count instead of throwing.
 */
package com.hpplay.sdk.sink.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static int sCount = 0;

    /**
     * Returns the name of the first decoder, in list order, that passes getAvcCodecName, or an
     * empty string when none does. On API 21 and later it walks the full ALL_CODECS list, which
     * also includes codecs not meant for normal playback. On API 16 to 20 it uses the older
     * indexed static accessors, and below 16 it always returns empty.
     */
    public static String findAvcCodecName() {

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                MediaCodecList avcCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                MediaCodecInfo[] infos = avcCodecList.getCodecInfos();
                String name = "";
                for (int index = 0; index < infos.length; ++index) {
                    name = DeviceUtils.getAvcCodecName(infos[index]);
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(TAG, e);
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            int count = MediaCodecList.getCodecCount();
            for (int index = 0; index < count; ++index) {
                String name = DeviceUtils.getAvcCodecName(MediaCodecList.getCodecInfoAt(index));
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        }
        return "";
    }

    /**
     * Rejects encoders and names that start with the Google decoder prefix after lowercasing.
     * Otherwise it returns the codec name if any supported type equals MIMETYPE_VIDEO_AVC exactly.
     * The JELLY_BEAN check keeps these calls off older platforms, where the result is always
     * empty.
     */
    private static String getAvcCodecName(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (info.isEncoder()) {
                return "";
            }
            // skip decoders carrying the google prefix
            if (info.getName().toLowerCase().startsWith(PlayerSelector.DECODER_GOOGLE_PREFIX)) {
                return "";
            }
            String[] types = info.getSupportedTypes();
            if (null == types || types.length <= 0) {
                return "";
            }
            for (int j = 0; j < types.length; ++j) {
                if (types[j].equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    return info.getName();
                }
            }
        }
        return "";
    }

    /**
     * @return The number of CPU cores available.
     */
    public static int getNumCores() {
        SinkLog.i(TAG, "getNumCores");

        // The default of 1 is returned only when listing throws or gives null; a listing that
        // matches nothing returns 0.
        int numberCores = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            if (null != files) {
                numberCores = files.length;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return numberCores;
    }

    public static boolean isMediaCodecAvailable() {
        // API 19 and later are assumed to have MediaCodec. Older versions probe for the class by
        // name and report false if loading it throws.
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        } else {
            boolean ok = true;
            try {
                Class.forName("android.media.MediaCodec");
            } catch (Exception ex) {
                SinkLog.w(TAG, ex);
                ok = false;
            }
            return ok;
        }
    }

    /**
     * Parses /proc/net/arp by fixed character columns: the IP in 0–16, the flags in 29–31 and the
     * hardware address in 41–62. The header line, detected by containing "IP", and any line
     * shorter than 63 characters are skipped. Returns null rather than an empty list when the file
     * cannot be opened or read.
     */
    public static List<PraDeviceInfo> getArpDevices() {
        try {
            List<PraDeviceInfo> devices = new ArrayList<PraDeviceInfo>();
            BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    line = line.trim();
                    if (line.length() < 63 || line.toUpperCase(Locale.US).contains("IP")) {
                        continue;
                    }
                    String ip = line.substring(0, 17).trim();
                    String mask = line.substring(29, 32).trim();
                    String mac = line.substring(41, 63).trim();
                    // A row is dropped when its address is all zeros, when the IP or MAC is empty,
                    // or when the flags text is not exactly "0x2". A malformed row throws inside
                    // the inner try and skips only itself.
                    if (mac.contains("00:00:00:00:00:00") || TextUtils.isEmpty(ip) || TextUtils.isEmpty(mac) || !TextUtils.equals(mask, "0x2")) {
                        continue;
                    }
                    PraDeviceInfo praDeviceInfo = new PraDeviceInfo();
                    praDeviceInfo.ip = ip;
                    praDeviceInfo.mac = mac;
                    devices.add(praDeviceInfo);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            reader.close();
            return devices;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Prefers the net.hostname system property. When it is empty, the name is built from a fixed
     * prefix, the trimmed session model if there is one, and the MAC without colons. For example,
     * model "X1" with MAC "AABBCC112233" gives prefix-X1-AABBCC112233.
     */
    public static String getDomainName(Context context) {
        String domain = DeviceUtil.getProperty("net.hostname");
        if (TextUtils.isEmpty(domain)) {
            SinkLog.w(TAG, "getDomain create lb domain");
            String deviceModel = Session.getInstance().getModel();
            if (TextUtils.isEmpty(deviceModel)) {
                domain = "Tavro";
            } else {
                domain = "Tavro-" + deviceModel.trim();
            }
            domain = domain + "-" + DeviceUtil.getMacNoneColon(context);
        }
        return domain;
    }

    /**
     * True only when a running process has exactly the app's package name and FOREGROUND
     * importance. A null process list or any exception gives false.
     */
    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * Returns the process name of the app the system reports as in front, or null; a null context
     * returns null at once.
     */
    public static String getActivePackageName(Context ctx) {
        if (ctx == null) {
            SinkLog.w(TAG, "getActivePackageName ignore, invalid input");
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field field = null;
            try {
                // processState is read by reflection. If the lookup fails, field stays null, state
                // is never set, no process can match, and the method returns null.
                field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception ex) {
                SinkLog.w(TAG, ex);
            }
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo apInfo : procList) {
                // A process qualifies only with FOREGROUND importance, importanceReasonCode 0 and
                // a processState of 2. The first one in list order wins.
                if (apInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && apInfo.importanceReasonCode == 0) {
                    Integer state = null;
                    if (field != null) {
                        try {
                            state = field.getInt(apInfo);
                        } catch (Exception ex) {
                            SinkLog.w(TAG, ex);
                        }
                    }
                    if (state != null && state == 2) {
                        String packageName = apInfo.processName;
                        SinkLog.i(TAG, "getActivePackageName name:" + packageName);
                        return packageName;
                    }
                }
            }
            return null;
        } else {
            String packageName = null;
            try {
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                // Before Lollipop, the top activity of the most recent task supplies the package.
                // An empty task list throws inside the try and yields null.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                ComponentName component = tasks.get(0).topActivity;
                if (component != null) {
                    packageName = component.getPackageName();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            return packageName;
        }
    }

    /**
     * Runs "setprop <property> <value>" as a child process, waits for one line of output, then
     * destroys the process. It returns true whenever that read finishes without an exception; the
     * output is not inspected.
     */
    public static boolean setSystemProperty(final String property, final int value) {
        final String cmd = "setprop " + property + " " + value;
        boolean ok = false;
        Process process;
        InputStream inputStream = null;
        InputStreamReader inputReader = null;
        LineNumberReader lineReader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            inputStream = process.getInputStream();
            inputReader = new InputStreamReader(inputStream);
            lineReader = new LineNumberReader(inputReader);
            lineReader.readLine();
            ok = true;
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (null != inputReader) {
                try {
                    inputReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (null != lineReader) {
                try {
                    lineReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return ok;
    }

    /**
     * Runs cmd and joins every stdout line with no separator, so output "a" then "b" comes back as
     * "ab". On failure only the exception class is logged, and whatever was read so far is
     * returned, possibly an empty string.
     */
    public static String execShellCommand(final String cmd) {
        Process process;
        StringBuilder res = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputReader = null;
        LineNumberReader lineReader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            String line;
            inputStream = process.getInputStream();
            inputReader = new InputStreamReader(inputStream);
            lineReader = new LineNumberReader(inputReader);
            while ((line = lineReader.readLine()) != null) {
                res.append(line);
            }
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, "exec ex " + e.getClass().getSimpleName());
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (null != inputReader) {
                try {
                    inputReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (null != lineReader) {
                try {
                    lineReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return res.toString();
    }

    public static boolean isRestricted() {
        return false;
    }

    /**
     * A non-empty deviceName wins and is URL-decoded as UTF-8, keeping the raw value if decoding
     * throws; for example, "My%20Phone" becomes "My Phone". Otherwise realDeviceType 100 to 103
     * selects the Android, iOS, Mac or Windows resource string, and any other value falls back to
     * brand and then deviceType.
     */
    public static String getSourceDeviceName(String deviceName, int realDeviceType, int deviceType, int brand) {
        String deviceInfo;
        if (!TextUtils.isEmpty(deviceName)) {
            try {
                deviceInfo = URLDecoder.decode(deviceName, "utf-8");
            } catch (Exception e) {
                SinkLog.w(TAG, "getSourceDeviceName,Exception " + e);
                deviceInfo = deviceName;
            }
        } else {
            switch (realDeviceType) {
                case 100:
                    deviceInfo = Resource.getString("source_device_android");
                    break;
                case 101:
                    deviceInfo = Resource.getString("source_device_ios");
                    break;
                case 102:
                    deviceInfo = Resource.getString("source_device_mac");
                    break;
                case 103:
                    deviceInfo = Resource.getString("source_device_windows");
                    break;
                default:
                    if (brand == 2) {
                        //as soon as the source is a apple, just shows the apple if isn't android,windows and mac
                        deviceInfo = Resource.getString("source_device_apple");
                    } else if (deviceType == 2) {
                        // deviceType 2 gets the unknown-device label; every remaining combination
                        // yields an empty string.
                        deviceInfo = Resource.getString("source_device_unknown");
                    } else {
                        deviceInfo = "";
                    }
                    break;
            }
            SinkLog.i(TAG, "getSourceDeviceName deviceInfo: " + deviceInfo);
        }
        return deviceInfo;
    }

    /**
     * True when the sink's VIP uuid matches, ignoring case, the vuuid stored for sourceUid. The
     * session's device map is checked first, then the cloud client's user beans. An empty
     * sourceUid, a missing VIP setting or an empty sink uuid return false before any lookup.
     */
    public static boolean isSameUserUuid(String sourceUid) {
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.i(TAG, "isTheSameUserUuid, sourceUid is null");
            return false;
        }
        VipAuthSetting sdkVipAuthSetting = Session.getInstance().getVipAuthSdk().getVipAuthSetting();
        if (sdkVipAuthSetting == null || TextUtils.isEmpty(sdkVipAuthSetting.uuid)) {
            SinkLog.i(TAG, "isTheSameUserUuid, vipAuthSetting is null");
            return false;
        }
        if (null != Session.getInstance().deviceBeans && null != Session.getInstance().deviceBeans.get(sourceUid)) {
            String uuid = Session.getInstance().deviceBeans.get(sourceUid).vuuid;
            if (!TextUtils.isEmpty(uuid) && uuid.equalsIgnoreCase(sdkVipAuthSetting.uuid)) {
                SinkLog.i(TAG, "isTheSameUserUuid, sink user uid is the same as sourceUid ");
                return true;
            }
        }
        if (PublicCastClient.getInstanceFromApplication().getUserBean(sourceUid) != null) {
            String uuid = PublicCastClient.getInstanceFromApplication().getUserBean(sourceUid).vuuid;
            if (!TextUtils.isEmpty(uuid) && uuid.equalsIgnoreCase(sdkVipAuthSetting.uuid)) {
                SinkLog.i(TAG, "isTheSameUserUuid, sink user uid is the same as sourceUid ");
                return true;
            }
        }

        SinkLog.i(TAG, "isTheSameUserUuid, sink user uid is not the same as sourceUid ");
        return false;
    }
}
