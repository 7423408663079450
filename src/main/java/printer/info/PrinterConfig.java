/*
 * Collects a printer's capability report into one object. A caller creates an instance, passes it
 * to parseConfigItem with each received item code and its byte payload, and then reads the public
 * fields or the toString summary. Each recognised code writes one field and logs it, and codes
 * with no branch are ignored. Flag items become bit strings where character i is bit i, most
 * numeric items are big-endian integers, and paired items become max-first two-element arrays.
 * Fields for items never received keep their Java default or their declared initial value.
 */
package printer.info;

import android.text.TextUtils;

import app.config.PrintLog;
import app.logging.HexByteUtils;

import java.util.TreeMap;

/**
 *
 * @ Description  打印机配置
 */
public class PrinterConfig {

    /**
     * 打印机语言
     */
    public String printerLanguage;
    /**
     * 打印模式
     */
    public String printMode;
    /**
     * 超高频rfid
     */
    public String rfidHighFrequency;
    /**
     * 打印头DPI
     */
    public int printHeadDpi;
    /**
     * 支持的rfid
     */
    public String supportedRfid;
    /**
     * 最大电量/最小电量
     */
    public int[] voltageRange;
    /**
     * 最大浓度/最小浓度
     */
    public int[] densityRange;
    /**
     * 最大速度/最小速度
     */
    public int[] speedRange;
    /**
     * 支持的纸张类型
     */
    public String paperTypes;
    /**
     * 打印头宽度
     */
    public int printHeadWidth;
    /**
     * 最大打印高度
     */
    public int maxPrintHeight;
    /**
     * 标签高度与缝隙
     */
    public int labelGapHeight;
    /**
     * 打印头位置
     */
    public int printHeadPosition;
    /**
     * 打印机音量
     */
    public String volume;
    /**
     * 打印主机
     */
    public String host;
    /**
     * 打印协议
     */
    public String protocol;
    /**
     * 最大关机时间/最小关机时间
     */
    public int[] shutdownTimeRange;
    /**
     * 切刀功能
     */
    public String cutterFunction;
    /**
     * 最大切刀深度/最小切刀深度
     */
    public int[] cutDepthRange;
    /**
     * 打印控制
     */
    public String printControl;
    /**
     * 暂停时间
     */
    public String pauseTime;
    /**
     * 测纸功能
     */
    public int paperTestFunction;
    /**
     * 实时时间功能
     */
    public String realtimeClockFunction;
    /**
     * 按键功能
     */
    public TreeMap<Integer, String> keyFunctions;
    /**
     * 打印颜色
     */
    public String printColor;
    /**
     * 速度/质量模式
     */
    public String speedQualityMode;
    /**
     * 走管长度校准
     */
    public String tubeLengthCalibration;
    /**
     * 是否支持部分重传
     */
    public String partialResendSupport = "00000000";
    /**
     * 最大压缩行
     */
    public int maxCompressedLines = 0;
    /**
     * 是否支持套管
     */
    public String sleeveSupport = "00000000";
    /**
     * 16阶灰阶最大缓存和
     */
    public int grayscaleMaxBuffer = 0;
    /**
     * 是否支持图片压缩
     */
    public String imageCompressionSupport = "00000000";
    /**
     * 图片压缩最大压缩字节数
     */
    public Long imageCompressionMaxBytes = 0L;


