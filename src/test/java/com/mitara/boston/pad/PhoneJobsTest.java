/*
 * Drives the pad's phone-facing jobs end to end. Before each test, a Phone is started on port 6789
 * and the pad is launched; after each test, both are shut down. Tests that need the command server
 * call join, which puts the host on the loopback network and waits for the server, so its port is
 * known. The tests then talk to the pad through Phone.cmd and Phone.request, and check what the
 * pad posted back through phone.statuses. OTA tests build a real stored zip, let the pad download
 * it from the Phone's /files/, and inspect OtaStatus and UpdateEngineService.applied.
 */
package com.mitara.boston.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.casthal.CasthalDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import com.mitara.boston.base.ota.data.OtaStatus;
import com.mitara.boston.base.ota.transfer.TransferUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/** Jobs 6-9: the phone's command server, NotifyPhone, OTA, the connectivity receiver and host messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.GattServer.class, Host.Wifi.class})
public class PhoneJobsTest {
    // Its root is the folder the Phone serves under /files/, which is where sendOta puts the
    // package.
    @Rule public TemporaryFolder phoneFiles = new TemporaryFolder();
    Host host;
    Phone phone;
    int port;

    @Before
    public void start() throws Exception {
        // This is the pad's version as the tests see it; bootReportsNewVersionAndResumesUpdate
        // expects it to be stored after boot.
        ShadowSystemProperties.override("ro.smartisan.version", "7.0.1-abc");
        // The Phone is started before launch so it already holds 6789 when the pad's server binds.
        phone = new Phone(phoneFiles.getRoot());
        host = Host.of(RuntimeEnvironment.getApplication());
        host.launch();
        // Gives the pad's startup work time to run before the test body.
        host.run(300);
    }

    @After
    public void stop() throws Exception {
        host.exit();
        // The null check covers a failed Phone constructor, so the real failure is reported
        // instead of a NullPointerException.
        if (phone != null) {
            phone.close();
        }
    }

    void join() throws Exception {
        host.joinLoopbackNetwork();
        // Waits up to 30 × 100 ms. The port is read even if the server never started, and the
        // test's own asserts then report that.
        for (int i = 0; i < 30 && !TransferUtils.INSTANCE.isServerListening(); i++) {
            host.run(100);
        }
        port = TransferUtils.INSTANCE.getServerListeningPort();
    }

    JSONObject data(JSONObject answer) throws Exception {
        // The answer carries its data as a JSON string, so it is parsed a second time.
        return new JSONObject(answer.getString("data"));
    }

    @Test
    public void commandServerAnswersPhone() throws Exception {
        join();
        assertEquals(6790, port); // the phone holds 6789
        assertTrue(data(Phone.cmd(port, "{\"type\":6,\"payload\":{}}")).getJSONObject("payload").has("bostonInfo"));
        ShadowSystemProperties.override("ro.smartisan.version", "7.0.1"); // a version without a build suffix
        assertTrue(data(Phone.cmd(port, "{\"type\":6,\"payload\":{}}")).getJSONObject("payload").has("bostonInfo"));
        // The command server reports the loopback address because join put the host on the
        // loopback network.
        assertEquals("127.0.0.1", data(Phone.cmd(port, "{\"type\":9,\"payload\":{}}")).getJSONObject("payload").getString("ip"));
        // A type 11 command is answered with data of type 7.
        assertEquals(7, data(Phone.cmd(port, "{\"type\":11,\"payload\":{}}")).getInt("type"));
        // A command without a payload is answered with result -2 instead of data.
        assertEquals(-2, Phone.cmd(port, "{\"type\":6}").getInt("result"));

        // /disk serves files from the OTA cache folder.
        Files.write(new File(TransferUtils.INSTANCE.getOtaCacheFolderPath(), "log.txt").toPath(), "pad log".getBytes());
        assertEquals("pad log", Phone.request("GET", port, "/disk?filename=log.txt", null, null));
        assertEquals("404 ", Phone.request("GET", port, "/disk?filename=absent.txt", null, null)); // AndroidAsync's empty 404
        // A name that climbs out of that folder gets its own 404 body, different from the empty
        // one for a missing file.
        assertEquals("404 file not found", Phone.request("GET", port, "/disk?filename=../../secret", null, null));

        byte[] upload = "phone file".getBytes();
        // A multipart body with boundary B and three parts: start, the file part named my-file,
        // and end. The md5 the server returns must match that of the file part's bytes alone.
        String b = "--B\r\nContent-Disposition: form-data; name=\"start\"\r\n\r\nstart\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"my-file\"; filename=\"up.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n"
                + new String(upload) + "\r\n--B\r\nContent-Disposition: form-data; name=\"end\"\r\n\r\nend\r\n--B--\r\n";
        String md5 = new JSONObject(Phone.request("POST", port, "/upload", "multipart/form-data; boundary=B", b.getBytes())).getString("md5");
        assertEquals(md5(upload), md5);
    }

    @Test
    public void rebootTellsPhoneFirst() throws Exception {
        join();
        // A type 2 command asks for a reboot.
        Phone.cmd(port, "{\"type\":2,\"payload\":{}}");
        host.run(600);
        assertEquals(List.of(5), phone.statuses(5, "updateStatus")); // reboot soon
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // No reboot has happened after 600 ms, while the phone has already received updateStatus
        // 5. This shows the phone is told before the pad reboots.
        assertEquals(0, shadowOf(pm).getTimesRebooted());
        host.until(() -> shadowOf(pm).getTimesRebooted() > 0, 3000);
        assertEquals("ota", shadowOf(pm).getRebootReasons().get(0));
    }

    @Test
    public void stopCastFromHostAndPhone() throws Exception {
        join();
        List<ConnectionState> states = new CopyOnWriteArrayList<>();
        // Records every connection state change, so the first state after a stop can be checked.
        LiveDataRepo.INSTANCE.getConnectionStateData().observeForever(states::add);
        LiveDataRepo.INSTANCE.getWifiInfoData().setValue("\"PhoneAP\""); // the cast receiver starts
        try (Socket sender = Phone.cast(host)) {
            // Cleared after CASTING so that only changes caused by the stop below are kept.
            states.clear();
            // The stop comes from the host, through the cast HAL.
            CasthalDevice.receiveCmdString("{\"type\":12,\"payload\":{}}");
            host.until(() -> !states.isEmpty(), 3000);
            assertEquals(ConnectionState.PAIRED, states.stream().findFirst().orElse(null));
        }
        LiveDataRepo.INSTANCE.getWifiInfoData().setValue("\"PhoneAP2\""); // it starts again
        try (Socket sender = Phone.cast(host)) {
            states.clear();
            // The same stop, this time sent by the phone through the command server, which answers
            // with data of type 7.
            assertEquals(7, data(Phone.cmd(port, "{\"type\":12,\"payload\":{}}")).getInt("type"));
            host.until(() -> !states.isEmpty(), 3000);
            assertEquals(ConnectionState.PAIRED, states.stream().findFirst().orElse(null));
        }
    }

    @Test
    public void connectivityReturnStartsServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(TransferUtils.INSTANCE.isServerListening());
        // A broadcast saying there is no connectivity must not start the server.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        host.run(300);
        assertFalse(TransferUtils.INSTANCE.isServerListening());
        // Joining the loopback network then starts it.
        join();
        assertTrue(TransferUtils.INSTANCE.isServerListening());
    }

    static String md5(byte[] bytes) throws Exception {
        // Signum 1 keeps the digest positive even when its first bit is set. %032x keeps leading
        // zeros, giving 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** An A/B package: payload_properties.txt and payload.bin, both stored, as update packages are. */
    byte[] otaPackage() throws Exception {
        // The payload is 23 bytes long, which is why FILE_SIZE is 23 and the applied entry ends in
        // +23.
        byte[] payload = "CrAU-the-update-payload".getBytes();
        String props = "FILE_HASH=aGFzaA==\nFILE_SIZE=" + payload.length + "\nMETADATA_HASH=bWV0YQ==\nMETADATA_SIZE=4\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String[] e : new String[][] {{"payload_properties.txt", props}, {"payload.bin", new String(payload)}}) {
                byte[] data = e[1].getBytes();
                ZipEntry entry = new ZipEntry(e[0]);
                CRC32 crc = new CRC32();
                crc.update(data);
                // STORED entries need their size and CRC set before putNextEntry, or
                // ZipOutputStream throws. Storing also leaves payload.bin's bytes uncompressed
                // inside the zip.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        return out.toByteArray();
    }

    String sendOta(byte[] pkg, String md5) throws Exception {
        // newFile fails if ota.zip already exists, so sendOta can run only once per test.
        try (FileOutputStream f = new FileOutputStream(phoneFiles.newFile("ota.zip"))) {
            f.write(pkg);
        }
        // romUrl points at the Phone's own /files/ handler on 6789, so the pad downloads the
        // package from the test.
        return Phone.cmd(port, "{\"type\":1,\"payload\":{\"romUrl\":\"http://127.0.0.1:6789/files/ota.zip\",\"otaFileName\":\"ota.zip\",\"otaFileMd5\":\"" + md5 + "\"}}").toString();
    }

    @Test
    public void otaDownloadsAppliesAndReports() throws Exception {
        // Sets AB_UPDATE_STATUS to 1 before the pad starts, so the later change to 3 can only come
        // from applying this package.
        OtaStatus.INSTANCE.put(OtaStatus.INSTANCE.getAB_UPDATE_STATUS(), 1);
        join();
        byte[] pkg = otaPackage();
        sendOta(pkg, md5(pkg));
        // Status 3 in ab_update_status marks the package as applied. The extra run lets the last
        // reports reach the phone.
        host.until(() -> OtaStatus.INSTANCE.getMmkv().getInt("ab_update_status", -1) == 3, 8000);
        host.run(300);
        assertTrue(phone.statuses(4, "downloadStatus").containsAll(List.of(1, 2))); // progress (sent aside), done
        List<Integer> update = phone.statuses(5, "updateStatus");
        assertEquals(1, (int) update.get(0)); // updating
        assertEquals(4, (int) update.get(update.size() - 1)); // applied, reboot to finish
        assertEquals(3, OtaStatus.INSTANCE.getMmkv().getInt("ab_update_status", -1));
        // Because the entries are stored, the offset of "CrAU" in the zip is where payload.bin's
        // data starts. The last apply must name ota.zip at that offset with length 23, followed by
        // the four property lines.
        assertTrue(UpdateEngineService.applied.toString(), UpdateEngineService.applied.get(UpdateEngineService.applied.size() - 1)
                .endsWith("ota.zip@" + new String(pkg, "ISO-8859-1").indexOf("CrAU") + "+23 [FILE_HASH=aGFzaA==, FILE_SIZE=23, METADATA_HASH=bWV0YQ==, METADATA_SIZE=4]"));
    }

    @Test
    public void otaRefusesPackageWithWrongMd5() throws Exception {
        OtaStatus.INSTANCE.put(OtaStatus.INSTANCE.getAB_UPDATE_STATUS(), 1);
        join();
        // The md5 of an empty array cannot match the package.
        sendOta(otaPackage(), md5(new byte[0]));
        host.run(1000);
        assertTrue(phone.statuses(4, "downloadStatus").contains(3)); // failed
        // No update status at all, so nothing was handed to the update engine.
        assertTrue(phone.statuses(5, "updateStatus").isEmpty());
    }

    @Test
    public void bootReportsNewVersionAndResumesUpdate() throws Exception {
        OtaStatus o = OtaStatus.INSTANCE;
        // The stored version differs from 7.0.1-abc, so boot is treated as finishing an update.
        o.put(o.getCURRENT_BOSTON_VERSION(), "7.0.0-old");
        join();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run(500);
        assertEquals(List.of(2), phone.statuses(5, "updateStatus")); // updated
        assertEquals("7.0.1-abc", o.getMmkv().getString("current_boston_version", null));

        // The count before the second boot makes the check below about exactly one new apply.
        int applied = UpdateEngineService.applied.size();
        byte[] pkg = otaPackage();
        // A package in the cache, its name stored as the latest OTA file, and the in-process flag
        // set make boot resume applying it.
        Files.write(new File(TransferUtils.INSTANCE.getOtaCacheFolderPath(), "ota.zip").toPath(), pkg);
        o.put(o.getLATEST_OTA_FILE_VERSION(), "ota.zip");
        o.put(o.getAB_UPDATE_IN_PROCESS(), true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.until(() -> o.getMmkv().getInt("ab_update_status", -1) == 3, 8000);
        assertEquals(applied + 1, UpdateEngineService.applied.size());
        assertEquals(3, o.getMmkv().getInt("ab_update_status", -1));
    }
}
