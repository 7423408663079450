package app.barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

/**
 * Draws one-dimensional barcodes (Code 128) and QR codes as bitmaps with ZXing; black modules on white.
 * Returns null when ZXing cannot encode the content.
 */
object BarcodeWriter {

    /** Code 128 of [content], [width] x [height] px, with [margin] quiet-zone modules on each side. */
    fun createBarcode(content: String, width: Int, height: Int, margin: Int): Bitmap? =
        encode(content, BarcodeFormat.CODE_128, width, height, margin)

    /** Square QR code of [content], [size] x [size] px, UTF-8, one-module margin. */
    fun createQrCode(content: String, size: Int): Bitmap? =
        encode(content, BarcodeFormat.QR_CODE, size, size, 1)

    private fun encode(content: String, format: BarcodeFormat, width: Int, height: Int, margin: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to margin)
        val matrix: BitMatrix = try {
            MultiFormatWriter().encode(content, format, width, height, hints)
        } catch (e: Exception) {
            return null
        }
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            val row = y * w
            for (x in 0 until w) pixels[row + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
