/*
 * Defines the BLE wire frame: 'H','D', a four-byte big-endian total length, the payload, then
 * 'T','L'. An instance serializes a payload into this frame. The companion helpers read the length
 * back from a frame and convert it into the payload size that BleDataParser uses while
 * reassembling.
 */
package com.mitara.boston.base.bluetooth

import java.nio.ByteBuffer

/*
* 数据格式：(Length 表示整个数据包的长度而非数据长度)
*  0    2               6                 Length-2   Length
*  +----+---------------+.................+----------+
*  | HD |    Length     |     payload     |    TL    |
*  +----+---------------+.................+----------+
*
* */
class BlePacketData(private val mPayload: ByteArray) {

    /**
     * Returns a copy, so callers cannot change the stored payload.
     */
    val payLoad: ByteArray
        get() = mPayload.clone()

    val payLoadLen: Int
        get() = mPayload.size

    /**
     * Total frame size is 2 + 4 + payload + 2, for example 13 for a 5-byte payload. This is the
     * value written into the length field.
     */
    private val byteLength: Int
        get() = PACKET_HEADER.size + java.lang.Integer.BYTES + mPayload.size + PACKET_TAILER.size

    /**
     * The buffer needs at least byteLength bytes remaining, or put throws BufferOverflowException.
     */
    fun writeToByteBuffer(buffer: ByteBuffer) {
        buffer.put(PACKET_HEADER)
        buffer.putInt(byteLength)
        buffer.put(mPayload)
        buffer.put(PACKET_TAILER)
    }

    fun toByteArray(): ByteArray {
        val buffer = ByteBuffer.allocate(byteLength)
        writeToByteBuffer(buffer)
        return buffer.array()
    }

    companion object {
        //data protocol defined
        val PACKET_HEADER = byteArrayOf('H'.code.toByte(), 'D'.code.toByte())
        val PACKET_TAILER = byteArrayOf('T'.code.toByte(), 'L'.code.toByte())

        /**
         * Combines bytes 2 to 5 into a big-endian int. Arrays of 8 bytes or fewer return 0.
         */
        fun getOriginalSize(byteArray: ByteArray): Int {
            var orgLength = 0
            if (byteArray.size > PACKET_HEADER.size + Integer.BYTES + PACKET_TAILER.size) {
                for (i in PACKET_HEADER.size until (PACKET_HEADER.size + Integer.BYTES)) {
                    orgLength = (orgLength shl 8) or (byteArray[i].toInt() and 0xFF)
                }
            }
            return orgLength
        }

        /**
         * Subtracts the 8 framing bytes from a total length. Totals of 8 or less, including
         * negative values, give 0.
         */
        fun getPayloadSize(length: Int): Int {
            return if (length > PACKET_HEADER.size + Integer.BYTES + PACKET_TAILER.size) {
                length - (PACKET_HEADER.size + Integer.BYTES + PACKET_TAILER.size)
            } else {
                0
            }
        }
    }
}
