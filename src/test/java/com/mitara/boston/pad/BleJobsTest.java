package com.mitara.boston.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.casthal.CasthalDevice;
import com.mitara.boston.base.bluetooth.BleServerSupport;
import com.mitara.boston.pad.service.ConnectionService;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
    static byte[] frame(String payload) {
        byte[] p = payload.getBytes();
        return ByteBuffer.allocate(p.length + 8).put("HD".getBytes()).putInt(p.length + 8).put(p).put("TL".getBytes()).array();
    }

    @Test
    public void pairing() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        System.out.println("BT state " + adapter.getState() + " addr " + adapter.getAddress());
        CasthalDevice.remoteBtMac = "11:22:33:44:55:66";
        Host host = new Host(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(3000);
        BleServerSupport support = host.service(ConnectionService.class).bleHelper.getBleServerSupport();
        Field f = BleServerSupport.class.getDeclaredField("gattServer");
        f.setAccessible(true);
        BluetoothGattServer server = (BluetoothGattServer) f.get(support);
        System.out.println("server " + server);
        BluetoothGattService svc = server.getService(UUID.fromString("00002099-0000-1000-8000-00805f9b34fb"));
        System.out.println("svc " + svc + " " + (svc == null ? "" : svc.getCharacteristics()));
        BluetoothDevice phone = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(server).notifyConnection(phone);
        String own = com.mitara.boston.pad.service.BleToken.INSTANCE.getAddress();
        shadowOf(server).notifyOnCharacteristicWriteRequest(phone, 1, svc.getCharacteristic(UUID.fromString("00002188-0000-1000-8000-00805f9b34fb")), false, true, 0,
                frame("[VI : " + own + "#112233445566#1]\r\t"));
        host.run(1000);
        System.out.println("SCREEN\n" + Host.screen(activity.getWindow().getDecorView()));
    }
}
