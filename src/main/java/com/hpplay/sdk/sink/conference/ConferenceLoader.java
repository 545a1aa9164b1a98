/*
 * Builds a conference client of one of two kinds, chosen by DeviceFeature.getUpgradeValue(). The
 * implementation class is loaded by its fully qualified name and its public constructor is called
 * through reflection. Value 1 builds a ConferenceConfig from Preference, Session, CloudUrls and
 * the callback and passes it with the Context. Value 2 passes only the Context to the second
 * class. Any other value, an empty conference server URL, or any exception during loading gives
 * null, so callers must handle a null client.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Constructor;

public class ConferenceLoader {
    private static final String CONFERENCE_CLIENT_CLASS = "com.hpplay.sdk.sink.conference.program.ConferenceClientImpl";
    private static final String BAIDU_CLIENT_CLASS = "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient";
    private static final String TAG = "ConferenceLoader";

    /**
     * Returns null for any upgrade value other than 1 or 2, for example 0, because neither branch
     * runs. The value is read again for the second comparison.
     */
    public static IConferenceClient createClient(Context mContext, IConferenceCallback iConferenceCallback) {
        IConferenceClient iConferenceClient = null;
        // 1: default conference client, 2: Baidu conference client
        if (1 == DeviceFeature.getUpgradeValue()) {
            iConferenceClient = createConferenceClient(mContext, iConferenceCallback);
        } else if (2 == DeviceFeature.getUpgradeValue()) {
            iConferenceClient = createBaiduClient(mContext);
        }
        return iConferenceClient;
    }

    private static IConferenceClient createConferenceClient(Context mContext, IConferenceCallback iConferenceCallback) {
        IConferenceClient iConferenceClient = null;
        // With no server URL the method returns null before reading any preference or building a
        // config.
        if (TextUtils.isEmpty(CloudUrls.conferenceServerUrl)) {
            SinkLog.w(TAG, "init ConferenceServerUrl is empty");
            return iConferenceClient;
        }
        Session session = Session.getInstance();
        // The remote port from Preference is used twice, as both the agent port and the remote
        // port of the config.
        int mirrorPort = Preference.getInstance().getRemotePort();
        ConferenceConfig config = new ConferenceConfig(iConferenceCallback)
                .setName(Preference.getInstance().getDeviceName())
                .setAgentPort(mirrorPort)
                .setAirPlayPort(session.errorCount)
                .setLelinkPort(session.errorCount)
                .setMirrorPort(session.errorCount)
                .setRaopPort(session.errorCount)
                .setIv(Preference.getInstance().getIv())
                .setRemotePort(mirrorPort);
        long start = System.currentTimeMillis();
        try {
            // Class.forName throws ClassNotFoundException when the class is not on the classpath;
            // the catch below turns that into a null result.
            Class<?> classz = Class.forName(CONFERENCE_CLIENT_CLASS);
            // getConstructor finds only a public constructor whose parameters are exactly
            // (Context, ConferenceConfig); otherwise NoSuchMethodException is thrown and caught.
            Constructor<?> ctor = classz.getConstructor(new Class[]{Context.class, ConferenceConfig.class});
            Object object = ctor.newInstance(new Object[]{mContext, config});
            // The cast throws ClassCastException if the loaded class does not implement
            // IConferenceClient; that is caught too.
            iConferenceClient = (IConferenceClient) object;
            SinkLog.i(TAG, "loadDefaultConferenceClient time:" + (System.currentTimeMillis() - start));
            SinkLog.i(TAG, CONFERENCE_CLIENT_CLASS + " initializ success");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            iConferenceClient = null;
        }
        return iConferenceClient;
    }

    private static IConferenceClient createBaiduClient(Context mContext) {
        IConferenceClient iConferenceClient = null;
        long start = System.currentTimeMillis();
        try {
            SinkLog.i(TAG, BAIDU_CLIENT_CLASS + " initializ");
            Class<?> classz = Class.forName(BAIDU_CLIENT_CLASS);
            Class<?>[] ctorArgsTypes = new Class<?>[]{Context.class};
            Object[] ctorArgsValues = new Object[]{mContext};
            // Needs a public constructor that takes a single Context.
            Constructor<?> ctor = classz.getConstructor(ctorArgsTypes);
            Object object = ctor.newInstance(ctorArgsValues);
            iConferenceClient = (IConferenceClient) object;
            SinkLog.i(TAG, "loadBaiduConferenceClient time:" + (System.currentTimeMillis() - start));
            SinkLog.i(TAG, BAIDU_CLIENT_CLASS + " initializ success");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            iConferenceClient = null;
        }
        return iConferenceClient;
    }

}
