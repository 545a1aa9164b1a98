/*
 * Lets outside code push states into a Switcher through a buffered channel: offerState enqueues,
 * rawEvents exposes them, and nothing is applied here.
 */
package com.mitara.boston.base.switchers

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import timber.log.Timber

/**
 * 用于维护状态外部事件读取操作的类。
 *
 * 由于外部事件读取必定受外部交互影响，故预置状态与当前状态相同。
 *
 * @param tag 此状态仓库名称。
 * @param defaultState 预置状态。
 */
open class ChannelSwitcher<S : State> constructor(
    tag: String,
    defaultState: S,
    distinct: Boolean = true,
    private val channel: Channel<S> = Channel(Channel.BUFFERED)
) : Switcher<S>(defaultState = defaultState, tag = tag, distinct = distinct) {

    override val rawEvents: Flow<S> get() = channel.broadcast().asFlow()

    /**
     * Empty because the state comes from external events rather than being driven by this class.
     */
    override fun applyState(state: S) {
    }

    /**
     * 用于外部分发状态
     */
    fun offerState(state: S) {
        // offer does not suspend: with the buffer full, the state is dropped and only a warning is
        // logged.
        if (!channel.offer(state)) Timber.w("$tag offerState $state fail")
    }

    override fun toString(): String {
        return "$tag (ChannelSwitcher)"
    }
}
