/*
 * Reports OTA update state under type code 5. Only updateStatus is required: progress defaults to
 * -1, the text fields to empty strings and isIndeterminate to false.
 */
package com.mitara.boston.base.ota.transfer.payload

/**
 * 请求升级返回的有用数据，非真实http请求返回
 */
class ResponseOtaUpdateStatus(
    var updateStatus: Int,
    var msgError: String = "",
    var progress: Int = -1,
    var currentModVersion: String = "",
    var isIndeterminate: Boolean = false
) :
    Payload() {
    /**
     * updateStatus values 1 to 5 mean progress, success, failure, success with reboot, and an
     * imminent reboot notice; the constructor does not check the value.
     */
    companion object {
        /**
         * 显示升级进度
         */
        const val STATUS_UPDATE_PROGRESS = 0x1

        /**
         * 升级成功
         */
        const val STATUS_UPDATE_SUCCESS = 0x2

        /**
         * 升级失败
         */
        const val STATUS_UPDATE_FAILED = 0x3

        /**
         * 升级成功并重启
         */
        const val STATUS_UPDATE_REBOOT = 0x4

        /**
         * 立即重启提示
         */
        const val STATUS_REBOOT_SOON = 0x5
    }

    /**
     * Code 5 tells this report apart from the download report, which uses code 4.
     */
    override fun type(): Int {
        return 5
    }

    override fun toString(): String {
        return "ResponseOtaUpdateStatus(updateStatus=$updateStatus, msgError='$msgError', progress=$progress, currentModVersion='$currentModVersion', isIndeterminate=$isIndeterminate)"
    }
}
