/*
 * Eager singleton holding public references to the module's activity, tip activity, service and
 * BPI implementations, which DaemonService reads when it initialises.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.bpi.IActivity;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.bpi.IService;

public class LelinkManager {


    private static LelinkManager sInstance = new LelinkManager();

    public IActivity iActivity;

    public IActivity iTipActivity;

    public IService iService;

    public IBPI iBPI;

    public static synchronized LelinkManager getInstance() {
        return sInstance;
    }

}
