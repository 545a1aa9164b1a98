package com.mitara.boston.base

import android.content.Context

/**
 * The opposite of isPhone: true only for a BaseBostonApplication.
 */
fun Context.isBoston(): Boolean = (this.applicationContext as Any) is BaseBostonApplication
