package com.hpplay.sdk.sink.service;

import static com.hpplay.sdk.sink.cloud.AuthTest.until;
import static org.junit.Assert.*;

import android.app.Application;

import com.hpplay.sdk.sink.business.dmp.ShadowDMPBridge;
import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** DMP browsing (actions 8193-8197): media servers and their folders reach the app's OnDMPListener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDMPBridge.class, instrumentedPackages = "com.hpplay.sdk.sink.business.dmp")
public class DmpTest {

    @Test
    public void mediaServersAndFoldersAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LelinkCastImpl impl = Loopback.sdk(app);
        List<DeviceBean> devices = new CopyOnWriteArrayList<>();
        List<FolderBean> folders = new CopyOnWriteArrayList<>();
        impl.setOption(131073, new OnDMPListener() {
            public void onAddDevice(DeviceBean d) { devices.add(d); }
            public void onRemoveDevice(String id) { devices.removeIf(d -> d.id.equals(id)); }
            public void onAddFolders(FolderBean[] f) { folders.addAll(java.util.Arrays.asList(f)); }
        });
        try (Loopback server = new Loopback(); DatagramSocket ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            server.files.put("/desc.xml", ("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>urn:schemas-upnp-org:device:MediaServer:1"
                    + "</deviceType><friendlyName>Shelf</friendlyName><UDN>uuid:shelf</UDN><serviceList><service><serviceType>"
                    + "urn:schemas-upnp-org:service:ContentDirectory:1</serviceType><controlURL>/cd</controlURL></service></serviceList>"
                    + "</device></root>").getBytes());
            String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<container id=\"1\" parentID=\"0\" childCount=\"4\"><dc:title>Films</dc:title></container>"
                    + "<item id=\"1$2\" parentID=\"0\"><dc:title>Clip</dc:title><res protocolInfo=\"http-get:*:video/mp4:*\" size=\"99\">"
                    + "http://127.0.0.1/clip.mp4</res></item></DIDL-Lite>";
            server.reply = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:BrowseResponse xmlns:u="
                    + "\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>" + didl.replace("&", "&amp;").replace("<", "&lt;")
                    + "</Result><NumberReturned>2</NumberReturned><TotalMatches>2</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>";
            ShadowDMPBridge.searchAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), ssdp.getLocalPort());
            Thread responder = new Thread(() -> {
                try {
                    DatagramPacket search = new DatagramPacket(new byte[1024], 1024);
                    ssdp.receive(search);
                    if (new String(search.getData(), 0, search.getLength()).contains("ssdp:discover")) {
                        byte[] answer = ("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:MediaServer:1\r\nLOCATION: " + server.url()
                                + "/desc.xml\r\n\r\n").getBytes();
                        ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            responder.start();
            assertEquals(0, impl.performAction(8193));
            assertEquals(0, impl.performAction(8195));
            until(() -> devices.size() == 1);
            assertTrue(server.take().startsWith("GET /desc.xml"));
            DeviceBean shelf = devices.get(0);
            assertEquals("Shelf uuid:shelf " + server.url() + "/cd", shelf.name + " " + shelf.udn + " " + shelf.actionUrl);

            assertEquals(0, impl.performAction(8196, shelf));
            until(() -> folders.size() == 2);
            assertTrue(server.take().contains("<ObjectID>0</ObjectID>"));
            FolderBean films = folders.get(0);
            FolderBean clip = folders.get(1);
            assertEquals("1 Films 1 4", films.id + " " + films.name + " " + films.mimeType + " " + films.childCount);
            assertEquals("Clip 2 http://127.0.0.1/clip.mp4 99", clip.name + " " + clip.mimeType + " " + clip.resourceUrl + " " + clip.size);
            assertEquals(0, impl.performAction(8197, shelf.id, films.id));
            assertTrue(server.take().contains("<ObjectID>1</ObjectID>"));
            until(() -> folders.size() == 4);
            impl.performAction(8194);
            until(devices::isEmpty);
        } finally {
            ShadowDMPBridge.searchAddress = new InetSocketAddress("239.255.255.250", 1900);
        }
    }
}
