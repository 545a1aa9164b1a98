/*
 * Restartable one-shot timer. Each reset cancels any running countdown and starts a new one of
 * duration ms. When that countdown expires, it sends TRIGGERED into a buffered channel, which
 * events exposes through a shared, lazily created broadcast. Calling stop cancels the countdown
 * without sending anything.
 */
package com.mitara.boston.base.switchers

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

class CoroutineTimer(private val tag : String,
                         internal val duration: Long,
                         private val scope: CoroutineScope = CoroutineScope(stateSourceDispatcher)) : Timer {

    internal var currentJob: Job? = null
    private val channel = Channel<SimpleEvent>(Channel.BUFFERED)

    override fun reset() {
        // The cancel-and-replace runs in its own coroutine on scope, so reset returns before the
        // old countdown is actually cancelled.
        scope.launch {
            currentJob?.cancel()
            Timber.d("reset $this by $duration ms")
            currentJob = scope.launch {
                try {
                    delay(duration)
                } catch (e: CancellationException) {
                    Timber.d("$this previous timer canceled")
                    throw e
                }
                // If another reset has already replaced currentJob, this finished countdown stays
                // silent, so only the latest timer fires.
                if (currentJob == this) {
                    channel.send(SimpleEvent.TRIGGERED)
                } else {
                    Timber.d("$this previous timer canceled")
                }
            }
        }
    }

    override fun stop() {
        scope.launch {
            Timber.d("stop $this")
            currentJob?.cancel()
        }
    }

    /**
     * The broadcast is built on the first read of events, and all later readers share it.
     */
    private val broadcastChannel by lazy { channel.broadcast() }

    override val events: Flow<SimpleEvent> get() = broadcastChannel.asFlow().onEach {
        Timber.d("timeout event triggered after $duration ms")
    }

    override fun toString() = "$tag (timer)"
}
