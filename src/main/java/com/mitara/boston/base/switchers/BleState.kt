/*
 * Lists BLE link states, usable wherever a State is expected.
 */
package com.mitara.boston.base.switchers

enum class BleState : State {
    DISABLED, DISCONNECTED, CONNECTING, CONNECTED, MTU_CHANGED, DISCOVERED, PAIRED, REJECTED, ERROR;

    companion object {
    }
}
