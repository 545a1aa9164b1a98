// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// callback for screen state changes (0 off, 1 on).
package android.casthal;

public interface IScreenChangeListener {
    void onScreenChanged(int value);

    abstract class Stub implements IScreenChangeListener {
    }
}
