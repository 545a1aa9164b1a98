/*
 * Provides a switcher that starts OFF, drives nothing on state changes, and whose raw event flow
 * stays open without ever emitting.
 */
package com.mitara.boston.base.switchers

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import timber.log.Timber

/**
 * Switcher that does nothing
 */
class EmptySwitcher(
    tag: String,
) : Switcher<DoubleState>(
    defaultState = DoubleState.OFF, tag = tag,
) {
    override fun applyState(state: DoubleState) {

    }

    /**
     * Logs and stores the requested state but never calls preAction.
     */
    override fun turnAfter(state: DoubleState, preAction: suspend () -> Unit) {
        Timber.d("$tag state change to $state")
        _state_ = state
    }

    override val rawEvents: Flow<DoubleState>
        get() = callbackFlow { awaitClose {} }

    override fun toString(): String = "$tag (EmptySwitcher)"
}
