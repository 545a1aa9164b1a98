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
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.Session;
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

/** The scan-to-cast QR codes: built when the server is ready (behind the cloud token), refreshed before expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> got = new CopyOnWriteArrayList<>();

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
        got.clear();
        Session.getInstance().token = "token"; // behind the cloud authorisation gate
        CreateUtils.notifyAllReady(app, null); // as ServerTaskManager.onStart does
        CreateUtils.notifyDirectionQrReady(app);
        Sdk.until(() -> got.size() >= 3); // the short-URL service is unreachable: the long URLs
        String qr = got.stream().filter(s -> s.startsWith("qr ")).findFirst().get().substring(3);
        assertTrue(qr, qr.startsWith("http://qr-cdn.example/release/out/weixin.html?a=") && qr.contains("&ip=192.168.3.7"));
        assertTrue(got.toString(), got.contains("mini " + qr));
        assertTrue(got.toString(), got.stream().anyMatch(s -> s.startsWith("direction ")));

        Bitmap bitmap = DrawableUtils.createQRCodeBitmap(qr, 400, 12);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(qr, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        got.clear();
        Method task = AuthSDK.class.getDeclaredMethod("startQrTask", int.class);
        task.setAccessible(true);
        task.invoke(Session.getInstance().getAuthSdk(), 3); // a QR that expires in 3 hours
        Sdk.idle(2 * 3600 - 60);
        assertTrue(got.isEmpty());
        Sdk.idle(60); // an hour before expiry: asked again (unreachable here) and handed out anew
        Sdk.until(() -> got.size() >= 2);
        assertTrue(got.toString(), got.get(0).startsWith("qr http://qr-cdn.example/"));
    }
}
