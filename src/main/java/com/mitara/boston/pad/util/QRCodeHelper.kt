/*
 * Renders text as a square QR code bitmap through ZXing, with no quiet-zone margin and UTF-8
 * character encoding.
 */
package com.mitara.boston.pad.util

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

object QRCodeHelper {
    fun createQrCode(size: Int, content: String): Bitmap {
        val hint = Hashtable<EncodeHintType, Any>()
        hint[EncodeHintType.MARGIN] = 0
        hint[EncodeHintType.CHARACTER_SET] = "UTF-8"
        val encoder = QRCodeWriter()
        val qrCodeBitMatrix = encoder.encode(content, BarcodeFormat.QR_CODE, size, size, hint)
        // The bitmap dimensions come from the encoded matrix, not directly from size.
        val w = qrCodeBitMatrix.width
        val h = qrCodeBitMatrix.height
        // Entries default to 0, which is fully transparent in ARGB_8888, so only dark modules are
        // written.
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                if (qrCodeBitMatrix.get(x, y)) {
                    // Set modules become opaque black at the row-major index y * w + x.
                    pixels[y * w + x] = -0x1000000
                }
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }
}
