/*
 * Builds a BostonInfo snapshot of device and build facts for the OTA flow. It draws on system
 * properties, free space on the data partition, checks for root files, values from the cast HAL
 * wrapper and flags stored in OtaStatus.mmkv. getBostonInfo refreshes the cast HAL manager before
 * reading the product name and device id from it. The property readers fall back to UNKNOWN or 0
 * when a value is missing, and getOSVersion, getModVersion and getBuildTime also treat a blank
 * value as missing.
 */
package com.mitara.boston.pad.ota.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.os.SystemProperties
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.ota.data.BostonInfo
import com.mitara.boston.base.ota.data.DeviceRomInfo
import com.mitara.boston.base.ota.data.OtaStatus
import com.mitara.boston.pad.BostonApplication
import timber.log.Timber
import java.io.File

object BostonSystemUtils {
    /**
     * Fallback text used whenever a property or cast HAL value is absent.
     */
    const val UNKNOWN = "Unknown"

    fun getBostonInfo(context: Context): BostonInfo {
        // The refresh must come before bostonName and bostonSid are read below, so both come from
        // the refreshed manager.
        val casthalManager = BostonApplication.instance.casthal.get() as CastHalWrapper
        casthalManager.refreshCasthalManager(BostonApplication.context)
        // The first two fields come from the same property: the OS version is its prefix before
        // the first dash, and the second is the full value.
        val deviceRomInfo = DeviceRomInfo(
            getOSVersion(),
            getSystemProperty(Customization.SYS_PROP_MOD_VERSION) ?: UNKNOWN,
            getProductBoard(),
            getBuildType(),
            buildDate = getBuildTime()
        )
        // abUpdateState is -1 and forceFullOta is false when OtaStatus has never stored those
        // keys.
        return BostonInfo(
            model = getProductModel(),
            product = casthalManager.casthalManager.bostonName ?: UNKNOWN,
            availableSize = getAvailableSize(),
            isRoot = isRooted(),
            deviceId = casthalManager.casthalManager.bostonSid ?: UNKNOWN,
            abUpdateState = OtaStatus.mmkv.getInt(OtaStatus.AB_UPDATE_STATUS.name, -1),
            currentRomInfo = deviceRomInfo,
            forceFullOta = OtaStatus.mmkv.getBoolean(OtaStatus.NEED_FULL_OTA_PACKAGE.name, false),
        )
    }

    private fun getOSVersion(): String {
        val osVersion = getSystemProperty(Customization.SYS_PROP_MOD_VERSION)
        if (osVersion.isNullOrBlank()) return UNKNOWN
        // For example, "8.1.2-beta" gives "8.1.2", and a value with no dash is returned whole.
        val start = osVersion.indexOf("-")
        return if (start < 0) osVersion else osVersion.substring(0, start)
    }

    private fun getProductModel() = getSystemProperty(Customization.PRODUCT) ?: UNKNOWN

    private fun getAvailableSize(): Long {
        val dataDir = Environment.getDataDirectory()
        // availableBytes counts the blocks that apps can use, not the partition's total free
        // space.
        val stat = StatFs(dataDir.path)
        return stat.availableBytes
    }

    /**
     * Returns true at the first listed path that exists, and returns false if none exists or if
     * any exception is thrown while checking.
     */
    private fun isRooted(): Boolean {
        // check whether any known su binary or root app is present
        try {
            val suFiles = arrayOf(
                "/system/bin/su",
                "/system/xbin/su",
                "/system/bin/us",
                "system/xbin/daemonsu",
                "/system/app/SuperUser.apk",
                "/system/xbin/ku.sud",
                "/system/bin/rt.sh",
                "/system/usr/ikm/ikmsu",
                "/system/etc/.rsd"
            )
            for (suFile in suFiles) {
                val suBin = File(suFile)
                if (suBin.exists()) {
                    return true
                }
            }
        } catch (e1: Exception) {
        }
        return false
    }

    fun getModVersion(): String {
        val modVersion = getSystemProperty(Customization.SYS_PROP_MOD_VERSION)
        return if (modVersion.isNullOrBlank()) UNKNOWN else modVersion
    }

    private fun getProductBoard() = getSystemProperty(Customization.BOARD) ?: UNKNOWN

    private fun getSystemProperty(propName: String): String? {
        return SystemProperties.get(propName)
    }

    private fun getBuildTime(): Long {
        val utc = getSystemProperty(Customization.BUILD_TIME)
        // A numeric value such as "1600000000" becomes 1600000000L, while a non-numeric one is
        // logged and yields 0, the same as a missing or blank one.
        if (utc.isNullOrBlank()) return 0L
        var buildDate = 0L
        try {
            buildDate = utc.toLong()
        } catch (e: NumberFormatException) {
            Timber.e(e, "get build time error")
        }
        return buildDate
    }

    private fun getBuildType(): String {
        val buildType = getSystemProperty(Customization.BUILD_TYPE) ?: UNKNOWN
        // An unknown type is returned as it is, without reading the tag.
        if (UNKNOWN == buildType) {
            return buildType
        }
        val signTag = getSystemProperty(Customization.SIGN_TAG)
        if (signTag.isNullOrBlank()) {
            return buildType
        }
        // For example, type "user" with tag "release-keys" gives "user_release-keys", and a blank
        // tag leaves just "user".
        return "${buildType}_$signTag"
    }
}
