/*
 * Adds no behaviour to MiMediaControllerView; the constructor passes the context and cast
 * parameters straight through.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * The player controls of the mi UI (FEATURE_MEDIA_CONTROLLER 2).
 */
public class CustomMediaControllerView extends MiMediaControllerView {
    public CustomMediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
    }
}
