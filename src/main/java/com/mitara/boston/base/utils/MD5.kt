/*
 * Hashes a file with MD5 in fixed-size chunks, so large files are never loaded whole, and compares
 * the result to an expected checksum.
 */
package com.mitara.boston.base.utils

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import timber.log.Timber

object MD5 {
    /**
     * Lower-case hex MD5 of the file's bytes, or null when it can't be read.
     */
    @JvmStatic
    fun getFileMd5(file: File): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read > 0) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        // %02x keeps each byte's leading zero, so 0x0a gives 0a and the string is always 32
        // characters.
        digest.digest().joinToString("") { "%02x".format(it) }
    } catch (e: IOException) {
        Timber.e(e, "md5 of $file failed")
        // checkMD5 then compares against null and returns false.
        null
    }

    /**
     * Case is ignored, so an upper-case md5 from the phone matches too.
     */
    @JvmStatic
    fun checkMD5(md5: String, file: File): Boolean = md5.equals(getFileMd5(file), true)
}
