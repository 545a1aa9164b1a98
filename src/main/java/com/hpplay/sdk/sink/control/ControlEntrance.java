/*
 * Gives one integer-coded entry point over a ServerControl and a CastControl that are created with
 * the entrance. setOption sends each option code to a setter that writes fields on one or both
 * controls. performAction sends action codes to the auth handlers or to release. Arguments come as
 * untyped varargs and are read through castValue, which turns null or a wrongly typed value into
 * null and so into RESULT_FAILED. Results come back as boxed Integers; getOption returns null.
 */
package com.hpplay.sdk.sink.control;

import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthRequestBean;
import com.hpplay.sdk.sink.control.cast.CastControl;
import com.hpplay.sdk.sink.control.server.ServerControl;

public class ControlEntrance {
    private static final String LOG_TAG = "ControlEntrance";
    /**
     * Both controls live as long as the entrance, so options set here stay in force for later
     * actions.
     */
    private ServerControl serverControl = new ServerControl();
    private CastControl castControl = new CastControl();

    public Object setOption(int option, Object... values) {
        ControlLog.logInfo(LOG_TAG, "setOption,option " + option);
        // An unknown option code falls to default and returns RESULT_FAILED (-1).
        Integer retVal = ControlCode.RESULT_FAILED;
        switch (option) {
            case ControlCode.OPTION_CAST_ENABLED:
                retVal = setCastEnabled(values);
                break;
            case ControlCode.OPTION_SERVER_ENABLED:
                retVal = setServerEnabled(values);
                break;
            case ControlCode.OPTION_SERVER_FLAG_F:
                retVal = setServerFlagF(values);
                break;
            case ControlCode.OPTION_SERVER_FLAG_E:
                retVal = setServerFlagE(values);
                break;
            case ControlCode.OPTION_LISTENER:
                retVal = setListener(values);
                break;
            case ControlCode.OPTION_SERVER_URL:
                retVal = setServerUrl(values);
                break;
            case ControlCode.OPTION_LOG_ENABLED:
                retVal = setLogEnabled(values);
                break;

            default:
                break;
        }
        return retVal;
    }

    private int setLogEnabled(Object[] values) {
        // values[0] is read without a length check, so callers must pass at least one value or an
        // ArrayIndexOutOfBoundsException is thrown.
        Integer flag = castValue(values[0], Integer.class);
        if (flag != null) {
            // Any non-zero Integer turns logging on; FLAG_OFF (2) enables it too. Only MODE_NONE
            // (0) turns it off.
            if (flag == ControlCode.MODE_NONE) {
                ControlLog.enabled = false;
            } else {
                ControlLog.enabled = true;
            }
            return ControlCode.RESULT_OK;
        } else {
            return ControlCode.RESULT_FAILED;
        }
    }

    private int setServerUrl(Object[] values) {
        String serverUrl = castValue(values[0], String.class);
        if (serverUrl != null) {
            // Any non-null String is accepted and written to the clientId of both controls.
            serverControl.clientId = serverUrl;
            castControl.clientId = serverUrl;
            return ControlCode.RESULT_OK;
        } else {
            return ControlCode.RESULT_FAILED;
        }
    }

    private int setListener(Object[] values) {
        ControlListener listener = castValue(values[0], ControlListener.class);
        if (listener != null) {
            // The same listener instance is given to both controls, so callbacks from either one
            // reach it.
            serverControl.listener = listener;
            castControl.listener = listener;
            return ControlCode.RESULT_OK;
        } else {
            return ControlCode.RESULT_FAILED;
        }
    }

    private int setServerFlagE(Object[] values) {
        Integer flag = castValue(values[0], Integer.class);
        // Accepts only 0 or 1. A value of 2 returns RESULT_FAILED and leaves denyOnFailure
        // unchanged.
        if (flag != null && (flag == ControlCode.MODE_NONE || flag == ControlCode.FLAG_ON)) {
            if (flag == ControlCode.FLAG_ON) {
                serverControl.denyOnFailure = true;
            } else {
                serverControl.denyOnFailure = false;
            }
            return ControlCode.RESULT_OK;
        } else {
            return ControlCode.RESULT_FAILED;
        }
    }

    private int setServerFlagF(Object[] values) {
        Integer flag = castValue(values[0], Integer.class);
        // Has the same 0-or-1 rule as the other flag setter, applied to localControlOn.
        if (flag != null && (flag == ControlCode.MODE_NONE || flag == ControlCode.FLAG_ON)) {
            if (flag == ControlCode.FLAG_ON) {
                serverControl.localControlOn = true;
            } else {
                serverControl.localControlOn = false;
            }
            return ControlCode.RESULT_OK;
        } else {
            return ControlCode.RESULT_FAILED;
        }
    }

