package com.mitara.boston.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the part of Android's host that Robolectric leaves to its caller: creates the services the
 * app starts, gives the pad a network on this machine, runs the main looper along with real time,
 * and reads what the screen shows.
 */
public final class Host {
    /** 127.0.0.1 in the byte order of DhcpInfo. */
    public static final int LOOPBACK = 0x0100007F;

    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** The pad's own Bluetooth address. */
    public static final String PAD_BT_ADDRESS = "00:11:22:A1:B2:C3";

    public Host(Application app) {
        this.app = app;
        // the pad's Bluetooth is on and can advertise, as on the device
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setAddress(PAD_BT_ADDRESS);
        shadowOf(bt).setIsMultipleAdvertisementSupported(true);
    }

    /** The pad joins a network whose gateway (the phone) is this machine, and is told so. */
    public void joinLoopbackNetwork() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOOPBACK;
        dhcp.gateway = LOOPBACK;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Creates each service asked for since the last call and hands it its start command. */
    @SuppressWarnings("unchecked")
    public void serve() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** Runs the main looper for about that long, serving services on the way. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            serve();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        serve();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every shown text of the tree, one per line. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
