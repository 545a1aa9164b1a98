/*
 * Holds one ad's kind, fixed at construction, plus its position and close reason, which stay
 * mutable for later updates.
 */
package com.hpplay.sdk.sink.ad;

/**
 * An ad shown for the app's own player: adType 1000 main or 1001 sub ad, adPos the position
 * (1 patch, 2 pause, 3 back), dismiss why a back ad closed.
 */
public class ADBean {
    public final int adType;
    public int adPos;
    public int dismiss;

    public ADBean(int adType) {
        this.adType = adType;
    }
}
