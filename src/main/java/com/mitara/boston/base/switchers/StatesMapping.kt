package com.mitara.boston.base.switchers

fun JalneNixState.toDoubleState(): DoubleState? {
    return when (this) {
        JalneNixState.CASTING -> DoubleState.ON
        JalneNixState.OFF, JalneNixState.DISCONNECTED -> DoubleState.OFF
        else -> null
    }
}

fun BleState.toDoubleState(): DoubleState? {
    return when (this) {
        BleState.PAIRED -> DoubleState.ON
        BleState.REJECTED, BleState.DISCONNECTED, BleState.DISABLED, BleState.ERROR -> DoubleState.OFF
        else -> null
    }
}

fun SoftApState.toDoubleState(): DoubleState? {
    return when (this) {
        SoftApState.CONNECTED -> DoubleState.ON
        // DISCONNECTING alone yields null, and every other state except CONNECTED counts as OFF.
        SoftApState.DISCONNECTING -> null
        else -> DoubleState.OFF
    }
}

fun DoubleStateExt.Companion.fromDoubleState(state: DoubleState): DoubleStateExt {
    return when (state) {
        DoubleState.ON -> DoubleStateExt.ON
        DoubleState.OFF -> DoubleStateExt.OFF
    }
}

fun JalneNixState.Companion.fromDoubleState(state: DoubleState): JalneNixState {
    return when (state) {
        DoubleState.ON -> JalneNixState.CASTING
        DoubleState.OFF -> JalneNixState.OFF
    }
}

fun BleState.Companion.fromDoubleState(state: DoubleState): BleState {
    return when (state) {
        DoubleState.ON -> BleState.PAIRED
        DoubleState.OFF -> BleState.DISCONNECTED
    }
}

fun SoftApState.Companion.fromDoubleState(state: DoubleState): SoftApState {
    return when (state) {
        DoubleState.ON -> SoftApState.CONNECTED
        DoubleState.OFF -> SoftApState.DISABLED
    }
}
