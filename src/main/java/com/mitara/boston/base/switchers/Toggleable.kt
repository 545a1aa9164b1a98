/*
 * Flips a value and returns the resulting state of type S.
 */
package com.mitara.boston.base.switchers

interface Toggleable<S : State> {
    fun toggle(): S
}
