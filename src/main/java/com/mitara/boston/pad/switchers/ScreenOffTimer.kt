/*
 * Restarts the handler timer with a fixed 60-second delay on every reset.
 */
package com.mitara.boston.pad.switchers

import com.mitara.boston.base.switchers.HandlerTimer

class ScreenOffTimer : HandlerTimer() {
    override fun reset() {
        resetByDelay(60_000L)
    }
}
