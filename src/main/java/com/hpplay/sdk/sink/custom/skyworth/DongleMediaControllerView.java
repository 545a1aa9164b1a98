/*
 * Adds no behaviour to SkyworthMediaControllerView; the constructor passes the context and cast
 * parameters straight through.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * The player controls of the Skyworth dongle UI (FEATURE_MEDIA_CONTROLLER 3).
 */
public class DongleMediaControllerView extends SkyworthMediaControllerView {
    public DongleMediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
    }
}
