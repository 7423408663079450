/*
 * Builds JSON print payloads for a label printer. Settings are chosen by matching prefixes of the
 * name from DeviceNameProvider. The model code picks the image rotation, and the name plus
 * orientation pick the horizontal and vertical offsets. buildPrinterInfoJson serializes a
 * PrinterInfo holding these settings, and buildImageJson serializes a PrintJson with a single
 * base64 PNG image element. Sizes are divided by 8.0 before they are sent.
 */
package com.melbebex.android.jxc.common.printer

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Base64
import com.melbebex.android.jxc.bean.print.ElementsItem
import com.melbebex.android.jxc.bean.print.PrintJson
import com.melbebex.android.jxc.bean.print.new_.PrinterImageProcessingInfo
import com.melbebex.android.jxc.bean.print.new_.PrinterInfo
import com.google.gson.Gson
import device.DeviceNameProvider
import java.io.ByteArrayOutputStream

/**
 * 打印数据构建器
 */
object PrintDataBuilder {
    
    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps its output
     * with line breaks.
     */
    fun toBase64Png(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }
    
    /**
     * Order matters: "B3S" is tested before "B3" because "B3S…" also starts with "B3". For
     * example, "B31" gives 1, "D41" gives 6 and "B21-L2B" gives 8. An empty or unmatched name
     * falls back to 0, the same code as B3S.
     */
    fun getPrinterModel(): Int {
        val printerName = DeviceNameProvider.getDeviceName()
        if (!TextUtils.isEmpty(printerName)) {
            if (printerName.startsWith("B3S")) {
                return 0
            } else if (printerName.startsWith("B3")) {
                return 1
            } else if (printerName.startsWith("B11")) {
                return 2
            } else if (printerName.startsWith("JCB3S")) {
                return 3
            } else if (printerName.startsWith("JC-M90")) {
                return 4
            } else if (printerName.startsWith("B50")) {
                return 5
            } else if (printerName.startsWith("D11") || printerName.startsWith("D41")) {
                return 6
            } else if (printerName.startsWith("D61")) {
                return 7
            } else if (printerName.startsWith("B21")) {
                return 8
            }
        }
        return 0
    }
    
    /**
     * Specific B21 variants are tested before plain "B21". For example, "B21-C2B" gives 0.5 when
     * orientation is 1 and 1.5 otherwise, while "B21-X" gives -1.0. Unmatched names give 0.0.
     */
    fun getHorizontalOffset(orientation: Int): Double {
        val printerName = DeviceNameProvider.getDeviceName()
        var horizontalOffset = 0.0
        if (!TextUtils.isEmpty(printerName)) {
            if (printerName.startsWith("B3S")) {
                if (orientation == 1) {
                    horizontalOffset = 0.0
                } else {
                    horizontalOffset = -0.5
                }
            } else if (printerName.startsWith("B3")) {
                horizontalOffset = -0.5
            } else if (printerName.startsWith("B11")) {
                horizontalOffset = 0.0
            } else if (printerName.startsWith("JCB3S")) {
                if (orientation == 1) {
                    horizontalOffset = 0.0
                } else {
                    horizontalOffset = -0.5
                }
            } else if (printerName.startsWith("JC-M90")) {
                horizontalOffset = 0.0
            } else if (printerName.startsWith("B50")) {
                horizontalOffset = 0.0
            } else if (printerName.startsWith("D11")) {
                horizontalOffset = 0.0
            } else if (printerName.startsWith("D41")) {
                horizontalOffset = 0.0
            } else if (printerName.startsWith("D61")) {
                horizontalOffset = 0.0
            } else if (printerName.startsWith("B21-C2B")) {
                if (orientation == 1) {
                    horizontalOffset = 0.5
                } else {
                    horizontalOffset = 1.5
                }
            } else if (printerName.startsWith("B21-L2B")) {
                if (orientation == 1) {
                    horizontalOffset = -0.5
                } else {
                    horizontalOffset = -1.0
                }
            } else if (printerName.startsWith("B21")) {
                horizontalOffset = -1.0
            }
        }
        return horizontalOffset
    }
    
