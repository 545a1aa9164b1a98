/*
 * Three-valued state (ON, OFF or UNKNOWN) with an empty companion object.
 */
package com.mitara.boston.base.switchers

enum class DoubleStateExt : State {
    ON, OFF, UNKNOWN;

    companion object {}
}
