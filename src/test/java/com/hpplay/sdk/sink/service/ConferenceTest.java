package com.hpplay.sdk.sink.service;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.conference.ConferenceCastBean;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/** Conference builds: the app's hooks reach the conference client that ConferenceLoader loads by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceTest {

    @Test
    public void hooksReachTheLoadedConferenceClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(BuildConfigSupport.class, "featureIsConference", 1); // a conference build
        LelinkHttpServer http = new LelinkHttpServer(app, 0);
        try {
            LelinkCastImpl impl = Loopback.sdk(app);
            SinkConfig licence = ReflectionHelpers.getField(impl, "mConfig");
            for (int id : new int[]{393254, 393255, 393268, 393334, 24582, 24593, 24594}) {
                ReflectionHelpers.callInstanceMethod(licence, "grantForTest", ReflectionHelpers.ClassParameter.from(int.class, id));
            }
            List<String> events = new CopyOnWriteArrayList<>();
            assertEquals(0, impl.setOption(393254, "http://127.0.0.1/meet/"));
            assertEquals("http://127.0.0.1/meet/conference", CloudUrls.conferenceServerUrl);
            assertEquals(0, impl.setOption(393255, new IConferenceCallback() {
                public void onConferenceCast(int action, ConferenceCastBean bean) { }
                public void onActionEvent(int action, String msg) { events.add(action + ":" + msg); }
            }));
            Session.getInstance().getConference().onServerStarted(); // the receiver is up: the client is loaded
            assertEquals(1, events.size());
            String pin = Session.getInstance().getConference().getPinCode();
            assertEquals("1:" + pin, events.get(0));
            assertEquals(0, impl.performAction(24593));
            assertEquals("1:" + Session.getInstance().getConference().getPinCode(), events.get(1));

            OutParameters mirror = new OutParameters();
            mirror.castType = 2;
            mirror.mimeType = 102;
            mirror.sourceUid = "phone";
            Session.getInstance().getConference().onCastStart(mirror);
            assertEquals(true, impl.getOption(393334));
            assertEquals(0, impl.performAction(24594));
            assertEquals(false, impl.getOption(393334));
            assertEquals(0, impl.performAction(24582, 3));
            Class<?> binder = Class.forName("android.media.projection.IMediaProjection");
            Object system = Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[]{binder}, (o, m, a) -> null);
            assertEquals(0, impl.setOption(393268, (Object) ReflectionHelpers.callConstructor(MediaProjection.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, app), ReflectionHelpers.ClassParameter.from(binder, system))));

            http.start();
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + http.getListeningPort() + "/conference/state").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
            String state = new Scanner(c.getInputStream()).useDelimiter("\\A").next();
            assertTrue(state, state.contains("\"state\":3") && state.contains("\"remote\":false") && state.contains("\"mirroring\":true")
                    && state.contains("\"projection\":true"));
        } finally {
            http.stop();
            Session.getInstance().releaseConference();
            ReflectionHelpers.setStaticField(BuildConfigSupport.class, "featureIsConference", -1);
            CloudUrls.serverUrl = null;
            CloudUrls.refresh();
        }
    }
}
