/*
 * Two-valued on/off state, with helpers to flip it and to build it from a Boolean.
 */
package com.mitara.boston.base.switchers

enum class DoubleState : State {
    ON, OFF;

    fun inverse() = if (this == ON) OFF else ON

    companion object {
        fun fromBoolean(value: Boolean) = if (value) ON else OFF
    }
}
