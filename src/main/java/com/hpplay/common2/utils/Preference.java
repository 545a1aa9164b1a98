/*
 * Initialises the sink store with the application context on each call, then returns that store's
 * shared instance.
 */
package com.hpplay.common2.utils;

import android.content.Context;

/**
 * The common2 library's access to the sink's preference store.
 */
public class Preference {
    public static com.hpplay.sdk.sink.store.Preference getInstance(Context context) {
        com.hpplay.sdk.sink.store.Preference.initialize(context.getApplicationContext());
        return com.hpplay.sdk.sink.store.Preference.getInstance();
    }
}
