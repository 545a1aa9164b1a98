// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// the two hall sensor readings of the keyboard cover (both 0 = closed).
package android.casthal;

public class BostonHallData {
    public int hall1Value;
    public int hall2Value;

    public BostonHallData(int hall1Value, int hall2Value) {
        this.hall1Value = hall1Value;
        this.hall2Value = hall2Value;
    }

    @Override
    public String toString() {
        return "BostonHallData{hall1Value=" + hall1Value + ", hall2Value=" + hall2Value + "}";
    }
}
