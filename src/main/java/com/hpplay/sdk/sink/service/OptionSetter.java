/*
 * Static option handlers that each read only values[0], store it into the Session, MirrorEntrance
 * or Preference singletons, and return a status code. The callback setters clear their target when
 * the value is null or of the wrong type. The integer setters ignore non-Integer values, log a
 * warning and still return 0. An empty values array throws ArrayIndexOutOfBoundsException in every
 * handler.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.feature.IMediaPlayerCallback;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OptionSetter {
    private static final String TAG = "OptionSetter";

    public static int setMediaController(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_69 " + values[0]);
        // Any value that is not an IMediaController, null included, clears the session controller,
        // so a wrong type quietly unregisters the current one.
        if (values[0] != null && values[0] instanceof IMediaController) {
            Session.getInstance().mediaController = (IMediaController) values[0];
        } else {
            Session.getInstance().mediaController = null;
        }
        return 0;
    }

    public static int setCustomOption(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_85 " + values[0]);
        // Same rule: anything that is not an IDingServerCallback passes null to MirrorEntrance.
        if (values[0] != null && values[0] instanceof IDingServerCallback) {
            MirrorEntrance.getInstance().setDingServerCallback((IDingServerCallback) values[0]);
        } else {
            MirrorEntrance.getInstance().setDingServerCallback(null);
        }
        return 0;
    }


    public static int setPopMode(Object... values) {
        SinkLog.i(TAG, "setPopMode LEBO_OPTION_92 " + values[0]);
        // The result is 0 both on success and when the value is not an Integer, so callers cannot
        // tell the two apart.
        if (values[0] instanceof Integer) {
            Integer popmode = castValue(values[0], Integer.class);
            if (popmode != null) {
                Preference.getInstance().setPopMode(popmode);
                return 0;
            }
        }
        SinkLog.w(TAG, "setPopMode values is Invalid");
        return 0;
    }

    public static int setMediaPlayerCallback(Object... values) {
        SinkLog.i(TAG, "setMediaPlayerCallBack LEBO_OPTION_101 value: " + values[0]);
        // One callback object fills three session fields at once, and null clears all three. A
        // value of any other type leaves them unchanged and returns -1, the only non-zero result
        // in this class.
        if (values[0] == null) {
            Session.getInstance().mediaPlayerCallback = Session.getInstance().playStateListener = Session.getInstance().cloudCastListener = null;
            return 0;
        } else if (values[0] instanceof IMediaPlayerCallback) {
            Session.getInstance().mediaPlayerCallback = Session.getInstance().playStateListener = Session.getInstance().cloudCastListener = (IMediaPlayerCallback) values[0];
            return 0;
        }
        return -1;
    }

    public static int setAudioBufferSize(Object... values) {
        SinkLog.i(TAG, "setAudioBufferSize LEBO_OPTION_102 value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer buffersize = castValue(values[0], Integer.class);
            if (buffersize != null) {
                Preference.getInstance().setAudioBufferSize(buffersize);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioBufferSize values is Invalid");
        return 0;
    }

    public static int setAudioTimeOut(Object... values) {
        SinkLog.i(TAG, "setAudioTimeOut LEBO_OPTION_103 value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer audiosize = castValue(values[0], Integer.class);
            if (audiosize != null) {
                Preference.getInstance().setAudioTimeOut(audiosize);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioTimeOut values is Invalid");
        return 0;
    }

    public static int setAudioDropframe(Object... values) {
        SinkLog.i(TAG, "setAudioDropframe LEBO_OPTION_104 value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer audiodropframe = castValue(values[0], Integer.class);
            if (audiodropframe != null) {
                Preference.getInstance().setAudioDropframe(audiodropframe);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioDropframe values is Invalid");
        return 0;
    }

    public static int setKeyEventEnable(Object... values) {
        SinkLog.i(TAG, "setKeyEventEnable LEBO_OPTION_105 value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer event = castValue(values[0], Integer.class);
            if (event != null) {
                Preference.getInstance().setKeyEventEnable(event);
                return 0;
            }
        }
        SinkLog.w(TAG, "setKeyEventEnable values is Invalid");
        return 0;
    }

    /**
     * Class.cast returns null for null and throws ClassCastException for a wrong type, which is
     * caught, logged and turned into null. The setters here test instanceof first, so the cast
     * never fails on their calls.
     */
    public static <T> T castValue(Object object, Class<T> clz) {
        T t = null;
        try {
            t = clz.cast(object);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
        }
        return t;
    }
}
