// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// callback for requests and notices sent by the host.
package android.casthal;

public interface IBostonCasthalEventListener {
    void onReceivedWifiStateRequest();

    void onReceivedBtMac(String btMac);

    void onReceivedBtStateRequest();

    void onReceivedBootReq(int mode);

    void onReceivedSyncTime(long time);

    void onReceivedAmlogicStateReq();

    void onReceivedScreenModeChanged(int mode);

    abstract class Stub implements IBostonCasthalEventListener {
    }
}
