package com.mitara.boston.pad.ota.service

/**
 * Receives update engine events; one observer per service.
 */
interface UpdateStatusChangeObserver {

    fun onUpdateFailed()

    fun updateProgress(percent: Int)

    /**
     * @param percent : 0-100, where 0 and 100 both mean indeterminate
     */
    fun onFinalizing(percent: Int)

    fun onUpdateSucceeded()
}
