/*
 * Drives the pad's BLE jobs from the phone's side. Each test launches the app through Host,
 * connects a fake phone to the GATT server captured by the Host.GattServer shadow, writes framed
 * packets, and reads back the payloads the pad notifies, which are bracketed strings ending in
 * carriage return and tab. Host.Wifi decides which SSIDs can be joined. The @After step ends the
 * process state so the next test's Host starts clean.
 */
package com.mitara.boston.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.casthal.CasthalDevice;
import com.tencent.mmkv.MMKV;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

/** Jobs 1-4: pairing check, date and time, Wi-Fi config and the paired phone's MAC, over BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.GattServer.class, Host.Wifi.class})
public class BleJobsTest {
    // The paired phone's address without colons, as the app stores it under paired_address; it
    // matches the remoteBtMac set in start.
    static final String PAIRED = "112233445566";
    Host host;
    MainActivity activity;
    BluetoothDevice phone = Host.phone("AA:BB:CC:DD:EE:01");

    @Before
    public void start() throws Exception {
        CasthalDevice.remoteBtMac = "11:22:33:44:55:66"; // the HAL knows the paired phone
        host = Host.of(RuntimeEnvironment.getApplication());
        // Launch before running the looper, so the services the activity starts are created by
        // serve during run.
        activity = host.launch();
        host.run(300);
        // GattServer.current is set only when the app adds its GATT service, so the phone connects
        // after the looper has run.
        Host.connect(phone);
    }

    @After
    public void stop() throws Exception {
        host.exit();
    }

    String screen() {
        return Host.screen(activity.getWindow().getDecorView());
    }

    // Sends the pairing check with PAIRED as the phone's address and the flags after a second '#'.
    // The answer is the first entry of Host.notified, which is why later answers in a test sit at
    // index 1.
    void pair(int flags) throws Exception {
        Host.write(phone, "[VI : A1B2C3#" + PAIRED + "#" + flags + "]\r\t");
        host.run(300);
    }

    @Test
    public void pairingCheckAnswersMatchAndShowsState() throws Exception {
        BluetoothGattService service = Host.gattServer().getService(Host.SERVICE);
        // Masking keeps only the PROPERTY_WRITE bit, so other properties on the characteristic do
        // not change the result.
        assertEquals(BluetoothGattCharacteristic.PROPERTY_WRITE,
                service.getCharacteristic(Host.WRITE).getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE);
        assertNotNull(service.getCharacteristic(Host.NOTIFY));
        // The pad must have asked the advertiser to advertise at least once.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount() > 0);
        pair(1); // auto cast
        // A matching address is answered with code 0; flags 1 then moves the screen on to joining
        // Wi-Fi.
        assertEquals("[VR : 0]\r\t", Host.notified().get(0));
        assertTrue(screen(), screen().contains("Connecting to Wi-Fi…"));
        host.run(3000);
        assertEquals(1, Host.notified().size()); // no timeout answer after a match
    }

    @Test
    public void pairingCheckRefusesOtherPhoneAndSilence() throws Exception {
        // No flags field, and an address other than PAIRED: the pad answers code 1 and cancels
        // this phone's connection.
        Host.write(phone, "[VI : A1B2C3#665544332211]\r\t");
        host.until(() -> shadowOf(Host.gattServer()).isConnectionCancelled(phone), 3000);
        assertEquals("[VR : 1]\r\t", Host.notified().get(0));
        assertTrue(shadowOf(Host.gattServer()).isConnectionCancelled(phone));
        BluetoothDevice silent = Host.phone("AA:BB:CC:DD:EE:02");
        Host.connect(silent);
        // For 2.5 s a phone that sent nothing gets no answer; the answer must come within the
        // following 4 s.
        host.run(2500);
        assertEquals(1, Host.notified().size());
        host.until(() -> Host.notified().size() > 1, 4000);
        // Code 2 is the answer for a phone that never sent a pairing check.
        assertEquals("[VR : 2]\r\t", Host.notified().get(1));
        host.until(() -> shadowOf(Host.gattServer()).isConnectionCancelled(silent), 2000);
        assertTrue(shadowOf(Host.gattServer()).isConnectionCancelled(silent));
    }

    @Test
    public void dateAndTimeSetClockAndZone() throws Exception {
        // The job changes the JVM default zone; the finally block restores it so later tests keep
        // their zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Two commands in one packet, each ending with \r\t, so the pad must split the payload
            // into both jobs.
            Host.write(phone, "[DT : 4102444800000]\r\t[TZ : Asia/Tokyo]\r\t");
            host.run(200);
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
            // At least, not equal: the shadow clock keeps running after the pad has set it.
            assertTrue(ShadowSystem.currentTimeMillis() >= 4102444800000L);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dateWithoutZoneLeavesClockAndIsAnswered() throws Exception {
        // A date alone is not applied: the clock stays below it, yet the write still gets exactly
        // one GATT response.
        Host.write(phone, "[DT : 1767225600000]\r\t");
        host.run(200);
        assertTrue(ShadowSystem.currentTimeMillis() < 1767225600000L);
        assertEquals(1, shadowOf(Host.gattServer()).getResponses().size());
    }

    @Test
    public void wifiConfigJoinsNetworkAndAnswersIp() throws Exception {
        // Only SSIDs in this set can be joined under Host.Wifi; their quotes are stripped before
        // the check.
        Host.Wifi.accessPoints.add("PhoneAP");
        pair(0);
        assertTrue(screen(), screen().contains("Paired"));
        // The config is JSON carrying the SSID, the key and an akm value.
        Host.write(phone, "[WC : {\"ssid\":\"PhoneAP\",\"pskey\":\"secret123\",\"akm\":1}]\r\t");
        host.until(() -> Host.notified().size() > 1, 8000);
        // The IP is answered as the decimal value of the DhcpInfo integer, which Host.Wifi sets to
        // LOOPBACK on joining.
        assertEquals("[AP : " + Host.LOOPBACK + "]\r\t", Host.notified().get(1));
        assertTrue(screen(), screen().contains("PhoneAP\n"));
        assertTrue(screen(), screen().contains("Wi-Fi connected, waiting for the cast"));
    }

    @Test
    public void wifiConfigErrorsAnswerRetryAndZero() throws Exception {
        pair(0);
        // A payload that cannot be read as a config is answered with RE naming the job.
        Host.write(phone, "[WC : not a config]\r\t");
        host.run(200);
        assertEquals("[RE : WC]\r\t", Host.notified().get(1));
        Host.write(phone, "[WC : {\"ssid\":\"FarAway\"}]\r\t"); // not in range: both tries fail
        // 8 s leaves room for both failed tries. The answer then carries 0 in place of an address.
        host.until(() -> Host.notified().size() > 2, 8000);
        assertEquals("[AP : 0]\r\t", Host.notified().get(2));
    }

    @Test
    public void newPairedMacFromHalDropsClient() throws Exception {
        // When the app starts, it has already stored the HAL's remoteBtMac from start without
        // colons, before any pairing check.
        assertEquals(PAIRED, MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("paired_address"));
        pair(0);
        // The HAL reports a different phone: the pad must store it, answer code 1 to the connected
        // phone and drop that phone.
        CasthalDevice.receiveBtMac("66:55:44:33:22:11");
        host.until(() -> shadowOf(Host.gattServer()).isConnectionCancelled(phone), 3000);
        assertEquals("665544332211", MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("paired_address"));
        assertEquals("[VR : 1]\r\t", Host.notified().get(1));
        assertTrue(shadowOf(Host.gattServer()).isConnectionCancelled(phone));
    }
}
