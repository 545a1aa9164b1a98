// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// callback for host battery changes.
package android.casthal;

public interface IBatteryChangeListener {
    void onBatteryInfo(BostonBatteryInfo info);

    abstract class Stub implements IBatteryChangeListener {
    }
}
