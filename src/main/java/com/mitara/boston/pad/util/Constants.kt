/*
 * Holds the bundle key CastFragment reads its session key from.
 */
package com.mitara.boston.pad.util

object Constants {
    const val KEY_SESSION = "session"
}
