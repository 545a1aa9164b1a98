/*
 * Open application class that prepares OTA transfer storage in onCreate, right after the
 * framework's own setup.
 */
package com.mitara.boston.base

import android.app.Application

open class BaseBostonApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        setupTransferSetting(this)
    }
}
