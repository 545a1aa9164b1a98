/*
 * Adds a request-and-wait handshake to Switcher for slow or multi-step transitions. waitTurnTo
 * calls turn(target), then suspends until onReachRequestState posts the reached state to
 * requestChannel. Observed states flow through eventChannel, which subclasses feed. After init(),
 * states from getUnpredictedState cancel the timeout job and go to handleUnpredictedState.
 */
package com.mitara.boston.base.switchers

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

/**
 * 间隔控制状态枚举，用于控制一些间隔耗时过程或多步操作的过程。
 */
abstract class ComplexSwitcher<S : State>(
    defaultState: S,
    timeout: Long = 20 * 1000L
) : Switcher<S>(timeout, defaultState) {

    protected val eventChannel = BroadcastChannel<S>(Channel.BUFFERED)
    /**
     * CONFLATED keeps only the latest completion, so offer always succeeds and replaces any unread
     * one.
     */
    private val requestChannel = Channel<S>(Channel.CONFLATED)

    protected abstract fun cancelTimeoutJob()
    protected abstract suspend fun handleUnpredictedState(state: S)

    override val rawEvents: Flow<S> get() = eventChannel.asFlow()

    override fun init() {
        super.init()
        getUnpredictedState().onEach {
            cancelTimeoutJob()
            // The timeout job is cancelled first, so it cannot fire while the subclass reacts to
            // the unexpected state.
            handleUnpredictedState(it)
        }.launchIn(scope)
    }

    override fun onReachRequestState(state: S) {
        cancelTimeoutJob()
        onCompletionState(state)
    }

    protected open fun onCompletionState(state: S) {
        Timber.i("$this onCompletionState state = $state")
        requestChannel.offer(state)
    }

    /**
     * Polling first drops a completion left over from an earlier request, so receive returns a
     * state reached after this turn. A non-null start is offered to eventChannel before turning.
     */
    protected suspend fun waitTurnTo(start: S?, target: S): S {
        // 清空记号
        requestChannel.poll()
        // 起始状态
        if (start != null) {
            eventChannel.offer(start)
        }
        // 请求操作
        turn(target)
        // 等待完成
        return requestChannel.receive()
    }
}
