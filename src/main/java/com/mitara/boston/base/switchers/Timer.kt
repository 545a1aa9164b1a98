/*
 * Event source of SimpleEvent that callers can also reset or stop.
 */
package com.mitara.boston.base.switchers

interface Timer : EventSource<SimpleEvent> {
    fun reset()
    fun stop()
}
