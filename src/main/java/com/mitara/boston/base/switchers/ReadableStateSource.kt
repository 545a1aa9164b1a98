package com.mitara.boston.base.switchers

/**
 * Only provide access to state, can't change state
 */
interface ReadableStateSource<out S: Event>: EventSource<S> {
    /**
     * Latest state; readers can observe it but cannot set it.
     */
    val state: S
}
