/*
 * Callback that receives a SwitchView together with its previous and new value strings.
 */
package com.hpplay.sdk.sink.business.widget;

/**
 * 参数切换时的回调
 */
public interface SwitchChangeListener {
    void onChanged(SwitchView switchView, String original, String newValue);

}
