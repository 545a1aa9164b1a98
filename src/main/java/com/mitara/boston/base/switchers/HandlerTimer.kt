package com.mitara.boston.base.switchers

import android.os.Handler
import android.os.Looper
import android.os.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Timer based on [Handler][android.os.Handler]
 */
abstract class HandlerTimer: Timer {


    override val events: Flow<SimpleEvent>
        get() {
            // All reads share one broadcast over the channel, so every subscriber gets each event.
            return broadcastChannel.asFlow().onEach {
                Timber.d("$this triggered")
            }
        }

    override fun stop() {
        Timber.d("stop $this")
        // Only drops a pending timeout; an event already sent to the channel is still delivered.
        handler.removeMessages(MSG_TIMEOUT)
    }

    protected fun resetByDelay(delay: Long) {
        Timber.d("reset $this by $delay ms")
        // Clears any pending timeout first, so repeated resets push the deadline out instead of
        // stacking triggers.
        handler.removeMessages(MSG_TIMEOUT)
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, delay)
    }

    /**
     * Runs on the main looper, so a timeout cannot fire while the main thread is blocked.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // send may suspend, so it runs in scope rather than on the main thread; the conflated
            // channel keeps only the latest TRIGGERED.
            scope.launch {
                channel.send(SimpleEvent.TRIGGERED)
            }
        }
    }
    /**
     * event source, can broadcast to multiple target
     * won't hang the sender
     */
    internal val channel: Channel<SimpleEvent> = Channel(Channel.CONFLATED)

    /**
     * single broadcast over [channel], shared by all readers of [events]
     */
    private val broadcastChannel by lazy { channel.broadcast(Channel.BUFFERED) }

    /**
     * event source coroutine dispatcher
     */
    internal val scope = CoroutineScope(stateSourceDispatcher)

    companion object {
        /**
         * message type send in [handler]
         */
        private const val MSG_TIMEOUT = 0
    }
}
