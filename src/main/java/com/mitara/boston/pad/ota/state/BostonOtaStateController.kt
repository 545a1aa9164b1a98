package com.mitara.boston.pad.ota.state

object BostonOtaStateController {

    /**
     * Shared process-wide flag; SendOtaCommand tests and sets it under this object's lock.
     */
    var isDownloadingRom = false

}
