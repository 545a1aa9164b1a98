// Stand-in for com.qualcomm.wfd.WfdEnums of the Qualcomm Wi-Fi Display system service (vendor code):
// the device types, playback modes, error codes, session states and network types it uses.
package com.qualcomm.wfd;

public class WfdEnums {

    public enum WFDDeviceType {
        PRIMARY_SINK(1);

        private final int code;

        WFDDeviceType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum AVPlaybackMode {
        AUDIO_VIDEO
    }

    public enum ErrorType {
        INVALID_ARG(-1),
        NOT_INITIALIZED(-2),
        ALREADY_INITIALIZED(-3),
        OPERATION_TIMED_OUT(-4);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum SessionState {
        INVALID, IDLE, ESTABLISHED, PLAY, TEARING_DOWN
    }

    public enum NetType {
        UNKNOWN_NET, WIFI_P2P
    }
}
