/*
 * Callback that receives the integer choice code a button press resolves to.
 */
package com.hpplay.sdk.sink.business.view;

public interface ChooseListener {
    void onChoose(int operation);
}
