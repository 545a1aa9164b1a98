// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// callback for hall sensor readings.
package android.casthal;

public interface IHallChangeListener {
    void onHallAvailable(BostonHallData data);

    abstract class Stub implements IHallChangeListener {
    }
}
