// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// callback for command strings and test requests sent by the host.
package android.casthal;

public interface IBostonTestEventListener {
    void onReceivedCmdString(String cmd);

    void onReceivedBtStateChangeReq(int state);

    void onReceivedWifiStateChangeReq(int state);

    abstract class Stub implements IBostonTestEventListener {
    }
}
