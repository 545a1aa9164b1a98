package com.hpplay.sdk.sink.control;

/**
 * Integer codes for the control entrance. ControlEntrance.setOption handles the 1101–1402 option
 * codes and performAction handles the 2101–2202 action codes. notifyServerStart sends 3101 to the
 * listener.
 */
public class ControlCode {


    public static final int SERVER_START_RESULT = 3101;


    public static final int SERVER_STOP_RESULT = 3201;


    /**
     * setOption and performAction return RESULT_OK and RESULT_FAILED boxed as Integer.
     */
    public static final int RESULT_OK = 0;


    public static final int RESULT_FAILED = -1;


    /**
     * The TARGET codes are read from the second value of ACTION_CAST_AUTH to choose the cast
     * handler or the server handler.
     */
    public static final int TARGET_CAST = 0x01;


    public static final int TARGET_SERVER = 0x02;


    /**
     * The enable and flag setters accept only MODE_NONE (0) and FLAG_ON (1). Passing FLAG_OFF (2)
     * makes them return RESULT_FAILED.
     */
    public static final int FLAG_ON = 0x01;


    public static final int FLAG_OFF = 0x02;


    public static final int MODE_NONE = 0;


    public static final int STATUS_CONNECTING = 101;


    public static final int STATUS_CONNECTED = 102;


    public static final int STATUS_DISCONNECTED = 103;


    public static final int STATUS_TIMEOUT = 104;


    public static final int STATUS_ERROR = 105;


    public static final int STATUS_OK = 200;


    public static final int STATUS_UNAUTHORIZED = 401;


    public static final int STATUS_NOT_ALLOWED = 405;


    public static final int OPTION_CAST_ENABLED = 1101;


    public static final int OPTION_SERVER_ENABLED = 1201;


    public static final int OPTION_SERVER_FLAG_F = 1202;


    public static final int OPTION_SERVER_FLAG_E = 1203;


    public static final int OPTION_LISTENER = 1301;


    public static final int OPTION_SERVER_URL = 1401;


    public static final int OPTION_LOG_ENABLED = 1402;

    // ACTIONS

    public static final int ACTION_SERVER_AUTH = 2101;


    public static final int ACTION_RELEASE_ALL = 2102;


    public static final int ACTION_CAST_AUTH = 2201;


    public static final int ACTION_RELEASE = 2202;
}
