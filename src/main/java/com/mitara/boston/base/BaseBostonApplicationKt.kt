/*
 * Creates an "ota" folder at the external storage root when it is missing and hands its absolute
 * path to TransferUtils. Also tells the two app flavours apart by the runtime class of the
 * application object.
 */
package com.mitara.boston.base

import android.content.Context
import android.os.Environment
import com.mitara.boston.base.ota.transfer.TransferUtils
import java.io.File

fun setupTransferSetting(context: Context) {
    val root =
        File(Environment.getExternalStorageDirectory(), "ota")
    if (!root.exists()) {
        root.mkdirs()
    }
    TransferUtils.setup(context, root.absolutePath)
}

/**
 * True only when the application object is not a BaseBostonApplication.
 */
fun Context.isPhone(): Boolean = (this.applicationContext as Any) !is BaseBostonApplication
