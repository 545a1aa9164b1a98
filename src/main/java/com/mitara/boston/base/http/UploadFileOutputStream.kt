/*
 * Acts as FileOutputStream but logs a debug message whenever close is called, before closing.
 */
package com.mitara.boston.base.http

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber

class UploadFileOutputStream(file: File) : FileOutputStream(file) {

    override fun close() {
        Timber.d("UploadFileOutputStream close")
        super.close()
    }
}
