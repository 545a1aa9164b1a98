package com.mitara.boston.base

import android.content.Context

/**
 * Same check as isPhone: true only for a BaseBostonApplication.
 */
fun Context.isBoston(): Boolean = (this.applicationContext as Any) is BaseBostonApplication
