/*
 * Holds a current state of type S that is fed by a subclass-supplied flow, and rebroadcasts
 * accepted changes to any number of collectors. On first access, _rawEvents_ filters the raw flow,
 * stores each value that passes as the state, counts it in eventIndex and starts a broadcast in
 * scope. init() forces that start. Reading state before any event falls back to initialState().
 */
package com.mitara.boston.base.switchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.broadcastIn
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.newSingleThreadContext

import timber.log.Timber

var stateSourceDispatcher: CoroutineDispatcher = newSingleThreadContext("State-Source")

abstract class BaseReadonlyStateSource<S : State>(
    private val defaultState: S? = null,
    var scope: CoroutineScope = CoroutineScope(stateSourceDispatcher),
    internal val distinct: Boolean = true
) : ReadableStateSource<S> {
    protected lateinit var _state_: S
    var eventIndex = 0
        private set
    protected var initialized = false

    abstract val rawEvents: Flow<S>
    internal val _rawEvents_: BroadcastChannel<S> by lazy {
        // Skip events equal to the current state when distinct is set
        rawEvents.filterNot {
            Timber.d("$this filter rawEvents current is $state to state: $it")
            // An event is dropped only when a state already exists, distinct is set and the event
            // equals it: with state ON, a repeated ON is skipped, while OFF passes and becomes the
            // state.
            this::_state_.isInitialized && distinct && state == it
        }.apply {
            if (distinct) this@apply.distinctUntilChanged()
        }.onEach { updateState(it) }
            .onEach { eventIndex++ }
            .broadcastIn(scope)
    }

    internal fun updateState(s: S) {
        _state_ = s
        Timber.d("ReadonlyStateSource: $this state changed $s")
    }

    open fun init() {
        initialized = true
        _rawEvents_
    }

    // Throws if no defaultState was given and no subclass overrides this.
    open fun initialState(): S = defaultState!!

    override val state
        get() = run {
            if (!this::_state_.isInitialized) {
                _state_ = initialState()
            }
            _state_
        }

    infix fun iss(s: S) = state == s
    final override val events: Flow<S>
        get() = _rawEvents_.asFlow()
}
