/*
 * Shared constants for BLE pairing results, paired-device keys, flags and custom command names,
 * plus helpers for random strings and display size.
 */
package com.mitara.boston.base.common

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object Utils {

    const val READ_REMOTE_BT_MAC_DELAY = 500L

    // ble pair时的密码校验结果
    const val BLE_VERIFY_SUCCESS = 0
    const val BLE_VERIFY_FAIL = 1
    const val BLE_VERIFY_TIMEOUT = 2

    const val BT_SHORT_ADDRESS_LEN = 6

    const val KEY_PAIRED_ADDRESS = "paired_address"
    const val KEY_PAIRED_DEVICE = "paired_device"

    const val FLAG_START_CAST = 1
    const val FLAG_TURN_ON_BACKLIGHT = 2
    /**
     * The values 1, 2 and 4 each occupy a separate bit.
     */
    const val FLAG_VERSION_SHL = 4

    const val CUSTOM_CMD_REBOOT_TNT = "cmd_reboot_tnt"
    const val CUSTOM_CMD_MIXED_MODE = "cmd_mixed_mode"
    const val CUSTOM_CMD_TURN_ON_BACK_LIGHT = "cmd_turn_on_back_light"
    const val CUSTOM_CMD_TURN_OFF_BACK_LIGHT = "cmd_turn_off_back_light"
    /**
     * Set of the four custom command strings declared above.
     */
    val CUSTOM_CMDS = setOf(CUSTOM_CMD_REBOOT_TNT
            , CUSTOM_CMD_MIXED_MODE
            , CUSTOM_CMD_TURN_ON_BACK_LIGHT
            , CUSTOM_CMD_TURN_OFF_BACK_LIGHT
    )

    const val BLE_SEPARATOR = '#'

    private const val RANDOM_LENGTH = 10
    private val randomCharSet = ('0'..'9') + ('A'..'Z') + ('a'..'z')

    /**
     * Picks length characters independently from charSet, 62 alphanumerics by default; length 0 or
     * less gives "", and an empty charSet throws NoSuchElementException.
     */
    fun randomString(length: Int = RANDOM_LENGTH, charSet: List<Char> = randomCharSet) =
            (1..length)
                    .map { charSet.random() }
                    .joinToString("")

    fun getDisplaySize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        // getRealSize fills the point with the full display resolution, including system
        // decoration areas.
        wm.defaultDisplay.getRealSize(size)
        return size
    }
}
