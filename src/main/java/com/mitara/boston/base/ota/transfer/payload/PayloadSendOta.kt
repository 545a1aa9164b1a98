/*
 * Carries OTA package details to the receiver under type code 1, with every field a nullable
 * string, so unset fields stay null in the JSON.
 */
package com.mitara.boston.base.ota.transfer.payload

class PayloadSendOta : Payload() {
    var romUrl: String? = null
    var fileHash: String? = null
    var fileSize: String? = null
    var metaDataHash: String? = null
    var metaDataSize: String? = null
    var otaFileName: String? = null
    var otaFileMd5: String? = null

    override fun type(): Int {
        return 1
    }

    /**
     * Lists every field by name, which is useful for logging a received request.
     */
    override fun toString(): String {
        return "PayloadSendOta(romUrl=$romUrl, fileHash=$fileHash, fileSize=$fileSize, metaDataHash=$metaDataHash, metaDataSize=$metaDataSize, otaFileName=$otaFileName, otaFileMd5=$otaFileMd5)"
    }
}
