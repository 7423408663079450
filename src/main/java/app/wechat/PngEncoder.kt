/*
 * Compresses a bitmap into PNG bytes held in memory, and can recycle the bitmap once it has been
 * compressed.
 */
package app.wechat

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object PngEncoder {
    fun encodePng(bmp: Bitmap, recycle: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        // Recycling comes after compress has read the pixels, so with recycle true the caller must
        // not use the bitmap again.
        if (recycle) {
            bmp.recycle()
        }
        val byteArray = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return byteArray
    }
}