    @Override
    public String toString() {
        // pauseTime is set only by item 0x15, so a null or empty value turns the whole summary
        // into the failure text even when other items were parsed.
        if (TextUtils.isEmpty(pauseTime))
            return "获取失败";
        // Writes one labelled line per field; unset string fields and keyFunctions print as null
        // and unset ints as 0.
        StringBuffer sb = new StringBuffer();
        sb.append("打印机语言   ").append(printerLanguage).append("\n");
        sb.append("打印模式   ").append(printMode).append("\n");
        sb.append("超高频rfid：").append(rfidHighFrequency).append("\n");
        sb.append("打印头DPI：").append(printHeadDpi).append("\n");
        sb.append("支持的rfid：").append(supportedRfid).append("\n");
        // Each range line is emitted only when its array exists, showing index 0 as the maximum
        // and index 1 as the minimum.
        if (voltageRange != null)
            sb.append("最大电量：").append(voltageRange[0]).append("最小电量：").append(voltageRange[1]).append("\n");
        if (densityRange != null)
            sb.append("最大浓度：").append(densityRange[0]).append("最小浓度：").append(densityRange[1]).append("\n");
        if (speedRange != null)
            sb.append("最大速度：").append(speedRange[0]).append("最小速度：").append(speedRange[1]).append("\n");
        sb.append("纸张类型：").append(paperTypes).append("\n");
        sb.append("打印头宽度：").append(printHeadWidth).append("\n");
        sb.append("最大打印高度：").append(maxPrintHeight).append("\n");
        sb.append("标签高度与缝隙：").append(labelGapHeight).append("\n");
        sb.append("打印头位置：").append(printHeadPosition).append("\n");
        sb.append("打印机音量：").append(volume).append("\n");
        sb.append("打印主机：").append(host).append("\n");
        sb.append("打印协议：").append(protocol).append("\n");
        if (shutdownTimeRange != null)
            sb.append("最大关机时间：").append(shutdownTimeRange[0]).append("最小关机时间：").append(shutdownTimeRange[1]).append("\n");
        sb.append("切刀功能：").append(cutterFunction).append("\n");
        if (cutDepthRange != null)
            sb.append("最大切刀深度：").append(cutDepthRange[0]).append("最小切刀深度：").append(cutDepthRange[1]).append("\n");
        sb.append("打印控制：").append(printControl).append("\n");
        sb.append("暂停时间：").append(pauseTime).append("\n");
        sb.append("测纸功能：").append(paperTestFunction).append("\n");
        sb.append("实时时间功能：").append(realtimeClockFunction).append("\n");
        sb.append("按键功能：").append(keyFunctions).append("\n");
        sb.append("打印颜色：").append(printColor).append("\n");
        sb.append("速度/质量模式：").append(speedQualityMode).append("\n");
        sb.append("走管长度校准：").append(tubeLengthCalibration).append("\n");
        sb.append("是否支持部分重传：").append(partialResendSupport).append("\n");
        sb.append("最大压缩行：").append(maxCompressedLines).append("\n");
        sb.append("16阶最大缓存行：").append(grayscaleMaxBuffer).append("\n");
        sb.append("是否支持套管：").append(sleeveSupport).append("\n");
        sb.append("是否支持图片压缩：").append(imageCompressionSupport).append("\n");
        sb.append("图片压缩最大压缩字节数：").append(imageCompressionMaxBytes).append("\n");
        return sb.toString();
    }

