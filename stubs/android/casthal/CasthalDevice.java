// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// the device side. One process-wide state that every CasthalManager reads and writes (the app re-creates
// its manager, the device stays), plus the host's events: a test or the start launcher drives the HAL here
// as the real device would. Events reach the listeners on the caller's thread, as binder callbacks do.
package android.casthal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class CasthalDevice {
    // what the device reports
    public static volatile int backlight = 1000;
    public static volatile int screenState = 1;
    public static volatile int screenMode;
    public static volatile boolean bostonConnected, vuartConnected, chargerConnected, wirelessCapable;
    public static volatile String remoteBtMac, bostonSn, bostonSid, bostonName, bostonVersionInfo;
    public static volatile BostonBatteryInfo batteryInfo;
    public static volatile BostonHallData hallData;
    public static volatile BostonSensorState sensorState;
    // what the app has told the device (-1 or null: never told)
    public static volatile int amlogicState = -1, wifiState = -1, btState = -1, bootMode = -1, testMode = -1;
    public static volatile String casthalIp;
    public static volatile long syncedTime = -1;
    public static volatile boolean fwUpgradeRequested;
    public static final List<String> transmittedCmds = new CopyOnWriteArrayList<>();

    static final CopyOnWriteArrayList<IBostonTestEventListener> testListeners = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<IBatteryChangeListener> batteryListeners = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<IBostonCasthalEventListener> eventListeners = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<ISensorStateChangeListener> sensorListeners = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<IHallChangeListener> hallListeners = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<IBacklightChangeListener> backlightListeners = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<IScreenChangeListener> screenListeners = new CopyOnWriteArrayList<>();

    private CasthalDevice() {
    }

    private static <T> void fire(List<T> listeners, Consumer<T> call) {
        for (T l : listeners) {
            call.accept(l);
        }
    }

    public static void setBatteryInfo(BostonBatteryInfo info) {
        batteryInfo = info;
        fire(batteryListeners, l -> l.onBatteryInfo(info));
    }

    public static void setHallData(BostonHallData data) {
        hallData = data;
        fire(hallListeners, l -> l.onHallAvailable(data));
    }

    public static void setSensorState(BostonSensorState state) {
        sensorState = state;
        fire(sensorListeners, l -> l.onSensorState(state));
    }

    /** A backlight above 0 means the screen is on; the screen state follows the backlight. */
    public static void setBacklight(int value) {
        backlight = value;
        fire(backlightListeners, l -> l.onBackLightChanged(value));
        int state = value > 0 ? 1 : 0;
        if (state != screenState) {
            setScreenState(state);
        }
    }

    public static void setScreenState(int state) {
        screenState = state;
        fire(screenListeners, l -> l.onScreenChanged(state));
    }

    public static void receiveBtMac(String mac) {
        remoteBtMac = mac;
        fire(eventListeners, l -> l.onReceivedBtMac(mac));
    }

    public static void receiveScreenMode(int mode) {
        screenMode = mode;
        fire(eventListeners, l -> l.onReceivedScreenModeChanged(mode));
    }

    public static void receiveBootReq(int mode) {
        fire(eventListeners, l -> l.onReceivedBootReq(mode));
    }

    public static void receiveSyncTime(long time) {
        fire(eventListeners, l -> l.onReceivedSyncTime(time));
    }

    public static void requestWifiState() {
        fire(eventListeners, IBostonCasthalEventListener::onReceivedWifiStateRequest);
    }

    public static void requestBtState() {
        fire(eventListeners, IBostonCasthalEventListener::onReceivedBtStateRequest);
    }

    public static void requestAmlogicState() {
        fire(eventListeners, IBostonCasthalEventListener::onReceivedAmlogicStateReq);
    }

    public static void receiveCmdString(String cmd) {
        fire(testListeners, l -> l.onReceivedCmdString(cmd));
    }

    public static void receiveBtStateChangeReq(int state) {
        fire(testListeners, l -> l.onReceivedBtStateChangeReq(state));
    }

    public static void receiveWifiStateChangeReq(int state) {
        fire(testListeners, l -> l.onReceivedWifiStateChangeReq(state));
    }
}
