/*
 * Declares the calls the API layer makes into the business module: init with key and secret, the
 * load paths, and integer-keyed options and actions.
 */
package com.hpplay.sdk.sink.bpi;

import android.content.Context;

/**
 * Contract between the API layer and the business module's SDK implementation.
 */
public interface IBPI {
    void init(Context context, String key, String secret);

    /**
     * @param path   folder the business module was loaded from
     * @param soPath folder holding the native library, or null
     */
    void setPath(Context context, String path, String soPath);

    /**
     * Options and actions take a key and variable arguments and return an untyped Object that the
     * caller must cast.
     */
    Object setOption(int key, Object... values);

    Object getOption(int key, Object... values);

    Object performAction(int key, Object... values);
}
