@file:JvmName("ComponentUtilKt")

package com.mitara.boston.base.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.sendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

import timber.log.Timber

/**
 * Each collector registers its own receiver.
 */
fun broadcastFlow(
    context: Context,
    filter: IntentFilter
): Flow<Intent> = callbackFlow {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("on receive intent $intent")
            // Blocks the delivering thread while the channel buffer is full.
            sendBlocking(intent)
        }
    }
    context.registerReceiver(receiver, filter)
    Timber.d("register receiver, filter $filter")
    // Keeps the flow open until the collector cancels, then unregisters so the receiver is not
    // left registered.
    awaitClose { context.unregisterReceiver(receiver) }
    Timber.d("unregister receiver, filter $filter")
}

/**
 * Calculate the new value against previous value and time duration after each value is emitted from
 * the original flow on time of value emitted.
 */
fun <T, R> Flow<T>.mapWithDuration(transform: (T, T, duration: Long) -> R) = flow {
    // The first value is only stored and is never emitted.
    var last: T? = null
    // The time of the last value, the first one's included, so the first duration is the
    // interval between the first two values. Values at uptime 1000 and 5000 give 4000.
    var lastTime = 0L
    collect { value ->
        // Excludes deep sleep. Durations are measured between values.
        val now = SystemClock.uptimeMillis()
        last?.also {
            emit(transform(it, value, now - lastTime))
        }
        lastTime = now
        last = value
    }
}
