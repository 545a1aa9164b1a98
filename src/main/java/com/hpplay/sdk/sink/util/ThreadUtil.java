/*
 * Caches the port array stored in Preference and splits it at basePortCount (10): the first 10
 * entries are primary ports, the rest base ports. loadPorts runs in the constructor and again from
 * post(), so ports saved later are seen only after post().
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ThreadUtil {

    private int[] ports = null;
    private final int basePortCount = 10;
    private final String TAG = "PortManager";

    public ThreadUtil() {
        loadPorts();
    }

    public void post() {
        loadPorts();
    }

    /**
     * Returns the cached array itself, not a copy.
     */
    public int[] getPorts() {
        return ports;
    }

    public void loadPorts() {
        int[] ports = Preference.getInstance().getPorts();
        this.ports = ports;
    }

    public int[] getPrimaryPorts() {
        int[] resultPorts = null;
        // Both splits need more than 10 entries and give null otherwise. With 14 ports this
        // returns indexes 0 to 9, and getBasePorts returns the 4 from index 10.
        if (ports != null && ports.length > basePortCount) {
            resultPorts = new int[basePortCount];
            System.arraycopy(ports, 0, resultPorts, 0, resultPorts.length);
        }
        return resultPorts;
    }

    public int[] getBasePorts() {
        int[] resultPorts = null;
        if (ports != null && ports.length > basePortCount) {
            resultPorts = new int[ports.length - basePortCount];
            System.arraycopy(ports, basePortCount, resultPorts, 0, resultPorts.length);
            SinkLog.i(TAG, "getBasePorts length = " + resultPorts.length);
        }
        return resultPorts;
    }
}
