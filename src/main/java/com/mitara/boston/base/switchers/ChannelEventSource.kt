package com.mitara.boston.base.switchers

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import timber.log.Timber

open class ChannelEventSource<E : Event>(
    private val tag: String,
    private val channel: Channel<E> = Channel(Channel.BUFFERED)
) : EventSource<E> {

    fun offerEvent(event: E) {
        // offer fails only when the buffer is full. Draining every pending event lets the newest
        // one replace them.
        if (!channel.offer(event)) {
            // NOTE : 如果这里已经有一个 event，会保留旧的而丢弃新的
            // 清空已有的 event
            while (channel.poll() != null) {
            }
            // 再 offer
            val retryResult = channel.offer(event)
            // The retry result is only logged, and a failed retry drops the event.
            Timber.w("$tag retry offer event $retryResult")
        }
    }

    private val broadcastChannel by lazy { channel.broadcast(Channel.BUFFERED) }

    override val events: Flow<E> get() {
        // Every call opens a new subscription to one shared broadcast over the channel.
        return broadcastChannel.asFlow()
    }

    override fun toString(): String {
        return "$tag (ChannelEventSource)"
    }
}
