// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// the app's handle on the HAL service. Reads answer from the process-wide CasthalDevice state; each
// operation is applied and answered on the manager's Looper (onFailure(-1) when the device has no answer).
package android.casthal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Supplier;

public class CasthalManager {
    public interface ActionListener<T> {
        void onFailure(int code);

        void onSuccess(T result);
    }

    private final Handler handler;

    public CasthalManager(Context context, Looper looper) {
        handler = new Handler(looper);
    }

    private <T> void answer(ActionListener<T> listener, Supplier<T> op) {
        handler.post(() -> {
            T result = op.get();
            if (result == null) {
                listener.onFailure(-1);
            } else {
                listener.onSuccess(result);
            }
        });
    }

    public String getRemoteDeviceBtMac() {
        return CasthalDevice.remoteBtMac;
    }

    public String getBostonSn() {
        return CasthalDevice.bostonSn;
    }

    public String getBostonSid() {
        return CasthalDevice.bostonSid;
    }

    public String getBostonVersionInfo() {
        return CasthalDevice.bostonVersionInfo;
    }

    public String getBostonName() {
        return CasthalDevice.bostonName;
    }

    public int getScreenMode() {
        return CasthalDevice.screenMode;
    }

    public int getBacklight() {
        return CasthalDevice.backlight;
    }

    public int getScreenState() {
        return CasthalDevice.screenState;
    }

    public boolean isBostonConnected() {
        return CasthalDevice.bostonConnected;
    }

    public boolean isVuartConnected() {
        return CasthalDevice.vuartConnected;
    }

    public boolean isBostonChargerConnected() {
        return CasthalDevice.chargerConnected;
    }

    public boolean hasWirelessCapabilitie() {
        return CasthalDevice.wirelessCapable;
    }

    public void registerBostonTestEventListener(IBostonTestEventListener l) {
        CasthalDevice.testListeners.addIfAbsent(l);
    }

    public void unregisterBostonTestEventListener(IBostonTestEventListener l) {
        CasthalDevice.testListeners.remove(l);
    }

    public void registerBatteryChangeListener(IBatteryChangeListener l) {
        CasthalDevice.batteryListeners.addIfAbsent(l);
    }

    public void unregisterBatteryChangeListener(IBatteryChangeListener l) {
        CasthalDevice.batteryListeners.remove(l);
    }

    public void registerCasthalEventMonitor(IBostonCasthalEventListener l) {
        CasthalDevice.eventListeners.addIfAbsent(l);
    }

    public void unregisterCasthalEventMonitor(IBostonCasthalEventListener l) {
        CasthalDevice.eventListeners.remove(l);
    }

    public void registerSensorStateChangeListener(ISensorStateChangeListener l) {
        CasthalDevice.sensorListeners.addIfAbsent(l);
    }

    public void unregisterSensorStateChangeListener(ISensorStateChangeListener l) {
        CasthalDevice.sensorListeners.remove(l);
    }

    public void registerHallChangeListener(IHallChangeListener l) {
        CasthalDevice.hallListeners.addIfAbsent(l);
    }

    public void unregisterHallChangeListener(IHallChangeListener l) {
        CasthalDevice.hallListeners.remove(l);
    }

    public void registerBacklightChangeListener(IBacklightChangeListener l) {
        CasthalDevice.backlightListeners.addIfAbsent(l);
    }

    public void unregisterBacklightChangeListener(IBacklightChangeListener l) {
        CasthalDevice.backlightListeners.remove(l);
    }

    public void registerScreenChangeListener(IScreenChangeListener l) {
        CasthalDevice.screenListeners.addIfAbsent(l);
    }

    public void unregisterScreenChangeListener(IScreenChangeListener l) {
        CasthalDevice.screenListeners.remove(l);
    }

    public void transmitCmdString(String cmd, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.transmittedCmds.add(cmd);
            return 0;
        });
    }

    public void getBatteryInfo(ActionListener<BostonBatteryInfo> l) {
        answer(l, () -> CasthalDevice.batteryInfo);
    }

    public void notifyBtState(int state, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.btState = state;
            return 0;
        });
    }

    public void notifyCasthalIp(String ip, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.casthalIp = ip;
            return 0;
        });
    }

    public void notifyWifiState(int state, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.wifiState = state;
            return 0;
        });
    }

    public void notifyAmlogicState(int state, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.amlogicState = state;
            return 0;
        });
    }

    public void requestBootMode(int mode, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.bootMode = mode;
            return 0;
        });
    }

    public void setBacklight(int value, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.setBacklight(value);
            return 0;
        });
    }

    public void setBostonFwUpgrade(ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.fwUpgradeRequested = true;
            return 0;
        });
    }

    public void setBostonTestMode(int state, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.testMode = state;
            return 0;
        });
    }

    public void setScreenMode(int mode, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.screenMode = mode;
            return 0;
        });
    }

    public void syncPhoneTimeToBoston(long time, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.syncedTime = time;
            return 0;
        });
    }

    public void setPairedBtMac(String address, ActionListener<Integer> l) {
        answer(l, () -> {
            CasthalDevice.remoteBtMac = address;
            return 0;
        });
    }
}