    /**
     * Both orientation branches for B3S and JCB3S give -1.0, so the result depends only on the
     * name. For example, "B21-L2B" gives 1.3 and an unmatched name gives 0.0.
     */
    fun getVerticalOffset(orientation: Int): Double {
        val printerName = DeviceNameProvider.getDeviceName()
        var verticalOffset = 0.0
        if (!TextUtils.isEmpty(printerName)) {
            if (printerName.startsWith("B3S")) {
                verticalOffset = if (orientation == 2) {
                    -1.0
                } else {
                    -1.0
                }
            } else if (printerName.startsWith("B3")) {
                verticalOffset = 0.0
            } else if (printerName.startsWith("B11")) {
                verticalOffset = 0.0
            } else if (printerName.startsWith("JCB3S")) {
                verticalOffset = if (orientation == 2) {
                    -1.0
                } else {
                    -1.0
                }
            } else if (printerName.startsWith("JC-M90")) {
                verticalOffset = 0.5
            } else if (printerName.startsWith("B50")) {
                verticalOffset = 0.0
            } else if (printerName.startsWith("D11")) {
                verticalOffset = 0.0
            } else if (printerName.startsWith("D41")) {
                verticalOffset = 0.0
            } else if (printerName.startsWith("D61")) {
                verticalOffset = 0.0
            } else if (printerName.startsWith("B21-C2B")) {
                verticalOffset = 1.0
            } else if (printerName.startsWith("B21-L2B")) {
                verticalOffset = 1.3
            } else if (printerName.startsWith("B21")) {
                verticalOffset = 0.8
            }
        }
        return verticalOffset
    }
    
    /**
     * The default rotation is computed at call time and is 90 only for model codes 6 and 7, which
     * come from the D11, D41 and D61 prefixes. orientation feeds only the offsets, not the
     * rotation. Dividing Int by 8.0 keeps fractions, so a width of 401 becomes 50.125.
     */
    fun buildPrinterInfoJson(
        width: Int,
        height: Int,
        quantity: Int,
        orientation: Int,
        imageRotation: Int = if (getPrinterModel() == 6 || getPrinterModel() == 7) 90 else 0,
        imageMargin: MutableList<Int> = mutableListOf(0, 0, 0, 0)
    ): String {
        val printerInfo = PrinterInfo()
        val printerImageProcessingInfo = PrinterImageProcessingInfo()
        printerImageProcessingInfo.width = width / 8.0
        printerImageProcessingInfo.height = height / 8.0
        printerImageProcessingInfo.printQuantity = quantity
        printerImageProcessingInfo.orientation = imageRotation
        printerImageProcessingInfo.horizontalOffset = getHorizontalOffset(orientation)
        printerImageProcessingInfo.verticalOffset = getVerticalOffset(orientation)
        printerImageProcessingInfo.margin = imageMargin
        printerInfo.printerImageProcessingInfo = printerImageProcessingInfo

        // Gson.toJson already returns a String, so the toString call adds nothing.
        return Gson().toJson(printerInfo).toString()
    }
    
    /**
     * Page size and element size both come from the bitmap, so a 400×240 bitmap gives 50.0×30.0.
     * getPrinterModel runs twice, and each call reads the device name again.
     */
    fun buildImageJson(bitmap: Bitmap, quantity: Int): String {
        val width = bitmap.width / 8.0
        val height = bitmap.height / 8.0
        val imageRotation = if (getPrinterModel() == 6 || getPrinterModel() == 7) 90 else 0
        val imageMargin = mutableListOf(0, 0, 0, 0)
        // The arguments are positional, so their order must follow the PrintJson and ElementsItem
        // constructors exactly.
        val printerJson = PrintJson(
            imageRotation,
            null,
            quantity,
            imageMargin,
            1,
            null,
            null,
            1,
            null,
            null,
            mutableListOf(
                ElementsItem(
                    0,
                    toBase64Png(bitmap),
                    "image",
                    null,
                    null,
                    null,
                    0,
                    bitmap.width / 8.0,
                    mutableListOf(90),
                    0,
                    1,
                    null,
                    1,
                    bitmap.height / 8.0
                )
            ),
            null,
            width,
            null,
            null,
            null,
            null,
            height
        )

        return Gson().toJson(printerJson)
    }
}
