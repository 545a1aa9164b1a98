/*
 * Implements a timer whose reset and stop do nothing and whose event flow emits nothing until
 * cancelled.
 */
package com.mitara.boston.base.switchers

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class EmptyTimer: Timer {
    override val events: Flow<SimpleEvent>
        get() = callbackFlow {
            awaitClose {}
        }

    override fun reset() {

    }

    override fun stop() {

    }
}
