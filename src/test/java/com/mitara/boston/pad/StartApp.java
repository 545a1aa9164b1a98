package com.mitara.boston.pad;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.casthal.CasthalDevice;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.business.LelinkManager;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the pad app under Robolectric (BostonApplication, then MainActivity) and keeps it running
 * until the process is stopped, printing the screen's texts whenever they change. The paired phone
 * connects over Bluetooth and sends the Wi-Fi of its hotspot, so that the cast receiver starts;
 * each line typed on standard input is written by the phone over Bluetooth too, e.g.
 * "[VI : A1B2C3#112233445566#0]". Not a test: surefire runs it only when named (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.GattServer.class, Host.Wifi.class})
public class StartApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        CasthalDevice.remoteBtMac = "11:22:33:44:55:66"; // the phone paired with this pad
        Host host = Host.of(app);
        Host.Wifi.accessPoints.add("TNT-phone"); // the phone's hotspot, in range
        MainActivity main = host.launch();
        host.joinLoopbackNetwork();
        host.run(500);
        System.out.println("the command server listens on port 6789 of this machine");
        BluetoothDevice phone = Host.phone("AA:BB:CC:DD:EE:01");
        Host.connect(phone);
        Queue<String> typed = new ConcurrentLinkedQueue<>();
        Thread input = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(typed::add));
        input.setDaemon(true);
        input.start();
        for (String line : new String[] {"[VI : A1B2C3#112233445566#0]", "[WC : {\"ssid\":\"TNT-phone\",\"pskey\":\"tnt-phone\",\"akm\":1}]"}) {
            System.out.println("phone writes " + line);
            Host.write(phone, line + "\r\t");
            host.run(1000);
        }
        String shown = null;
        int castPort = 0;
        while (true) {
            for (String line; (line = typed.poll()) != null; ) {
                System.out.println("phone writes " + line);
                Host.write(phone, line + "\r\t");
            }
            host.run(200);
            String now = Host.screen(host.front(main).getWindow().getDecorView());
            if (!now.equals(shown)) {
                System.out.println("---- screen ----\n" + now + "----------------");
                shown = now;
            }
            if (castPort == 0 && LelinkManager.getInstance().iBPI != null) {
                ServerInfo info = (ServerInfo) LelinkManager.getInstance().iBPI.getOption(65559);
                castPort = info == null ? 0 : info.serverPort;
                if (castPort > 0) {
                    System.out.println("the cast receiver listens on port " + castPort + " of this machine");
                }
            }
        }
    }
}
