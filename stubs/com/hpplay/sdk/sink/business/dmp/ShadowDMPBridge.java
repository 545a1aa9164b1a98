// Stand-in for the DLNA media browser (DMP) of the SDK's native library liblelink, behind the native
// methods of business.dmp.DMPBridge: a Robolectric shadow (shadows=...ShadowDMPBridge,
// instrumentedPackages=com.hpplay.sdk.sink.business.dmp). It does what a UPnP control point does:
// _search sends an SSDP M-SEARCH for media servers to searchAddress (the SSDP group; a test may point it
// at a responder of its own), reads the description at each answer's LOCATION and reports the device;
// _browseDevice / _browseFolder send a ContentDirectory Browse (direct children) to the device's control
// URL and report its containers (mimeType 1) and items (mimeType 2). Devices and folders are copies of
// the templates given to _start.
package com.hpplay.sdk.sink.business.dmp;

import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

@Implements(DMPBridge.class)
public class ShadowDMPBridge {
    private static final String TAG = "ShadowDMPBridge";
    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    /** Where M-SEARCH goes. */
    public static volatile InetSocketAddress searchAddress = new InetSocketAddress("239.255.255.250", 1900);

    @RealObject
    private DMPBridge bridge;
    private DeviceBean deviceTemplate;
    private FolderBean folderTemplate;
    private volatile boolean started;
    private final Map<String, DeviceBean> devices = new ConcurrentHashMap<>();

    @Implementation
    protected int _start(DeviceBean deviceTemplate, FolderBean folderTemplate) {
        this.deviceTemplate = deviceTemplate;
        this.folderTemplate = folderTemplate;
        started = true;
        return 0;
    }

    @Implementation
    protected int _stop() {
        started = false;
        for (String id : devices.keySet()) {
            call("onRemoveDeviceFromNative", String.class, id);
        }
        devices.clear();
        return 0;
    }

    @Implementation
    protected int _search() {
        if (!started) {
            return -1;
        }
        new Thread(this::search, "dmp-search").start();
        return 0;
    }

    @Implementation
    protected int _browseDevice(DeviceBean device) {
        return browse(device, "0");
    }

    @Implementation
    protected int _browseFolder(String deviceId, String folderId) {
        return browse(devices.get(deviceId), folderId);
    }

    /** Calls the bridge's method that native code calls. */
    private void call(String name, Class<?> type, Object value) {
        try {
            Method method = DMPBridge.class.getDeclaredMethod(name, type);
            method.setAccessible(true);
            method.invoke(bridge, value);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private static Document xml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private void search() {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n"
                    + "ST: urn:schemas-upnp-org:device:MediaServer:1\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(request, request.length, searchAddress));
            socket.setSoTimeout(3000);
            byte[] buf = new byte[2048];
            while (started) {
                DatagramPacket answer = new DatagramPacket(buf, buf.length);
                socket.receive(answer);
                for (String line : new String(buf, 0, answer.getLength(), StandardCharsets.UTF_8).split("\r\n")) {
                    if (line.toUpperCase().startsWith("LOCATION:")) {
                        addDevice(line.substring(9).trim());
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.i(TAG, "search ended " + e);
        }
    }

    private void addDevice(String location) {
        try {
            URL base = new URL(location);
            Element device = (Element) xml(base.openStream()).getElementsByTagNameNS("*", "device").item(0);
            DeviceBean bean = (DeviceBean) deviceTemplate.clone();
            bean.udn = bean.id = text(device, "UDN");
            bean.name = text(device, "friendlyName");
            bean.type = text(device, "deviceType");
            bean.baseUrl = base.getProtocol() + "://" + base.getAuthority();
            NodeList services = device.getElementsByTagNameNS("*", "service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                if (CONTENT_DIRECTORY.equals(text(service, "serviceType"))) {
                    bean.actionUrl = new URL(base, text(service, "controlURL")).toString();
                }
            }
            bean.online = 1;
            if (bean.id != null && bean.actionUrl != null && devices.put(bean.id, bean) == null) {
                call("onAddDeviceFromNative", DeviceBean.class, bean);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "description " + location + " " + e);
        }
    }

    private int browse(final DeviceBean device, final String objectId) {
        if (!started || device == null || device.actionUrl == null) {
            return -1;
        }
        new Thread(() -> {
            try {
                call("onAddFoldersFromNative", FolderBean[].class, browse(device.actionUrl, objectId));
            } catch (Exception e) {
                SinkLog.w(TAG, "browse " + objectId + " " + e);
            }
        }, "dmp-browse").start();
        return 0;
    }

    private FolderBean[] browse(String controlUrl, String objectId) throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:Browse xmlns:u=\"" + CONTENT_DIRECTORY
                + "\"><ObjectID>" + objectId.replace("&", "&amp;").replace("<", "&lt;") + "</ObjectID><BrowseFlag>BrowseDirectChildren"
                + "</BrowseFlag><Filter>*</Filter><StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount><SortCriteria>"
                + "</SortCriteria></u:Browse></s:Body></s:Envelope>";
        HttpURLConnection conn = (HttpURLConnection) new URL(controlUrl).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        conn.setRequestProperty("SOAPACTION", "\"" + CONTENT_DIRECTORY + "#Browse\"");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        Element response = xml(conn.getInputStream()).getDocumentElement();
        String total = text(response, "TotalMatches");
        Element didl = xml(new ByteArrayInputStream(text(response, "Result").getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        List<FolderBean> folders = new ArrayList<>();
        NodeList entries = didl.getChildNodes();
        for (int i = 0; i < entries.getLength(); i++) {
            if (!(entries.item(i) instanceof Element)) {
                continue;
            }
            Element entry = (Element) entries.item(i);
            FolderBean folder = (FolderBean) folderTemplate.clone();
            folder.id = entry.getAttribute("id");
            folder.parentId = entry.getAttribute("parentID");
            folder.name = text(entry, "title");
            folder.totalMatches = total == null ? 0 : Integer.parseInt(total);
            if ("container".equals(entry.getLocalName())) {
                folder.mimeType = 1;
                String count = entry.getAttribute("childCount");
                folder.childCount = count.isEmpty() ? -1 : Integer.parseInt(count);
            } else {
                folder.mimeType = 2;
                folder.thumbnailUrl = text(entry, "albumArtURI");
                NodeList res = entry.getElementsByTagNameNS("*", "res");
                if (res.getLength() > 0) {
                    Element r = (Element) res.item(0);
                    folder.resourceUrl = r.getTextContent().trim();
                    folder.protocalInfo = r.getAttribute("protocolInfo");
                    folder.size = r.getAttribute("size").isEmpty() ? -1 : Long.parseLong(r.getAttribute("size"));
                }
            }
            folders.add(folder);
        }
        return folders.toArray(new FolderBean[0]);
    }
}
