package com.mitara.boston.pad.ota.state

object BostonOtaStateController {

    /**
     * Shared process-wide flag with no synchronization.
     */
    var isDownloadingRom = false

}
