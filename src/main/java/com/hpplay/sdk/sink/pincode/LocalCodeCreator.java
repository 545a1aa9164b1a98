/*
 * Generates a pairing code locally from the device IP and service port, with no network access. It
 * can also decode such a code back into the last two IP octets and the port, for logging. Results
 * and errors go to the listener set through BaseCodeCreator.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LocalCodeCreator extends BaseCodeCreator {
    private static final String logTag = "LocalCodeCreator";
    private static final int portOffset = 52244;

    @Override
    public void createPinCode(Context context, int port) {
        // 配对码格式: 8 + 商(3位) + 余数(2位) + 除数(2位) + (端口 - 52244)
        // 被除数为IP后两段组成的数值
        String ip = Session.getInstance().getIpAddress(context);
        // Without an IP no code can be built, so the listener gets onError with type 2, the same
        // type passed to onSuccess.
        if (TextUtils.isEmpty(ip)) {
            SinkLog.w(logTag, "createPinCode should never be here");
            if (listener != null) {
                listener.onError(-1, -1, 2);
            }
            return;
        }
        SinkLog.i(logTag, "createPinCode ip: " + ip + " port: " + port);
        String arr[] = ip.split("\\.");
        int ips[] = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            ips[i] = Integer.valueOf(arr[i]);
        }
        int num = ips[2] * 256 + ips[3];
        //threshold区间为66-98
        int threshold = (int) (Math.random() * 33) + 66;
        int f = num / threshold;
        int o = num % threshold;
        String result = "" + 8 + String.format("%03d", f) + String.format("%02d", o) + threshold + (port - 52244);
        if (listener != null) {
            listener.onSuccess(result, 2);
        }
    }

    @Override
    public void release() {

    }

    public static void decodePinCode(String code) {
        if (TextUtils.isEmpty(code)) {
            SinkLog.i(logTag, "decodePinCode null");
            return;
        } else {
            // Reads the fixed slots back: the leading 8 is skipped, then come quotient, remainder
            // and divisor, and the rest is the port offset. num is rebuilt as f*threshold+o and
            // split into the two octets.
            int f = Integer.valueOf(code.substring(1, 4));
            int o = Integer.valueOf(code.substring(4, 6));
            int threshold = Integer.valueOf(code.substring(6, 8));
            int port = Integer.valueOf(code.substring(8, code.length())) + 52244;
            int num = f * threshold + o;
            int preNum = num / 256;
            int lastNum = num % 256;
            SinkLog.i(logTag, "decodePinCode num: " + num + " quotient: " + f + " remainder: " + o + " divisor: " + threshold);
            SinkLog.i(logTag, "decodePinCode ip : *.*." + preNum + "." + lastNum + ":" + port);
        }
    }
}
