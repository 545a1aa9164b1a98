/*
 * Callback telling whether ModuleLoader finished loading the module, true or false.
 */
package com.hpplay.sdk.sink.proxy;

public interface LoadListener {
    void onLoad(boolean success);
}
