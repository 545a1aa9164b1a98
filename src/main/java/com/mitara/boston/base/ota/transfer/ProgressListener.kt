/*
 * Callback reporting bytes read against total length, with a completion flag.
 */
package com.mitara.boston.base.ota.transfer

interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