    /**
     * 解析打印机配置
     *
     * @param tempBean   接收解析结果的配置
     * @param command    配置项编号
     * @param dateConfig 配置项数据
     */
    public static void parseConfigItem(PrinterConfig tempBean, int command, byte[] dateConfig) {
        // These tags are shared by every branch's log call.
        String log = "ConfigBean";
        String method = "printConfig";
        // Dispatches on the item code with an if/else chain, so codes 0x19, 0x21 and anything
        // above 0x23 leave tempBean untouched. Each branch indexes dateConfig directly: a payload
        // shorter than the bytes that branch reads throws ArrayIndexOutOfBoundsException, and a
        // null payload throws NullPointerException.
        if (command == 0x01) {
            // Single-byte flag items are stored reversed so that position i holds bit i. For byte
            // 0x05, byteToBits gives 00000101 and the reverse gives 10100000, so charAt(0) and
            // charAt(2) are '1'.
            tempBean.printerLanguage = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "打印机语言   " + tempBean.printerLanguage);
        } else if (command == 0x02) {
            tempBean.printMode = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "打印模式   " + tempBean.printMode);
        } else if (command == 0x03) {
            tempBean.rfidHighFrequency = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "超高频rfid：" + tempBean.rfidHighFrequency);
        } else if (command == 0x04) {
            // Two-byte values are big-endian, high byte first. Bytes 0x01 and 0x2C give 1 * 256 +
            // 44 = 300.
            tempBean.printHeadDpi = (HexByteUtils.toUnsignedInt(dateConfig[0]) * 256) + HexByteUtils.toUnsignedInt(dateConfig[1]);
            PrintLog.info(log, method, "打印头DPI：" + tempBean.printHeadDpi);
        } else if (command == 0x05) {
            tempBean.supportedRfid = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "支持的rfid：" + tempBean.supportedRfid);
        } else if (command == 0x06) {
            // Stores the pair in payload order, first byte as the maximum and second as the
            // minimum, which is the order toString prints.
            tempBean.voltageRange = new int[]{HexByteUtils.toUnsignedInt(dateConfig[0]), HexByteUtils.toUnsignedInt(dateConfig[1])};
            PrintLog.info(log, method, "最大电量：" + tempBean.voltageRange[0] + "最小电量：" + tempBean.voltageRange[1]);
        } else if (command == 0x07) {
            tempBean.densityRange = new int[]{HexByteUtils.toUnsignedInt(dateConfig[0]), HexByteUtils.toUnsignedInt(dateConfig[1])};
            PrintLog.info(log, method, "最大浓度：" + tempBean.densityRange[0] + "最小浓度：" + tempBean.densityRange[1]);
        } else if (command == 0x08) {
            tempBean.speedRange = new int[]{HexByteUtils.toUnsignedInt(dateConfig[0]), HexByteUtils.toUnsignedInt(dateConfig[1])};
            PrintLog.info(log, method, "最大速度：" + tempBean.speedRange[0] + "最小速度：" + tempBean.speedRange[1]);
        } else if (command == 0x09) {
            // The four bytes are joined first-byte-first and then reversed as one 32-character
            // string. Index 0 is therefore bit 0 of dateConfig[3] and index 31 is bit 7 of
            // dateConfig[0], so position i is bit i of the big-endian 32-bit value.
            tempBean.paperTypes = new StringBuffer(byteToBits(dateConfig[0])
                    + byteToBits(dateConfig[1])
                    + byteToBits(dateConfig[2])
                    + byteToBits(dateConfig[3])).reverse().toString();
            PrintLog.info(log, method, "支持的纸张类型：" + tempBean.paperTypes);
        } else if (command == 0x0A) {
            tempBean.printHeadWidth = (HexByteUtils.toUnsignedInt(dateConfig[0]) * 256) + HexByteUtils.toUnsignedInt(dateConfig[1]);
            PrintLog.info(log, method, "打印头宽度：" + tempBean.printHeadWidth);
        } else if (command == 0x0B) {
            tempBean.maxPrintHeight = (HexByteUtils.toUnsignedInt(dateConfig[0]) * 256) + HexByteUtils.toUnsignedInt(dateConfig[1]);
            PrintLog.info(log, method, "最大打印高度：" + tempBean.maxPrintHeight);
        } else if (command == 0x0C) {
            tempBean.labelGapHeight = HexByteUtils.toUnsignedInt(dateConfig[0]);
            PrintLog.info(log, method, "标签高度与缝隙：" + tempBean.labelGapHeight);
        } else if (command == 0x0D) {
            tempBean.printHeadPosition = HexByteUtils.toUnsignedInt(dateConfig[0]);
            PrintLog.info(log, method, "打印头位置：" + tempBean.printHeadPosition);
        } else if (command == 0x0E) {
            tempBean.volume = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "打印机音量：" + tempBean.volume);
        } else if (command == 0x0F) {
            tempBean.host = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "打印主机：" + tempBean.host);
        } else if (command == 0x10) {
            tempBean.protocol = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "打印协议：" + tempBean.protocol);
        } else if (command == 0x11) {
            tempBean.shutdownTimeRange = new int[]{HexByteUtils.toUnsignedInt(dateConfig[0]), HexByteUtils.toUnsignedInt(dateConfig[1])};
            PrintLog.info(log, method, "最大关机时间：" + tempBean.shutdownTimeRange[0] + "最小关机时间：" + tempBean.shutdownTimeRange[1]);
        } else if (command == 0x12) {
            tempBean.cutterFunction = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "切刀功能：" + tempBean.cutterFunction);
        } else if (command == 0x13) {
            // These bytes are widened without HexByteUtils.toUnsignedInt, so Java sign extension
            // applies and a byte 0xFF is stored as -1.
            tempBean.cutDepthRange = new int[]{(dateConfig[0]), (dateConfig[1])};
            PrintLog.info(log, method, "最大切刀深度：" + tempBean.cutDepthRange[0] + "最小切刀深度：" + tempBean.cutDepthRange[1]);
        } else if (command == 0x14) {
            tempBean.printControl = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "打印控制：" + tempBean.printControl);
        } else if (command == 0x15) {
            tempBean.pauseTime = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "暂停时间：" + tempBean.pauseTime);
        } else if (command == 0x16) {
            tempBean.paperTestFunction = HexByteUtils.toUnsignedInt(dateConfig[0]);
            PrintLog.info(log, method, "测纸功能：" + tempBean.paperTestFunction);
        } else if (command == 0x17) {
            tempBean.realtimeClockFunction = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "实时时间功能：" + tempBean.realtimeClockFunction);
        } else if (command == 0x18) {
            // A fresh map replaces any earlier one, so a repeated 0x18 item discards keys parsed
            // before.
            tempBean.keyFunctions = new TreeMap<>();
            String strKeyFunctions = "";
            // 每个按键占5个字节：按键编号 + 4字节功能位
            for (int i = 0; i < dateConfig.length / 5; i++) {
                // The key number is appended as a signed byte, so values from 0x80 upward appear
                // negative in the log text.
                strKeyFunctions += dateConfig[i * 5 + 0] + ",";
                // Bytes are joined from offset 4 down to offset 1 before the reversal, so index 0
                // is bit 0 of the byte at offset 1. The four function bytes are thus read
                // least-significant first, the opposite byte order to item 0x09.
                String keyBits = new StringBuffer(byteToBits(dateConfig[i * 5 + 4])
                        + byteToBits(dateConfig[i * 5 + 3])
                        + byteToBits(dateConfig[i * 5 + 2])
                        + byteToBits(dateConfig[i * 5 + 1])).reverse().toString();
                strKeyFunctions += keyBits + "&";
                // Keys are the signed key byte, so the TreeMap orders them numerically with any
                // 0x80-and-up numbers first as negatives. A repeated key number overwrites the
                // earlier bits in the map, though both entries stay in the log text.
                tempBean.keyFunctions.put((int) dateConfig[i * 5], keyBits);
            }
            PrintLog.info(log, method, "按键功能：" + strKeyFunctions);
        } else if (command == 0x1A) {
            tempBean.printColor = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "打印颜色：" + tempBean.printColor);
        } else if (command == 0x1B) {
            tempBean.speedQualityMode = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "速度/质量模式：" + tempBean.speedQualityMode);
        } else if (command == 0x1C) {
            tempBean.tubeLengthCalibration = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "走管长度校准：" + tempBean.tubeLengthCalibration);
        } else if (command == 0x1D) {
            // Items 0x1D, 0x1F and 0x22 overwrite fields that start as eight zeros, so a printer
            // that never sends them reads as having every bit clear rather than null.
            tempBean.partialResendSupport = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "是否支持部分重传：" + tempBean.partialResendSupport);
        } else if (command == 0x1E) {
            // Like 0x04, this is a big-endian two-byte count. This field and grayscaleMaxBuffer
            // stay 0 when their item is absent.
            tempBean.maxCompressedLines = (HexByteUtils.toUnsignedInt(dateConfig[0]) * 256) + HexByteUtils.toUnsignedInt(dateConfig[1]);
            PrintLog.info(log, method, "最大压缩行：" + tempBean.maxCompressedLines);
        } else if (command == 0x1F) {
            tempBean.sleeveSupport = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "是否支持套管：" + tempBean.sleeveSupport);
        } else if (command == 0x20) {
            tempBean.grayscaleMaxBuffer = (HexByteUtils.toUnsignedInt(dateConfig[0]) * 256) + HexByteUtils.toUnsignedInt(dateConfig[1]);
            PrintLog.info(log, method, "16阶灰阶最大缓存和：" + tempBean.grayscaleMaxBuffer);
        } else if (command == 0x22) {
            tempBean.imageCompressionSupport = new StringBuffer(byteToBits(dateConfig[0])).reverse().toString();
            PrintLog.info(log, method, "是否支持图片压缩：" + tempBean.imageCompressionSupport);
        } else if (command == 0x23) {
            // Four bytes are combined big-endian and boxed into a Long. The first term is widened
            // to long before its 24-bit shift, so a top value of 128 or more adds a positive
            // amount instead of wrapping an int negative. Bytes 00 01 00 00 give 65536.
            tempBean.imageCompressionMaxBytes = (long) (((long) HexByteUtils.toUnsignedInt(dateConfig[0]) << 24) + (HexByteUtils.toUnsignedInt(dateConfig[1]) << 16)
                    + (HexByteUtils.toUnsignedInt(dateConfig[2]) << 8) + (HexByteUtils.toUnsignedInt(dateConfig[3])));
            PrintLog.info(log, method, "图片压缩最大压缩字节数：" + tempBean.imageCompressionMaxBytes);
        }
    }
    /**
     * Returns exactly eight characters, most significant bit first. Adding 0x100 to the masked
     * value forces a ninth leading 1 so toBinaryString keeps leading zeros, and substring(1)
     * removes it. Byte 0x05 gives 261, binary 100000101, result 00000101; byte -1 masks to 255 and
     * gives 11111111.
     */
    public static String byteToBits(byte b) {
        return Integer.toBinaryString((b & 0xFF) + 0x100).substring(1);
    }
}
