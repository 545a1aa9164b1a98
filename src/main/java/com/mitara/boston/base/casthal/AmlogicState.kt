/*
 * Pairs each state with an integer code. The declaration order differs from the code order, so use
 * value, not ordinal.
 */
package com.mitara.boston.base.casthal

enum class AmlogicState(val value: Int) {
    ACTIVE(2),
    IDLE(1),
    READY(3),
}
