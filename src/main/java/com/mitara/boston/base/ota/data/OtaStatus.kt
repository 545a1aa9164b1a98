/*
 * Holds the OTA stage codes, typed preference keys and JSON and branch string constants, and reads
 * and writes typed values in a multi-process MMKV store. Callers pass a typed key to put or get.
 * put removes the entry when the value is null. Otherwise put and get both check the runtime type
 * of the value or default and use the matching String, Boolean, Long or Int accessor.
 */
package com.mitara.boston.base.ota.data

import com.tencent.mmkv.MMKV

object OtaStatus {

    /**
     * Phone-side stage codes run from 0 to 9 with no gaps.
     */
    object OtaPhoneSideStage {
        const val IDLE = 0
        const val CHECK_VERSION = 1

        const val DOWNLOAD_OTA = 2
        const val SUSPEND_SEND_OTA = 3
        const val SEND_OTA = 4
        const val WAITING_BOSTON_TO_UPDATE = 5
        const val BOSTON_UPDATE_PROGRESS = 6
        const val BOSTON_UPDATE_FINISH_TO_REBOOT = 7
        const val BOSTON_UPDATE_FINISH_FAILED = 8
        const val BOSTON_UPDATE_WAITING_REBOOT_FINISH = 9
    }

    /**
     * Boston-side codes start at 1, so IDLE here is not the same value as OtaPhoneSideStage.IDLE
     * (0), and the values 1 to 3 collide with phone-side codes.
     */
    object OtaBostonSideStage {
        const val IDLE = 1
        const val ON_GOING = 2
        const val NEED_REBOOT = 3
    }


    /**
     * Each key's string is the MMKV entry name, so changing one leaves values already saved under
     * the old name out of reach of the key.
     */
    val CURRENT_BOSTON_VERSION = StringKey("current_boston_version")
    val DOWNLOAD_ID = LongKey("download_id")
    val UPDATE_COUNT = IntKey("update_count")
    val USE_MOBILE = IntKey("use_mobile")
    val DOWNLOAD_FILE_NAME = StringKey("file_name")
    val DOWNLOAD_FLAG = IntKey("download_flag")
    val DOWNLOAD_MD5 = StringKey("download_md5")
    val DOWNLOAD_SIZE = LongKey("download_size")
    val MD5CHECK_FLAG = BooleanKey("md5checked")
    val DOWNLOAD_PREPARE = BooleanKey("download_prepare")
    val TIME_SHOWED_NOT_ENOUGH_SPACE = LongKey("time_showed_not_enough_space")
    val LATEST_OTA_FILE_VERSION = StringKey("latest_version")
    val FIRST_TIME_GETVERSION = LongKey("first_time_getversion")
    val CHECK_FOR_UPDATE = BooleanKey("check_for_update")
    val UPDATE_TYPE_PREF = IntKey("pref_update_type")
    val UPDATE_STARTED = IntKey("update_started")
    val NEED_FULL_OTA_PACKAGE = BooleanKey("need_full_ota_package")
    val AB_UPDATE_STATUS = IntKey("ab_update_status")
    val LAST_UPDATE_CHECK_PREF = LongKey("pref_last_update_check")
    val BOOT_CHECK_COMPLETED = BooleanKey("boot_check_completed")
    val NOTIFICATION_CANCELED = BooleanKey("notification_canceled")
    val NOTIFICATION_ID = IntKey("notification_id")
    val AB_UPDATE_IN_PROCESS = BooleanKey("ab_update_in_process")
    val OTA_JOB_STATUS = IntKey("ota_job_status")
    /**
     * Stored under "ota_version_change_when_reboot", a string that does not follow the constant's
     * name.
     */
    val NOTIFY_PHONE_OTA_SUCCESS_WHEN_RECONNECT = BooleanKey("ota_version_change_when_reboot")
    val BOSTON_UPDATE_COUNT = IntKey("boston_update_count")


    /**
     * ID of the MMKV instance that put, clear and get all use.
     */
    private const val STATUS_CONFIG_ID = "BostonStatusPreference"

    fun getMMKV(): MMKV = MMKV.mmkvWithID(STATUS_CONFIG_ID, MMKV.MULTI_PROCESS_MODE)

    /**
     * Opened on first access and then reused by put, innerPut, clear and get.
     */
    val mmkv: MMKV by lazy { getMMKV() }


    fun <T> put(key: Key<T>, value: T) {
        // A null value removes the entry instead of being stored, and the return leaves put before
        // innerPut runs.
        value ?: apply { clear(key); return }
        innerPut(key, value)
    }

    private fun <T> innerPut(key: Key<T>, value: T) {
        // Dispatch is on the runtime class of value: put(UPDATE_COUNT, 3) reaches putInt, and any
        // type other than these four throws.
        when (value) {
            is String -> {
                mmkv.edit().putString(key.name, value)
            }
            is Boolean -> {
                mmkv.edit().putBoolean(key.name, value)
            }
            is Long -> {
                mmkv.edit().putLong(key.name, value)
            }
            is Int -> {
                mmkv.edit().putInt(key.name, value)
            }
            else -> {
                throw UnsupportedOperationException("unknown value type")
            }

        }
    }

    fun <T> clear(key: Key<T>) {
        mmkv.edit().remove(key.name)
    }

    // The value of the defaultValue must not be null
    @Suppress("IMPLICIT_CAST_TO_ANY")
    @SuppressWarnings("unchecked")
    inline fun <reified T> get(key: Key<T>, defaultValue: T): T {
        // The default's runtime type picks the getter: get(DOWNLOAD_SIZE, 0L) calls getLong and
        // returns 0 when no entry exists.
        val result: Any? = when (defaultValue) {
            is String -> {
                mmkv.getString(key.name, defaultValue)
            }
            is Boolean -> {
                mmkv.getBoolean(key.name, defaultValue)
            }
            is Int -> {
                mmkv.getInt(key.name, defaultValue)
            }
            is Long -> {
                mmkv.getLong(key.name, defaultValue)
            }
            else -> throw UnsupportedOperationException("unsupported type of defaultValue")
        }
        // Unchecked cast to T, the type shared by the key and the default that chose the getter.
        return result as T
    }



    /**
     * Some values differ from their names: JSON_UPDATE_LIST is "result" and JSON_BRANCH is "type".
     */
    const val JSON_BRANCH = "type"
    const val JSON_CHANGES = "changes"
    const val JSON_DESCRIPTION = "description"
    const val JSON_FILENAME = "filename"
    const val JSON_MD5SUM = "md5sum"
    const val JSON_OTHER = "other"
    const val JSON_SIZE = "size"
    const val JSON_TIMESTAMP = "timestamp"
    const val JSON_UPDATE_LIST = "result"
    const val JSON_URL = "url"
    const val JSON_CHANGESEX = "changesEx"
    const val JSON_CHANGES_RUL = "changelogUrl"


    const val UPDATE_INFO_WILDCARD = "*"
    const val UPDATE_INFO_BRANCH_NIGHTLY = "nightly"
    const val UPDATE_INFO_BRANCH_STABLE = "stable"
}
