/*
 * Stands in for the Android host in tests. The constructor resets Bluetooth, Wi-Fi, the update
 * engine binder and the static app state an earlier test left behind. launch, serve and run create
 * the activities and services the app asks for, and drive the main looper in 20 ms steps against
 * wall-clock time. The GattServer and Wifi shadows capture the pad's GATT server and its
 * notifications and simulate joining a network, while screen and surfaces read the view tree and
 * feed it. One current Host is kept per Application, and exit tears it down once.
 */
package com.mitara.boston.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.net.wifi.WifiConfiguration;
import android.os.IUpdateEngine;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import com.mitara.boston.base.bluetooth.BleServerSupport;
import com.mitara.boston.base.ota.transfer.TransferUtils;
import java.lang.reflect.Field;
import android.app.Activity;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.FutureTask;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Does the part of Android's host that Robolectric leaves to its caller: creates the services the
 * app starts, gives the pad a network on this machine, runs the main looper along with real time,
 * and reads what the screen shows.
 */
public final class Host {
    /** 127.0.0.1 in the byte order of DhcpInfo. */
    public static final int LOOPBACK = 0x0100007F;

    private final Application app;
    /**
     * Controllers keyed by service class name: each class is built and created once by created,
     * and exit destroys them.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Grows with every start command, so each start gets its own id, as the system gives them.
     */
    private int startId;
    private ActivityController<MainActivity> activity;
    private boolean exited;
    /**
     * Intents seen by prepareBind, compared by identity so that an equal intent started separately
     * is still served; serve removes each one when it skips it.
     */
    private final Set<Intent> bindings = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The pad's own Bluetooth address. */
    public static final String PAD_BT_ADDRESS = "00:11:22:A1:B2:C3";

    /**
     * The latest Host; of reuses it while the Application is the same, and otherwise exits it
     * first.
     */
    private static Host current;

    /** The host of this application (a new test has a new one). */
    public static synchronized Host of(Application app) {
        // A different Application means Robolectric has begun a new test.
        if (current != null && current.app != app) {
            current.exit(); // the process of the last test is gone
        }
        // After the exit above, current still names the old host, so the app check fails and a new
        // Host is built; with no current one, a new Host is built too.
        return current != null && current.app == app ? current : new Host(app);
    }

