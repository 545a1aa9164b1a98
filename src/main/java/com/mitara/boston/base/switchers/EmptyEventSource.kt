/*
 * Event source whose flow never emits. The flow stays open until its collector is cancelled, and
 * toString names the source by its tag.
 */
package com.mitara.boston.base.switchers

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * 空的 eventSource，不会发出任何事件
 */
class EmptyEventSource(private val tag: String) : EventSource<SimpleEvent> {
    override val events: Flow<SimpleEvent> get() = callbackFlow {
        awaitClose { }
    }

    override fun toString() = "$tag (EmptyEventSource)"
}
