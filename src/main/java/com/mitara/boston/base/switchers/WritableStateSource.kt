/*
 * Sets a source's state from a target value typed as an event.
 */
package com.mitara.boston.base.switchers

interface WritableStateSource<E : Event> {
    fun turn(state: E)
}
