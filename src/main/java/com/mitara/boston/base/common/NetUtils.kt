/*
 * Stateless helpers for file decoding, network interface lookups and reachability checks.
 * Interface lookups walk the system enumeration in order, return the first match and turn any
 * exception into an empty string. A file is read whole into memory, with a leading UTF-8
 * byte-order mark stripped. isConnected retries with a pause between attempts, and intToIp formats
 * a packed integer as dotted IPv4 text.
 */
package com.mitara.boston.base.common

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.charset.Charset
import java.util.Collections
import java.util.Locale

object NetUtils {
    /**
     * Returns null instead of throwing if the charset lookup or encoding fails.
     */
    fun getUTF8Bytes(str: String): ByteArray? =  try {
        val charset = Charset.forName("UTF-8")
        str.toByteArray(charset)
    } catch (ex: Exception) {
        null
    }

    fun loadFileAsString(filename: String): String {
        val size = 1024
        // Reads in 1024-byte chunks; the finally block closes the stream on every exit, ignoring
        // close errors.
        val fis = BufferedInputStream(FileInputStream(filename), size)
        try {
            val bos = ByteArrayOutputStream(size)
            val bytes = ByteArray(size)
            var bytesRead: Int
            var hasBOM = false
            var totalRead = 0
            while (true) {
                bytesRead = fis.read(bytes)
                if (bytesRead == -1) {
                    break
                }
                // UTF-8的BOM为EF BB BF
                if (totalRead == 0 && bytes[0] == 0xef.toByte() && bytes[1] == 0xbb.toByte() && bytes[2] == 0xbf.toByte()) {
                    bos.write(bytes, 3, bytesRead - 3) // skip first 3 bytes
                    hasBOM = true
                } else {
                    bos.write(bytes, 0, bytesRead)
                }
                totalRead += bytesRead
            }
            // Without a mark, the platform default charset decodes the bytes.
            if (hasBOM) {
                val charset = Charset.forName("UTF-8")
                return String(bos.toByteArray(), charset)
            } else {
                return String(bos.toByteArray())
            }
        } finally {
            try {
                fis.close()
            } catch (ex: Exception) {
            }
        }
    }

    fun getMACAddress(interfaceName: String?): String {
        try {
            // With a null interfaceName the first enumerated interface decides the result;
            // otherwise the first case-insensitive name match does. If that interface has no
            // hardware address, "" is returned without trying others.
            for (nif in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (interfaceName != null) {
                    if (!nif.name.equals(interfaceName, ignoreCase = true)) {
                        continue // do not match
                    }
                }
                val mac = nif.hardwareAddress ?: return ""
                val res1 = StringBuilder()
                for (b in mac) {
                    // Each byte gives two uppercase hex digits and a colon, so six bytes give 17
                    // characters once the trailing colon is removed.
                    res1.append(String.format("%02X:", b))
                }
                if (res1.isNotEmpty()) {
                    res1.deleteCharAt(res1.length - 1)
                }
                return res1.toString()
            }
        } catch (ex: Exception) {
        }
        return ""
    }

    fun getIPAddress(useIPv4: Boolean): String {
        try {
            for (nif in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (addr in Collections.list(nif.inetAddresses)) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        // Text without a colon counts as IPv4; loopback addresses are skipped.
                        val isIPv4 = sAddr.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr
                            }
                        } else {
                            if (!isIPv4) {
                                // For example fe80::1%wlan0 becomes FE80::1.
                                val delim = sAddr.indexOf('%')
                                // drop ip6 zone suffix
                                return if (delim < 0) sAddr.uppercase(Locale.getDefault()) else sAddr.substring(0, delim).uppercase(
                                    Locale.getDefault()
                                )
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
        } // for now eat exceptions
        return "";
    }

    @Throws(IOException::class, InterruptedException::class)
    fun isConnected(ip: String, tryTimes: Int = 1): Boolean {
        var value = false
        var times = tryTimes
        // Makes tryTimes + 1 attempts: the default of 1 gives up to two 2000 ms probes, with a
        // 1000 ms sleep after each failure. Resolution and sleep exceptions reach the caller.
        while (times >= 0) {
            value = InetAddress.getByName(ip).isReachable(2000)
            if (value) {
                return value
            }
            Thread.sleep(1000)// 多次尝试
            times--
        }
        return value
    }

    fun intToIp(ip: Int): String {
        // The lowest byte is the first octet, e.g. 0x0100A8C0 gives 192.168.0.1.
        return String.format(Locale.getDefault(), "%d.%d.%d.%d",
                (ip and 0xff),
                (ip shr 8 and 0xff),
                (ip shr 16 and 0xff),
                (ip shr 24 and 0xff))
    }
}
