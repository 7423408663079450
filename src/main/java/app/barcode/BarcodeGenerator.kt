package app.barcode

import android.graphics.Bitmap

/**
 * 条码/二维码生成工具
 *
 * 提供条码编码和二维码生成功能
 */
object BarcodeGenerator {
    /** Callers also reach the object as `BarcodeGenerator.instance`. */
    @JvmStatic val instance: BarcodeGenerator get() = this

    /**
     * 编码条码
     *
     * @param content 条码内容字符串
     * @param width 目标宽度（像素），必须非0
     * @param height 目标高度（像素），必须非0
     * @return 生成的条码 Bitmap，失败返回 null
     */
    fun encodeBarcode(content: String?, width: Int, height: Int): Bitmap? {
        // 空值或零尺寸检查
        if (content == null || content.isEmpty() || width == 0 || height == 0) {
            // Only an exact zero width or height is rejected; any other value passes through.
            return null
        }
        // 调用底层 BarcodeWriter 编码
        return BarcodeWriter.createBarcode(content, width, height, 0)
    }

    /**
     * 尝试编码条码
     *
     * @param content 条码内容
     * @param width 宽度
     * @param height 高度
     * @return 条码 Bitmap
     */
    fun tryEncodeBarcode(content: String?, width: Int, height: Int): Bitmap? {
        // Repeats the encodeBarcode guard, so the result matches calling encodeBarcode directly.
        if (content == null || content.isEmpty() || width == 0 || height == 0) {
            return null
        }
        return encodeBarcode(content, width, height)
    }

    /**
     * 生成二维码
     *
     * @param content 二维码内容字符串
     * @param size 二维码尺寸（像素）
     * @return 生成的二维码 Bitmap，内容为空返回 null
     */
    fun encodeQrCode(content: String?, size: Int): Bitmap? {
        // 空值或空内容检查
        if (content == null || content.isEmpty()) {
            // Only content is checked; size is passed on without validation.
            return null
        }
        // 调用底层 BarcodeWriter 生成二维码
        return BarcodeWriter.createQrCode(content, size)
    }

    /**
     * 尝试生成二维码
     *
     * @param content 二维码内容
     * @param size 二维码边长
     * @return 二维码 Bitmap
     */
    fun tryEncodeQrCode(content: String?, size: Int): Bitmap? {
        if (content == null || content.isEmpty()) {
            return null
        }
        // Same guard as encodeQrCode, so this returns whatever encodeQrCode returns.
        return encodeQrCode(content, size)
    }
}
