/*
 * Reassembles framed packets from BLE notification chunks, one byte at a time, and passes each
 * complete payload to the callback. An 'H' followed by 'D' opens a packet. The next four bytes
 * fill byteBuffer, and getBuffer turns them into a payload size and resizes the buffer. Later
 * bytes are appended until a 'T' that ends the payload is followed by 'L'. All parse state lives
 * in fields, so one frame may span several doParse calls, and chunks must be fed in stream order.
 */
package com.mitara.boston.base.bluetooth

import android.bluetooth.BluetoothDevice
import java.nio.BufferOverflowException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import kotlin.text.Charsets
import timber.log.Timber

class BleDataParser(private val callback: BleDataReceivedCallback) {
    /**
     * Payload size taken from the length field; it stays -1 until four length bytes have been
     * stored.
     */
    var capacity = -1
    private var byteBuffer = ByteBuffer.allocate(MAX_SIZE)
    /**
     * Set by 'H' while outside a packet. A following 'D' completes the header, and any other
     * non-tail byte cancels it.
     */
    var headerBegin = false
    /**
     * True from the header until the closing 'L' or a reset; bytes are stored only while it is
     * set.
     */
    var hasHeader = false
    /**
     * True when the last stored byte was 'T', so that an 'L' can close the packet.
     */
    var tailBegin = false

    fun doParse(bytes: ByteArray, device: BluetoothDevice) {
        Timber.d("data bytes ${String(bytes, Charsets.UTF_8)}")
        loop@ for (bt in bytes) {
            when (bt) {
                'H'.code.toByte() -> {
                    if (!hasHeader) {
                        headerBegin = true
                    } else {
                        try {
                            fillData(getBuffer(), bt)
                        } catch (e: BufferOverflowException) {
                            reset()
                        }
                    }
                }
                'T'.code.toByte() -> {
                    if (hasHeader) {
                        if (!tailBegin) {
                            tailBegin = true
                        }
                        try {
                            fillData(getBuffer(), bt)
                        } catch (e: BufferOverflowException) {
                            reset()
                        }
                    }
                }
                'L'.code.toByte() -> {
                    if (hasHeader) {
                        // A 'T' or 'L' inside the payload is kept as data, because the packet
                        // closes only when exactly capacity + 1 bytes are stored. For example,
                        // capacity 5 means five payload bytes plus 'T', so position is 6.
                        if (byteBuffer.position() == capacity + 1 && tailBegin) {
                            //收到完整包开始分发
                            val payloadData = ByteArray(capacity)
                            // Copies the first capacity bytes, leaving out the stored 'T'.
                            byteBuffer.position(0)
                            byteBuffer.get(payloadData, 0, capacity)
                            callback.onBleDataReceived(payloadData, device)
                            reset()
                            continue@loop
                        } else {
                            tailBegin = false
                            try {
                                fillData(getBuffer(), bt)
                            } catch (e: BufferOverflowException) {
                                reset()
                            }
                        }
                    }
                }
                'D'.code.toByte() -> {
                    if (!hasHeader) {
                        if (headerBegin) {
                            hasHeader = true
                        }
                    } else {
                        try {
                            fillData(getBuffer(), bt)
                        } catch (e: BufferOverflowException) {
                            reset()
                        }
                    }
                }
                else -> {
                    if (hasHeader) {
                            if (tailBegin) {
                                tailBegin = false
                            }
                            try {
                                fillData(getBuffer(), bt)
                            } catch (e: BufferOverflowException) {
                            }
                    }else {
                        if (headerBegin) {
                            headerBegin = false
                        }
                    }
                }
            }
        }
    }

    // Once the 4-byte length field is read, the buffer grows with the received data until it holds the payload plus the first tail byte
    private fun getBuffer(): ByteBuffer {
        // The length is decoded when the fifth byte after the header arrives, because getBuffer
        // runs before that byte is stored. ByteBuffer reads big-endian, which matches putInt in
        // BlePacketData.
        if (capacity == -1 && byteBuffer.position() == MAX_SIZE) {
            byteBuffer.position(0)
            try {
                capacity = BlePacketData.getPayloadSize(byteBuffer.int)
            } catch (ignore: BufferUnderflowException) {
            }
            // A total length of 8 or less gives capacity 0. The full four-byte buffer is then
            // kept, so the next put overflows.
            if (capacity > 0) {
                byteBuffer = ByteBuffer.allocate(minOf(capacity + 1, MAX_SIZE))
            }
        } else if (capacity > 0 && !byteBuffer.hasRemaining() && byteBuffer.capacity() < capacity + 1) {
            // The buffer doubles, capped at capacity + 1. For example, a total length of 13 gives
            // capacity 5, a 4-byte buffer (the smaller of 6 and 4), and then one growth to 6
            // bytes.
            val grown = ByteBuffer.allocate(minOf(capacity + 1L, byteBuffer.capacity() * 2L).toInt())
            byteBuffer.flip()
            grown.put(byteBuffer)
            byteBuffer = grown
        }
        return byteBuffer
    }

    private fun fillData(buffer: ByteBuffer, bt: Byte) {
        buffer.put(bt)
    }

    private fun reset() {
        hasHeader = false
        headerBegin = false
        tailBegin = false
        capacity = -1
        byteBuffer = ByteBuffer.allocate(MAX_SIZE)
    }

    interface BleDataReceivedCallback {
        fun onBleDataReceived(value: ByteArray, device: BluetoothDevice)
    }

    companion object {
        private const val MAX_SIZE = 4
    }
}
