package com.hpplay.sdk.sink.cloud;

import static com.hpplay.sdk.sink.cloud.AuthTest.until;
import static org.junit.Assert.*;

import android.app.Application;
import android.util.Base64;

import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.longlink.ConnectState;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerBusiness;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.XorCipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Cloud net cast: IM messages handed to the handler reach the Dispatcher as a local cast would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetCastTest {
    static final String SECRET = "0123456789abcdef";

    @Test
    public void pushedUrlsControlsAndPassMessagesReachTheDispatcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Session session = Loopback.session(app);
        session.appSecret = SECRET;
        List<String> seen = new CopyOnWriteArrayList<>();
        Dispatcher dispatcher = new Dispatcher(app) {
            @Override
            public void startCast(OutParameters p) {
                seen.add("cast " + p.protocol + " " + p.mimeType + " " + p.url + " " + p.position + " " + p.sessionID);
                session.addOutParameter(p);
            }

            @Override
            public void handlePauseControl(OutParameters p) {
                seen.add("pause " + p.urlID);
            }
        };
        new Bridge(app).setDispatcher(dispatcher);
        ServerBusiness business = new ServerBusiness(app);
        business.setDispatcher(dispatcher);
        business.start();
        try {
            JSONObject push = new JSONObject().put("sid", "s1").put("suid", "phone").put("uri", "u1").put("mt", 1)
                    .put("url", URLEncoder.encode("http://127.0.0.1/a.mp4", "utf-8")).put("pos", "5");
            // the IM root lookup names the IM server; the long link logs in there and carries the push
            try (Loopback imdns = new Loopback(); ServerSocket im = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                imdns.reply = "{\"status\":200,\"data\":{\"server\":\"127.0.0.1:" + im.getLocalPort() + "\"}}";
                CloudUrls.imdnsUrl = imdns.url();
                CloudUrls.applyUrls();
                new IMTask(app).requestImRoot();
                until(() -> ConnectState.state == 2);
                Socket link = im.accept();
                JSONObject login = new JSONObject(new BufferedReader(new InputStreamReader(link.getInputStream())).readLine());
                assertEquals("app-key 60028", login.getString("appid") + " " + login.getInt("ver"));
                link.getOutputStream().write((new JSONObject().put("action", 0x20001ff).put("msg", push.toString()) + "\n").getBytes());
                until(() -> seen.size() == 1);
                PublicCastClient.getInstance(app).disconnect();
            }
            PublicCastMessageHandler handler = new PublicCastMessageHandler(PublicCastClient.getInstance(app));
            // the same push, AES-coded with the app secret (IV first, then Base64)
            byte[] iv = "fedcba9876543210".getBytes();
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET.getBytes(), "AES"), new IvParameterSpec(iv));
            byte[] coded = aes.doFinal(push.put("sid", "s2").put("mt", 2).toString().getBytes());
            byte[] body = new byte[16 + coded.length];
            System.arraycopy(iv, 0, body, 0, 16);
            System.arraycopy(coded, 0, body, 16, coded.length);
            handler.onMsg(0x20001ff, new JSONObject().put("encrypt", 1).put("sbody", Base64.encodeToString(body, Base64.NO_WRAP)).toString());
            handler.onMsg(0x20004ff, new JSONObject().put("sid", "s1").put("uri", "u1").put("st", "2").toString());
            assertEquals("[cast 100 102 http://127.0.0.1/a.mp4 5 s1, cast 100 101 http://127.0.0.1/a.mp4 5 s2, pause u1]", seen.toString());

            // a pass message: URL-coded, XOR-coded with the app secret
            String describe = new JSONObject().put("handler", 2).put("manifestType", 1).put("cuid", "phone").toString();
            String message = "L[[[[[" + describe + "]]]]]LL[[[[[" + new JSONObject().put("uri", "u1") + "]]]]]L";
            String pc = XorCipher.xorWithKey(URLEncoder.encode(new JSONArray().put(message).toString(), "utf-8"), SECRET);
            handler.onMsg(0x20017ff, new JSONObject().put("pc", pc).toString());
            assertNotNull(session.getParser(app).getPlayerInfo("u1"));
        } finally {
            business.stop();
            CloudUrls.applyDomain(0);
        }
    }
}
