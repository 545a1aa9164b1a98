/*
 * Translates a numeric sub-code into the matching report code string from ReportCodes. Numbers it
 * does not list fall back to a code chosen by the running Android API level.
 */
package com.hpplay.sdk.sink.util;

import android.os.Build;

public class SinkCodeMapper {
    /**
     * Each listed input returns the constant with the same two-digit ending. For example, 42 gives
     * SUB_CODE_42, which is "100102042". Only 21–29, 41–44, 61–63 and 81–82 are mapped.
     */
    public static String getSubCode(int subCode) {
        String result;
        switch (subCode) {
            case 21:
                result = ReportCodes.SUB_CODE_21;
                break;
            case 22:
                result = ReportCodes.SUB_CODE_22;
                break;
            case 23:
                result = ReportCodes.SUB_CODE_23;
                break;
            case 24:
                result = ReportCodes.SUB_CODE_24;
                break;
            case 25:
                result = ReportCodes.SUB_CODE_25;
                break;
            case 26:
                result = ReportCodes.SUB_CODE_26;
                break;
            case 27:
                result = ReportCodes.SUB_CODE_27;
                break;
            case 28:
                result = ReportCodes.SUB_CODE_28;
                break;
            case 29:
                result = ReportCodes.SUB_CODE_29;
                break;
            case 41:
                result = ReportCodes.SUB_CODE_41;
                break;
            case 42:
                result = ReportCodes.SUB_CODE_42;
                break;
            case 43:
                result = ReportCodes.SUB_CODE_43;
                break;
            case 44:
                result = ReportCodes.SUB_CODE_44;
                break;
            case 61:
                result = ReportCodes.SUB_CODE_61;
                break;
            case 62:
                result = ReportCodes.SUB_CODE_62;
                break;
            case 63:
                result = ReportCodes.SUB_CODE_63;
                break;
            case 81:
                result = ReportCodes.SUB_CODE_81;
                break;
            case 82:
                result = ReportCodes.SUB_CODE_82;
                break;
            // Any unlisted input, including 0, negatives or 30, lands here. On API 17, for
            // instance, the first check fails and the second passes, so the result is IP_MIDDLE,
            // which is "100102003".
            default:
                if (Build.VERSION.SDK_INT < 16) {
                    result = ReportCodes.IP_LEGACY;
                } else if (Build.VERSION.SDK_INT < 19) {
                    result = ReportCodes.IP_MIDDLE;
                } else {
                    result = ReportCodes.IP_MODERN;
                }
                break;
        }
        return result;
    }
}
