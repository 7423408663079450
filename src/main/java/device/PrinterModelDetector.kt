package device

/**
 * 打印机型号识别器
 *
 * 根据设备名称识别具体的打印机型号
 * 支持多个型号系列：
 * - B系列：B1, B3, B3S, B3S_P, B4, B11, B21, B21_Pro, B31
 * - JC 型号：JCB3S, JC-M90
 * - B50系列：B50, B50W
 * - D系列：D11, D41, D61
 */
object PrinterModelDetector {

    /**
     * 检测当前打印机的型号
     * 根据蓝牙设备名称匹配已知的打印机型号
     *
     * @return 打印机型号字符串（如 "B11"、"B3S_P"、"B3S"、"B21_Pro"），无法识别返回空字符串
     */
    fun detectPrinterModel(): String {
        // Matching is by substring and the first hit wins, so names that hold another, like JCB3S,
        // B3S_P and B50W, must stay above it.
        val deviceName = DeviceNameProvider.getBluetoothName()

        // 按优先级匹配设备型号
        return when {
            // B系列
            deviceName.contains("JCB3S") -> "JCB3S"
            deviceName.contains("B3S_P") -> "B3S_P"
            deviceName.contains("B3S") -> "B3S"
            deviceName.contains("B31") -> "B31" // B31 型号
            deviceName.contains("B3") -> "B3" // B3 型号
            deviceName.contains("B11") -> "B11" // B11 型号

            // JC 型号
            // Here JC-M90 is reported as B11; the other two methods return JC-M90 itself.
            deviceName.contains("JC-M90") -> "B11" // JC-M90 按 B11 处理

            // B50系列
            deviceName.contains("B50W") -> "B50W" // B50W 型号
            deviceName.contains("B50") -> "B50" // B50 型号

            // D系列
            deviceName.contains("D11") -> "D11" // D11 型号
            deviceName.contains("D41") -> "D41" // D41 型号
            deviceName.contains("D61") -> "D61" // D61 型号

            // B21 / B1 / B4
            deviceName.contains("B21_Pro") -> "B21_Pro"
            deviceName.contains("B21") -> "B21"
            // Must stay below B11, because every B11 name also contains B1.
            deviceName.contains("B1") -> "B1" // B1 型号
            deviceName.contains("B4") -> "B4" // B4 型号

            // 未知型号
            else -> ""
        }
    }

    /**
     * 解析指定名称的打印机型号
     *
     * @param name 设备名称字符串
     * @return 打印机型号字符串，无法识别返回空字符串
     */
    fun parsePrinterModel(name: String): String {
        // Unlike detectPrinterModel, B1 sits right after B11 here.
        return when {
            // B系列
            name.contains("JCB3S") -> "JCB3S"
            name.contains("B3S_P") -> "B3S_P"
            // Reached only when B3S_P did not match, since every B3S_P name also contains B3S.
            name.contains("B3S") -> "B3S"
            name.contains("B31") -> "B31" // B31 优先匹配
            name.contains("B3") -> "B3"
            name.contains("B11") -> "B11"
            // Must stay below B11, because every B11 name also contains B1.
            name.contains("B1") -> "B1"

            // JC 型号
            name.contains("JC-M90") -> "JC-M90"

            // B50系列
            name.contains("B50W") -> "B50W"
            // Reached only without B50W, since every B50W name also contains B50.
            name.contains("B50") -> "B50"

            // D系列
            name.contains("D11") -> "D11"
            name.contains("D41") -> "D41"
            name.contains("D61") -> "D61"

            // B21系列
            name.contains("B21_Pro") -> "B21_Pro"
            name.contains("B21") -> "B21"
            name.contains("B4") -> "B4"

            // 未知型号
            else -> ""
        }
    }

    /**
     * 检测当前打印机型号（另一种匹配顺序）
     *
     * @return 打印机型号字符串
     */
    fun detectPrinterModelFallback(): String {
        // Same order as parsePrinterModel, but the name comes from the Bluetooth device name.
        val deviceName = DeviceNameProvider.getBluetoothName()

        // 与 parsePrinterModel 类似，但 B1 在 B21 之后匹配
        return when {
            deviceName.contains("JCB3S") -> "JCB3S"
            deviceName.contains("B3S_P") -> "B3S_P"
            deviceName.contains("B3S") -> "B3S"
            deviceName.contains("B31") -> "B31"
            deviceName.contains("B3") -> "B3"
            deviceName.contains("B11") -> "B11"

            // JC 型号
            // JC-M90 is returned as-is here, not mapped to B11.
            deviceName.contains("JC-M90") -> "JC-M90"

            // B50系列
            deviceName.contains("B50W") -> "B50W"
            deviceName.contains("B50") -> "B50"

            // D系列
            deviceName.contains("D11") -> "D11"
            deviceName.contains("D41") -> "D41"
            deviceName.contains("D61") -> "D61"

            // B21系列
            deviceName.contains("B21_Pro") -> "B21_Pro"
            deviceName.contains("B21") -> "B21"
            deviceName.contains("B1") -> "B1"
            deviceName.contains("B4") -> "B4"

            else -> ""
        }
    }
}
