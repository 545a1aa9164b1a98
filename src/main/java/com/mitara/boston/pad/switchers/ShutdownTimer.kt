/*
 * A handler timer whose delay is re-read on each reset from a system property given in minutes.
 */
package com.mitara.boston.pad.switchers

import android.os.SystemProperties
import com.mitara.boston.base.switchers.HandlerTimer

class ShutdownTimer : HandlerTimer() {
    companion object {
        private const val shutdownDelay = 3600_000L
        const val prop = "boston.shutdown.timeout.minutes"
    }
    override fun reset() {
        // Example: "30" gives 1_800_000 ms; an absent or non-numeric value falls back to 3_600_000
        // ms.
        resetByDelay(SystemProperties.get(prop)?.toIntOrNull()?.let { it ->
            it * 60_000L
        }?: shutdownDelay)
    }

}
