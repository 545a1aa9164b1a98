/*
 * Reports OTA download state under type code 4, with a progress value and an error message that
 * Payload serializes into the MessageEvent JSON.
 */
package com.mitara.boston.base.ota.transfer.payload

/**
 * 请求下载ota数据返回的有用数据，非真实http请求返回
 */
class ResponseOtaDownloadStatus(
    var downloadStatus: Int, var msgError: String, var progress: Int
) : Payload() {

    /**
     * downloadStatus values are 1 downloading, 2 success and 3 failed; the constructor does not
     * check the value.
     */
    companion object {
        /**
         * 下载中
         */
        const val STATUS_DOWNLOADING = 0x1

        /**
         * 下载成功
         */
        const val STATUS_SUCCESS = 0x2

        /**
         * 下载失败
         */
        const val STATUS_FAILED = 0x3
    }

    override fun type(): Int {
        return 4
    }

    override fun toString(): String {
        return "ResponseOtaDownloadStatus(downloadStatus=$downloadStatus, msgError='$msgError', progress=$progress)"
    }
}