    public Host(Application app) {
        this.app = app;
        // Set before the setup below, so static helpers see this host from the start.
        current = this;
        // the pad's Bluetooth is on and can advertise, as on the device
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setAddress(PAD_BT_ADDRESS);
        shadowOf(bt).setIsMultipleAdvertisementSupported(true);
        // The set of networks in range is static, so each host starts with none and tests add
        // SSIDs after creating it.
        Wifi.accessPoints.clear();
        // the system's update_engine daemon
        ShadowServiceManager.addBinderService("android.os.UpdateEngineService", IUpdateEngine.class, new UpdateEngineService());
        // Wi-Fi is not joined yet
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        // a new process: no BLE server, screen or app state is left from an earlier one
        try {
            // A null sLeSupport means the app builds its BLE support anew instead of reusing the
            // earlier test's.
            Field le = BleServerSupport.class.getDeclaredField("sLeSupport");
            le.setAccessible(true);
            le.set(null, null);
            // LiveDataRepo outlives each test's activities, so its observers are read from
            // LiveData's private map to unregister them all.
            Field observers = LiveData.class.getDeclaredField("mObservers");
            observers.setAccessible(true);
            boolean main = Looper.myLooper() == Looper.getMainLooper(); // where LiveData may be touched
            // Off the main thread the list is empty and nothing is reset.
            for (MutableLiveData<?> data : main ? List.of(LiveDataRepo.INSTANCE.getConnectionStateData(), LiveDataRepo.INSTANCE.getWifiInfoData()) : List.<MutableLiveData<?>>of()) {
                List<Observer<?>> old = new ArrayList<>();
                ((Iterable<Map.Entry<Observer<?>, ?>>) observers.get(data)).forEach(e -> old.add(e.getKey()));
                // Observers are copied first because removeObserver changes the map being
                // iterated.
                old.forEach(o -> data.removeObserver((Observer) o));
                // Clears the value left by an earlier test; this needs the main thread, which is
                // why the loop runs only there.
                data.setValue(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the main screen, as the launcher does. */
    public MainActivity launch() {
        // setup creates, starts, resumes and shows the activity; the controller is kept so exit
        // can pause, stop and destroy it.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        return activity.get();
    }

    /** The process ends: its screen and services are destroyed, its server and HAL listeners go. */
    public void exit() {
        // Runs at most once, so both of and a test's @After may call it.
        if (exited) {
            return;
        }
        exited = true;
        // The steps are gathered first and run in order (screen, services, transfer server, HAL),
        // each on its own, so one failure does not stop the rest.
        List<Runnable> steps = new ArrayList<>();
        if (activity != null) {
            steps.add(() -> activity.pause().stop().destroy());
        }
        services.values().forEach(c -> steps.add(c::destroy));
        steps.add(TransferUtils.INSTANCE::shutdownServer);
        steps.add(() -> ((BostonApplication) app).getCasthal().get().cleanUp()); // its listeners leave the HAL
        for (Runnable step : steps) {
            try {
                step.run();
            } catch (RuntimeException e) {
                // a process that ends after its test keeps nothing: what fails here is gone anyway
            }
        }
    }

    // ---- the phone's side of Bluetooth ----

    static final UUID SERVICE = UUID.fromString("00002099-0000-1000-8000-00805f9b34fb");
    /**
     * The phone writes packets to this characteristic; the pad notifies its answers through
     * NOTIFY.
     */
    static final UUID WRITE = UUID.fromString("00002188-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00002189-0000-1000-8000-00805f9b34fb");

    public static BluetoothDevice phone(String address) {
        // The adapter gives a device for any valid address; nothing is connected until connect.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static BluetoothGattServer gattServer() {
        // Set by the GattServer shadow when the app adds a service, so it is null until some
        // server has added one.
        return GattServer.current;
    }

    /** The payloads that the pad's GATT server has notified. */
    public static List<String> notified() {
        // The list lives in the shadow of the current server, so it holds only that server's
        // notifications.
        return ((GattServer) Shadow.extract(GattServer.current)).notified;
    }

    public static void connect(BluetoothDevice phone) {
        // Tells the server's callback that the phone has connected, as a real link would.
        shadowOf(GattServer.current).notifyConnection(phone);
    }

    /** The phone writes one framed packet: "HD", the packet length, the payload, "TL". */
    public static void write(BluetoothDevice phone, String payload) {
        byte[] p = payload.getBytes();
        // 2 header bytes, a 4-byte big-endian length of the whole packet, the payload and 2 tail
        // bytes. For the 10-byte "[VR : 0]\r\t" the packet is 18 bytes and its length field is 18.
        byte[] packet = ByteBuffer.allocate(p.length + 8).put("HD".getBytes()).putInt(p.length + 8).put(p).put("TL".getBytes()).array();
        BluetoothGattCharacteristic c = GattServer.current.getService(SERVICE).getCharacteristic(WRITE);
        // Request id 1, not a prepared write, a response needed, offset 0; the shadow records the
        // pad's answer, which getResponses counts.
        shadowOf(GattServer.current).notifyOnCharacteristicWriteRequest(phone, 1, c, false, true, 0, packet);
    }

    /** Bluetooth's GATT server, which also delivers the pad's notifications (their payloads are kept). */
    @Implements(BluetoothGattServer.class)
    public static class GattServer extends ShadowBluetoothGattServer {
        /**
         * Copy-on-write, so the test thread can read the list while the pad adds to it from other
         * threads.
         */
        final List<String> notified = new CopyOnWriteArrayList<>();
        /**
         * Static and volatile: shadow instances and test threads share the captured server.
         */
        static volatile BluetoothGattServer current;
        @RealObject BluetoothGattServer real;

        @Implementation
        @Override
        protected boolean addService(BluetoothGattService service) {
            // Any service added marks this server as current; the last server to add one wins.
            current = real;
            return super.addService(service);
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic c, boolean confirm) {
            byte[] v = c.getValue();
            // The value is framed as in write: skipping the 6 header and length bytes and the
            // 2-byte tail leaves the payload, so an 18-byte frame gives 10 payload bytes.
            notified.add(new String(v, 6, v.length - 8));
            return true;
        }
    }

    /**
     * Wi-Fi: a network in range is joined with this machine's loopback address and reported to the
     * app's network callbacks; any other fails to connect.
     */
    @Implements(WifiManager.class)
    public static class Wifi extends ShadowWifiManager {
        /**
         * Static, so it outlives a single Host; the Host constructor clears it.
         */
        public static final Set<String> accessPoints = new CopyOnWriteArraySet<>();

        @Implementation
        @Override
        protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
            // WifiConfiguration SSIDs are quoted; "\"PhoneAP\"" is looked up as PhoneAP.
            if (!accessPoints.contains(config.SSID.replace("\"", ""))) {
                listener.onFailure(0); // WifiManager.ERROR
                return;
            }
            super.connect(config, listener);
            setDhcpInfo(loopbackDhcp()); // Robolectric's own gives the address in the wrong byte order
            // The connection info then reports the loopback address as well.
            shadowOf(getConnectionInfo()).setInetAddress(InetAddress.getLoopbackAddress());
            wifiActive(RuntimeEnvironment.getApplication());
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Every registered callback hears of network 1 as available, as apps are told after a
            // join.
            for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
                cb.onAvailable(ShadowNetwork.newInstance(1));
            }
        }
    }


    /** The pad joins a network whose gateway (the phone) is this machine, and is told so. */
    public void joinLoopbackNetwork() {
        // Unlike Wifi.connect, this calls no network callbacks; the app learns of it through the
        // CONNECTIVITY_ACTION broadcast.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(loopbackDhcp());
        wifiActive(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Address and gateway are both LOOPBACK, so the pad's own IP and its gateway both lead to this
     * machine.
     */
    static DhcpInfo loopbackDhcp() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOOPBACK;
        dhcp.gateway = LOOPBACK;
        return dhcp;
    }

    /** Wi-Fi is the active network (Robolectric's default is a mobile one). */
    static void wifiActive(Context app) {
        // A connected Wi-Fi info; the type name is set by hand so that getTypeName answers WIFI.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Creates each service asked for since the last call and hands it its start command. */
    public void serve() {
        Intent intent;
        // Drains Robolectric's queue of started-service intents in order; each start reaches the
        // single instance of its class.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (bindings.remove(intent)) {
                continue; // Robolectric lists bindings with the started services
            }
            // Flags 0 and the next start id, as the system gives them.
            created(intent).withIntent(intent).startCommand(0, ++startId);
        }
        // Activities the app started are built and shown here, in the order they were started.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            launch(intent);
        }
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy(); // the system ends a finished activity
            }
        }
    }

    /** Activities started by the app (not by the caller), newest last. */
    public final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Controllers of the app-started activities, kept so serve can destroy those that finish.
     */
    private final List<ActivityController<? extends Activity>> controllers = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return; // another app's activity is not this host's to run
        }
        try {
            // The class is loaded by the component's name, and the intent is passed so the
            // activity sees its extras.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            controllers.add(c);
            activities.add(c.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The activity in front: the newest one started by the app that has not finished, else the given one. */
    public Activity front(Activity launcher) {
        // Searches newest first and passes over finishing activities, so a closed screen is never
        // taken as the front one.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return launcher;
    }

    /** Creates the service that is about to be bound, and gives its binder to the binding. */
    void prepareBind(Intent intent) {
        if (Looper.myLooper() != Looper.getMainLooper()) { // services are created on the main thread
            // Off the main thread the call reposts itself there and blocks until it has run, which
            // happens only when the main looper next runs, as in run or until; a failure there
            // surfaces here as IllegalStateException.
            FutureTask<Void> onMain = new FutureTask<>(() -> prepareBind(intent), null);
            new Handler(Looper.getMainLooper()).post(onMain);
            try {
                onMain.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        // Only explicit intents are prepared; an implicit one is left untouched.
        if (intent.getComponent() != null) {
            // Recorded so that serve does not also start the service for this binding.
            bindings.add(intent);
            // onBind is called on the single instance from created, so a bound service and a
            // started one are the same object.
            IBinder binder = created(intent).get().onBind(intent);
            // Robolectric hands this binder to the bindService call that follows for this intent.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized ServiceController<? extends Service> created(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                // create runs onCreate; later starts and binds reuse this controller.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        // Null when the app never started or bound that service.
        return controller == null ? null : type.cast(controller.get());
    }

    /** Runs the main looper for about that long, serving services on the way. */
    public void run(long millis) throws Exception {
        // Wall-clock deadline: each pass idles 20 ms of looper time and also sleeps 20 ms of real
        // time so worker threads can progress; run(500) makes about 25 passes at most.
        long end = System.currentTimeMillis() + millis;
        do {
            serve();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // A last serve and idle after the deadline, so work posted in the final pass still runs;
        // even run(0) makes one pass.
        serve();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most that long (real time may be slow here). */
    public void until(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each 50 ms run, so nothing runs if it already holds. On
        // timeout the method just returns, and the test's assertion reports the failure.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(50);
        }
    }

    /** The window system gives each surface view of the tree that it shows a surface, once (shown keeps them). */
    public static void surfaces(View view, Set<SurfaceView> shown) {
        // shown.add is false for a view already given a surface, so repeated calls never repeat
        // its callbacks; a view that is not attached is skipped.
        if (view instanceof SurfaceView && view.isAttachedToWindow() && shown.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // The callbacks are copied because one may add or remove callbacks while it is being
            // told.
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                c.surfaceCreated(holder);
                // Each callback gets format 0 and a 1920 by 1080 size.
                c.surfaceChanged(holder, 0, 1920, 1080);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            surfaces(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    /** Every shown text of the tree, one per line. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text ends with a newline, so a test can match a whole text, as with
            // "PhoneAP\n".
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