    private int setCastEnabled(Object[] values) {
        Integer flag = castValue(values[0], Integer.class);
        if (flag != null && (flag == ControlCode.MODE_NONE || flag == ControlCode.FLAG_ON)) {
            // The literal 1 is FLAG_ON, so 1 marks the cast control as started and 0 clears it.
            if (flag == 1) {
                castControl.started = true;
            } else {
                castControl.started = false;
            }
            return ControlCode.RESULT_OK;
        } else {
            return ControlCode.RESULT_FAILED;
        }
    }

    private int setServerEnabled(Object[] values) {
        Integer flag = castValue(values[0], Integer.class);
        // Has the same 0-or-1 rule; it sets or clears the server control's started flag.
        if (flag != null && (flag == ControlCode.MODE_NONE || flag == ControlCode.FLAG_ON)) {
            if (flag == 1) {
                serverControl.started = true;
            } else {
                serverControl.started = false;
            }
            return ControlCode.RESULT_OK;
        } else {
            return ControlCode.RESULT_FAILED;
        }
    }

    /**
     * Ignores its arguments and returns null for every option.
     */
    public Object getOption(int option, Object... values) {

        return null;
    }

    public Object performAction(int action, Object... values) {
        ControlLog.logInfo(LOG_TAG, "performAction,action " + action);
        // An unknown action code returns RESULT_FAILED.
        Integer retVal = ControlCode.RESULT_FAILED;
        switch (action) {
            case ControlCode.ACTION_SERVER_AUTH:
                retVal = controlServerAuth(values);
                break;
            case ControlCode.ACTION_RELEASE_ALL:
                retVal = releaseAll();
                break;
            case ControlCode.ACTION_CAST_AUTH:
                retVal = controlCast(values);
                break;
            case ControlCode.ACTION_RELEASE:
                retVal = releaseControl();
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * ACTION_RELEASE and ACTION_RELEASE_ALL behave the same way: both controls are released.
     */
    private int releaseControl() {
        return releaseAll();
    }

    private int controlCast(Object[] values) {
        CastAuthRequestBean castBean = castValue(values[0], CastAuthRequestBean.class);
        if (castBean == null) {
            ControlLog.logError(LOG_TAG, "controlCast,values is invalid");
            return ControlCode.RESULT_FAILED;
        } else {
            // The second value chooses the handler. TARGET_SERVER (2) goes to the server control,
            // TARGET_CAST (1) to the cast control, and any other integer such as 3 returns
            // RESULT_FAILED.
            Integer target = castValue(values[1], Integer.class);
            if (target == ControlCode.TARGET_SERVER) {
                serverControl.handleCastAuth(castBean);
                return ControlCode.RESULT_OK;
            } else if (target == ControlCode.TARGET_CAST) {
                castControl.handleCastAuth(castBean);
                return ControlCode.RESULT_OK;
            } else {
                return ControlCode.RESULT_FAILED;
            }
        }
    }

    private int controlServerAuth(Object[] values) {
        ServerAuthRequestBean authRequestBean = castValue(values[0], ServerAuthRequestBean.class);
        if (authRequestBean == null) {
            ControlLog.logError(LOG_TAG, "serverAuth,values is invalid");
            return ControlCode.RESULT_FAILED;
        }
        // RESULT_OK only reports that the request was handed to the server control; this method
        // gets no outcome back from handleServerAuth.
        serverControl.handleServerAuth(authRequestBean);
        return ControlCode.RESULT_OK;
    }

    /**
     * Releases each control in turn and returns RESULT_OK every time.
     */
    private int releaseAll() {
        if (serverControl != null) {
            serverControl.release();
        }
        if (castControl != null) {
            castControl.release();
        }
        return ControlCode.RESULT_OK;
    }

    // 强制转换方法
    private <T> T castValue(Object values, Class<T> cls) {
        // Class.cast returns null for a null input. A value of the wrong type throws
        // ClassCastException, which is caught and logged only while ControlLog is enabled. Both
        // cases give null; for example, passing 1L where an Integer is expected yields null, so
        // the option returns RESULT_FAILED.
        T obj = null;
        try {
            obj = cls.cast(values);
        } catch (Exception e) {
            ControlLog.logWarn(LOG_TAG, "getObjValue failed " + e);
        }
        return obj;
    }
}
