package com.hpplay.sdk.sink.pass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.hpplay.sdk.sink.protocol.ShadowBridge;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.Session;
import com.mitara.boston.pad.Host;
import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchH14Test {
    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Host host = Host.of(app);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true);
        ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
        Session.getInstance().errorCount = 0;
        com.hpplay.sdk.sink.api.LelinkCast impl = new com.hpplay.sdk.sink.api.LelinkCast(app, "appid1", "secret1");
        System.out.println("START " + impl.performAction(4098));
        long t0 = System.currentTimeMillis();
        while (Session.getInstance().errorCount == 0) host.run(100);
        System.out.println("STARTED in " + (System.currentTimeMillis() - t0) + " port " + Session.getInstance().errorCount);
        Socket s = new Socket("127.0.0.1", Session.getInstance().errorCount);
        PrintStream out = new PrintStream(s.getOutputStream(), true, "UTF-8");
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        new Thread(() -> { try { String l; while ((l = in.readLine()) != null) System.out.println("SENDER< " + l); } catch (IOException e) {} }).start();
        out.println("CONNECT phone1 Phone");
        host.run(1000);
        out.println("PASS L[[[[[{\"ver\":1,\"id\":\"m1\",\"manifestType\":4,\"manifestVer\":1,\"handler\":2,\"cuid\":\"phone1\"}]]]]]LL[[[[[{\"sm\":\"14,1\"}]]]]]L");
        host.run(1000);
        out.println("CAST video http://127.0.0.1:1/a.mp4 0 Film");
        host.run(3000);
        System.out.println("ACTIVITIES " + host.activities);
        out.println("PASS L[[[[[{\"ver\":1,\"id\":\"m2\",\"manifestType\":6,\"manifestVer\":1,\"handler\":2,\"cuid\":\"phone1\"}]]]]]LL[[[[[{\"content\":\"hello tv\",\"color\":\"#ff0000\"}]]]]]L");
        host.run(1000);
        for (android.app.Activity a : host.activities) System.out.println("SCREEN " + a + "\n" + Host.screen(a.getWindow().getDecorView()));
    }
}
