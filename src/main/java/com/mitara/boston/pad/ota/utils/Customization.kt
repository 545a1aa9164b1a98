/*
 * Names of the system properties read by BostonSystemUtils, plus a state file name. BUILD_DATE and
 * BUILD_TIME hold the same key.
 */
package com.mitara.boston.pad.ota.utils

object Customization {
    const val SYS_PROP_MOD_VERSION = "ro.smartisan.version"

    const val STORED_STATE_FILENAME = "updater.state"

    const val PRODUCT = "ro.build.product"
    const val BOARD = "ro.product.board"
    const val BUILD_DATE = "ro.build.date.utc"
    const val BUILD_TYPE = "ro.build.type"
    const val SIGN_TAG = "ro.smartisan.tag"
    const val MODEL = "ro.product.model"

    const val BUILD_TIME = "ro.build.date.utc"
}
