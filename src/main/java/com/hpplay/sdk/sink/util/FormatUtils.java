/*
 * Turns integer state, status and stop codes into readable names, mainly for log lines. Every
 * method is a static switch with no shared state, and printStopReason is the only one that writes
 * to the log. Unlisted inputs come back as the number in decimal text, with one exception:
 * formatCastState returns an empty string.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class FormatUtils {

    private static final String TAG = "FormatUtils";

    /**
     * Names the cast states 0 to 4. Any other value, such as 7 or -1, matches no case and returns
     * the empty string set before the switch.
     */
    public static String formatCastState(int state) {
        String result = "";
        switch (state) {
            case 0:
                result = "STATE_IDLE";
                break;
            case 1:
                result = "STATE_PREPARED";
                break;
            case 2:
                result = "STATE_CREATED";
                break;
            case 3:
                result = "STATE_DESTROYING";
                break;
            case 4:
                result = "STATE_DESTROYED";
                break;
        }
        return result;
    }

    /**
     * Covers -1 through 6. Anything else takes the default branch, so formatPlayerState(7) returns
     * "7".
     */
    public static String formatPlayerState(int state) {
        String result;
        switch (state) {
            case -1:
                result = "STATE_ERROR";
                break;
            case 0:
                result = "STATE_IDLE";
                break;
            case 1:
                result = "STATE_PREPARING";
                break;
            case 2:
                result = "STATE_PREPARED";
                break;
            case 3:
                result = "STATE_PLAYING";
                break;
            case 4:
                result = "STATE_PAUSED";
                break;
            case 5:
                result = "STATE_PLAYBACK_COMPLETED";
                break;
            case 6:
                result = "STATE_STOPPED";
                break;
            default:
                result = "" + state;
                break;
        }
        return result;
    }

    /**
     * Numbering starts at 1 here, so 0 is not a known status and formatStatus(0) returns "0".
     */
    public static String formatStatus(int status) {
        String result;
        switch (status) {
            case 1:
                result = "STATUS_IDLE";
                break;
            case 2:
                result = "STATUS_PREPARING";
                break;
            case 3:
                result = "STATUS_PREPARED";
                break;
            case 4:
                result = "STATUS_START";
                break;
            case 5:
                result = "STATUS_LOADING";
                break;
            case 6:
                result = "STATUS_PAUSE";
                break;
            case 7:
                result = "STATUS_SEEK";
                break;
            case 8:
                result = "STATUS_SEEK_END";
                break;
            case 9:
                result = "STATUS_STOP";
                break;
            default:
                result = "" + status;
                break;
        }
        return result;
    }

    /**
     * Maps the stop-all kinds 0 to 5. An unknown kind such as 9 comes back as "9".
     */
    public static String formatStopAll(int type) {
        String result;
        switch (type) {
            case 0:
                result = "STOP_ALL";
                break;
            case 1:
                result = "STOP_REMOTE_PLAYER";
                break;
            case 2:
                result = "STOP_SOCKET";
                break;
            case 3:
                result = "STOP_REMOTE_CONTROLLER_FORCE_STOP";
                break;
            case 4:
                result = "STOP_USER_EXIT";
                break;
            case 5:
                result = "STOP_SERVER";
                break;
            default:
                result = "" + type;
                break;
        }
        return result;
    }

    /**
     * Starts from the decimal text and overwrites it only for a listed reason. So 101 gives
     * STOP_PREEMPTED, while 4, which falls in the gap between 3 and 101, stays "4".
     */
    public static String formatStopReason(int reason) {
        String result = "" + reason;
        switch (reason) {
            case 1:
                result = "STOP_NORMAL";
                break;
            case 2:
                result = "STOP_TIMEOUT";
                break;
            case 3:
                result = "STOP_ERROR";
                break;
            case 101:
                result = "STOP_PREEMPTED";
                break;
            case 102:
                result = "STOP_REMOTE_CONTROL";
                break;
            case 103:
                result = "STOP_USER_EXIT";
                break;
            case 104:
                result = "STOP_BY_SERVER";
                break;
        }
        return result;
    }

    /**
     * Logs the first reason through formatStopReason, but appends the second one as a raw number
     * without formatting.
     */
    public static void printStopReason(int reason, int reason1) {
        SinkLog.i(TAG, "printStopReason " + formatStopReason(reason) + " / " + reason1);
    }

}
