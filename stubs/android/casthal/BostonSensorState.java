// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// a sensor state report; the app only logs it.
package android.casthal;

public class BostonSensorState {
    public int state;

    public BostonSensorState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "BostonSensorState{state=" + state + "}";
    }
}
