/*
 * Shared helpers for Bluetooth MAC trimming, boolean-gated lambdas, a bounded retry loop, battery
 * state checks, and a blocking shell command runner.
 */
@file:JvmName("CommonUtilKt")

package com.mitara.boston.base.common

import android.casthal.BostonBatteryInfo
import android.net.wifi.WifiConfiguration

import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Drops colons, so AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF. Null stays null.
 */
fun getBtMac(btMac: String?) = btMac?.filter { it != ':' }
/**
 * Keeps the last six characters, here DDEEFF.
 */
fun getShortBtMac(btMac: String?) = getBtMac(btMac)?.takeLast(6)

fun WifiConfiguration.shortString(): String {
    return "ssid: $SSID, apBand: $apBand"
}

/**
 * Stops at the first true. When times is zero or less, action is never called and the result is
 * false.
 */
fun repeatUntil(times: Int, action: (Int) -> Boolean): Boolean {
    repeat(times) { if (action(it)) return true }
    return false
}

fun Boolean.andThen(lambda: () -> Boolean): Boolean {
    return if (this) {
        lambda.invoke()
    } else {
        false
    }
}

fun <T : Any> Boolean.then(lambda: () -> T): T? {
    return if (this) {
        lambda.invoke()
    } else {
        null
    }
}

fun <T : Any> Boolean.otherwise(lambda: () -> T): T? {
    return if (!this) {
        lambda.invoke()
    } else {
        null
    }
}

fun BostonBatteryInfo.isFull() = chargingState == 4

fun BostonBatteryInfo.isCharging() = chargingState == 1

fun String.exec() {
    val process = ProcessBuilder(*split(" ").toTypedArray()).redirectErrorStream(true).start()
    // Draining the merged output keeps a full pipe from stalling the child. The bytes are
    // discarded.
    thread(isDaemon = true) {
        process.inputStream.use { input ->
            val buffer = ByteArray(8192)
            while (input.read(buffer) >= 0) {
            }
        }
    }
    // Both the timeout and the exit code are ignored.
    process.waitFor(60, TimeUnit.MINUTES)
}
