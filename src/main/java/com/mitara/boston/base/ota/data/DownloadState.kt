/*
 * Snapshots one DownloadManager entry's status, reason code and byte progress. queryDownload fills
 * it by filtering on the download id and reading the first matching row.
 */
package com.mitara.boston.base.ota.data

import android.app.DownloadManager

class DownloadState(
    var status: Int,
    var reason: Int,
    var bytesDownloaded: Long,
    var bytesTotal: Long
) {
    companion object {
        /**
         * Returns null when the query yields no cursor or the id matches no row, so callers must
         * handle a missing download.
         */
        fun queryDownload(dm: DownloadManager, id: Long): DownloadState? {
            val query = DownloadManager.Query()
            query.setFilterById(id)
            dm.query(query)?.use { c ->
                if (c.moveToFirst()) {
                    val downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    // DownloadManager reports -1 here until the total size is known, so any
                    // progress ratio must guard against that value.
                    val total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // status holds a DownloadManager STATUS_ constant; reason qualifies it for
                    // paused or failed downloads.
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    val reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))
                    c.close()
                    return DownloadState(
                        status,
                        reason,
                        downloaded,
                        total
                    )
                }
            }
            return null
        }
    }
}
