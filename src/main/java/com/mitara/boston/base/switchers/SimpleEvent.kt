/*
 * Defines a one-value event type; HandlerTimer emits TRIGGERED on each timeout.
 */
package com.mitara.boston.base.switchers

enum class SimpleEvent: Event {
    TRIGGERED
}
