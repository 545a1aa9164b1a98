// Stand-in for the vendor cast HAL (android.casthal), which exists only on the device's system image:
// the battery of the connected host as the HAL reports it (chargingState 1 charging, 4 full).
package android.casthal;

public class BostonBatteryInfo {
    public int chargingState;
    public int fullCapacitance;

    public BostonBatteryInfo(int chargingState, int fullCapacitance) {
        this.chargingState = chargingState;
        this.fullCapacitance = fullCapacitance;
    }

    @Override
    public String toString() {
        return "BostonBatteryInfo{chargingState=" + chargingState + ", fullCapacitance=" + fullCapacitance + "}";
    }
}
