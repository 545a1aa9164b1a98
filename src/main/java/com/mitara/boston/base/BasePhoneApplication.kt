/*
 * Phone application that sets up TransferUtils with the context alone, passing no storage root.
 */
package com.mitara.boston.base

import android.app.Application
import com.mitara.boston.base.ota.transfer.TransferUtils

class BasePhoneApplication: Application() {
    override fun onCreate() {
        super.onCreate()
        TransferUtils.setup(this)
    }
}
