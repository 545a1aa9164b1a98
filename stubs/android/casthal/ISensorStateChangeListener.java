// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// callback for sensor state reports.
package android.casthal;

public interface ISensorStateChangeListener {
    void onSensorState(BostonSensorState state);

    abstract class Stub implements ISensorStateChangeListener {
    }
}
