/*
 * Clears downloaded OTA packages out of the cache folder.
 */
package com.mitara.boston.pad.ota.utils

import android.content.Context
import com.mitara.boston.base.ota.transfer.TransferUtils
import java.io.File
import timber.log.Timber

object BostonStorage {
    /**
     * Deletes the downloaded update files kept in the OTA cache folder.
     */
    fun deleteDownloaded(context: Context) {
        Timber.d("deleteDownloaded from ${context.packageName}")
        // listFiles gives null when the folder is missing, and then nothing is deleted.
        File(TransferUtils.otaCacheFolderPath).listFiles()?.forEach { it.delete() }
    }
}
