/*
 * Checks the codes the receiver hands the app: PIN codes from server start and from refresh, the
 * auth code pushed through the protocol bridge, and QR URLs with their timed refresh. Each test
 * starts a receiver on a fixed port through Sdk.start with the licensed feature codes, then
 * registers listeners that append a string to got. It then triggers the code path directly, often
 * behind a cloud token set on the Session singleton, and waits with Sdk.until where results may
 * come later. assertLocalCode recomputes a local PIN from the device address and the port to check
 * its layout.
 */
package com.hpplay.sdk.sink.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.service.ServerBusiness;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DrawableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** PIN code, auth code and QR code: what the app is handed, from the triggers that make them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinCodeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so callbacks can add while Sdk.until reads it without the list being
     * locked.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final IPinCodeCallback pins = new IPinCodeCallback() {
        // Successes are recorded as code/type and errors as error type/sub, so tests compare plain
        // strings.
        public void onSuccess(String code, int type) { got.add(code + "/" + type); }
        public void onError(int type, int sub) { got.add("error " + type + "/" + sub); }
    };

    /** Checks a local code for 192.168.3.7 (3 * 256 + 7 = 775) and the given port. */
    private static void assertLocalCode(String code, int port) {
        // The layout read here is 8, then f (3 digits), o (2), d (2), then the port minus 52244. d
        // must lie in 66..98 and o < d, so f and o are the quotient and remainder of 775 by d.
        // Example: for port 52245 and d = 70, 775 = 11 * 70 + 5, which gives 801105701.
        int f = Integer.parseInt(code.substring(1, 4)), o = Integer.parseInt(code.substring(4, 6));
        int d = Integer.parseInt(code.substring(6, 8));
        assertTrue(code, code.startsWith("8") && d >= 66 && d <= 98 && o < d);
        assertEquals(775, f * d + o);
        assertEquals(String.valueOf(port - 52244), code.substring(8));
    }

    @Test
    public void serverStartMakesLocalCodeBehindTheToken() throws Exception {
        // Port 52245, so the local code ends in 1.
        LelinkCastImpl cast = Sdk.start(app, 52245, 393248, 393249);
        assertEquals(0, cast.setOption(393249, pins));
        assertEquals(0, cast.setOption(393248, 2));
        CreateUtils.notifyAllReady(app, new ServerBusiness(app)); // no cloud token: no code
        assertTrue(got.isEmpty());
        Session.getInstance().token = "token"; // behind the cloud authorisation gate
        CreateUtils.notifyAllReady(app, new ServerBusiness(app));
        assertEquals(1, got.size());
        // Strips the type suffix /2 to leave the bare code.
        String code = got.get(0).replace("/2", "");
        assertLocalCode(code, 52245);
        assertEquals(code, Session.getInstance().getPinCodeManager().getPinCode()); // the mirror tip's code
    }

    @Test
    public void refreshFallsBackToLocalCodeWhenTheCloudFails() throws Exception {
        // Port 52250, so the local code ends in 6.
        LelinkCastImpl cast = Sdk.start(app, 52250, 393248, 393249, 24579);
        cast.setOption(393249, pins);
        cast.setOption(393248, 100);
        assertEquals(-1, cast.performAction(24579)); // the PIN was off when the server started
        // Sets the field the refresh checks, as if the PIN had been on when the server started.
        Sdk.set(cast, "isPinCodeOpenWhenStart", true);
        assertEquals(0, cast.performAction(24579));
        Sdk.until(() -> !got.isEmpty());
        assertEquals(1, got.size()); // the cloud's error is not passed on
        assertTrue(got.get(0).endsWith("/2"));
        assertLocalCode(got.get(0).replace("/2", ""), 52250);
    }

    @Test
    public void creatorRules() throws Exception {
        LelinkCastImpl cast = Sdk.start(app, 52245, 393248, 393249);
        cast.setOption(393248, 1); // cloud only: its error reaches the app
        cast.setOption(393249, pins);
        Sdk.until(() -> !got.isEmpty());
        assertEquals("error 10000/-1", got.get(0));
        // 3 is refused as a value for this option.
        assertEquals(-1, cast.setOption(393248, 3));
        got.clear();
        Session.getInstance().retryCount = 1; // server not started: nothing
        // This call must add nothing to got. The final list holding only the local creator's error
        // shows that it did not.
        Session.getInstance().getPinCodeManager().createPinCode(app, 52245);
        Session.getInstance().serverConfig = null; // no address: the local creator fails
        ApUtil.refresh();
        // Its listener uses the three-argument onError and records only e and type, which gives
        // error -1/2.
        LocalCodeCreator local = new LocalCodeCreator();
        local.setListener(new PinCodeCallback() {
            public void onSuccess(String pin, int type) { got.add(pin); }
            public void onError(int e, int s, int type) { got.add("error " + e + "/" + type); }
        });
        local.createPinCode(app, 52245);
        assertEquals("[error -1/2]", got.toString());
    }

    @Test
    public void authCodeReachesTheApp() throws Exception {
        LelinkCastImpl cast = Sdk.start(app, 52245);
        assertEquals(-1, cast.setOption(65544, 1)); // a fixed password needs the password
        // Stores mode 1 and password 2580 in Preference, as the two asserts below read back.
        assertEquals(0, cast.performAction(4101, 1, "2580"));
        assertEquals(1, Preference.getInstance().getAuthMode());
        assertEquals("2580", Preference.getInstance().getAuthPwd());
        cast.setOption(65586, new IAuthCodeCallback() {
            public void onShowAuthCode(String code, int time) { got.add(code + "/" + time); }
            public void onDismissAuthCode() { got.add("dismiss"); }
        });
        Bridge bridge = Session.getInstance().protocolParams.bridge;
        OutParameters show = new OutParameters();
        show.what = Bridge.WHAT_AUTHCODE_START;
        show.pinCode = "3921";
        // Both notices go through the bridge. show sets no time, so the 15000 in the expected
        // result comes from the receiver.
        bridge.notify(show);
        OutParameters hide = new OutParameters();
        hide.what = Bridge.WHAT_AUTHCODE_STOP;
        bridge.notify(hide);
        Sdk.until(() -> got.size() == 2);
        assertEquals("[3921/15000, dismiss]", got.toString());
    }

    @Test
    public void serverReadyGivesTheQrCodesAndRefreshesThem() throws Exception {
        LelinkCastImpl cast = Sdk.start(app, 52245, 393283, 393286);
        cast.setOption(65557, (IQRListener) url -> got.add("qr " + url));
        cast.setOption(65590, (IMiniProgramQRListener) url -> got.add("mini " + url));
        cast.setOption(393283, new CustomSetting());
        cast.setOption(393286, new IDirectionListener() {
            public void onBroadcastResult(int action, String text, int code) { }
            public void onDirectionQRReady(String url) { got.add("direction " + url); }
        });
        // Cleared after registration, so only what the triggers below produce is counted.
        got.clear();
        Session.getInstance().token = "token"; // behind the cloud authorisation gate
        CreateUtils.notifyAllReady(app, null); // as ServerTaskManager.onStart does
        CreateUtils.notifyDirectionQrReady(app);
        Sdk.until(() -> got.size() >= 3); // the short-URL service is unreachable: the long URLs
        String qr = got.stream().filter(s -> s.startsWith("qr ")).findFirst().get().substring(3);
        // The long URL is expected, with the test's device address as its ip parameter.
        assertTrue(qr, qr.startsWith("http://qr-cdn.example/release/out/weixin.html?a=") && qr.contains("&ip=192.168.3.7"));
        assertTrue(got.toString(), got.contains("mini " + qr));
        assertTrue(got.toString(), got.stream().anyMatch(s -> s.startsWith("direction ")));

        // The URL is drawn as a QR bitmap and read back with ZXing from its ARGB pixels through a
        // hybrid binarizer. The decoded text must equal the URL.
        Bitmap bitmap = DrawableUtils.createQRCodeBitmap(qr, 400, 12);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(qr, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        got.clear();
        // startQrTask is private, so it is reached by reflection; its argument is an expiry in
        // hours.
        Method task = AuthSDK.class.getDeclaredMethod("startQrTask", int.class);
        task.setAccessible(true);
        task.invoke(Session.getInstance().getAuthSdk(), 3); // a QR that expires in 3 hours
        // 2 * 3600 - 60 is one minute short of 7200 s, which is the 3-hour expiry minus the hour
        // of lead. Nothing may be handed out yet.
        Sdk.idle(2 * 3600 - 60);
        assertTrue(got.isEmpty());
        Sdk.idle(60); // an hour before expiry: asked again (unreachable here) and handed out anew
        Sdk.until(() -> got.size() >= 2);
        // The refreshed URL is the long one again, since the short-URL service cannot be reached.
        assertTrue(got.toString(), got.get(0).startsWith("qr http://qr-cdn.example/"));
    }
}
