// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// callback for backlight changes.
package android.casthal;

public interface IBacklightChangeListener {
    void onBackLightChanged(int value);

    abstract class Stub implements IBacklightChangeListener {
    }
}
