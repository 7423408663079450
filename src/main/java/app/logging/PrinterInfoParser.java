/*
 * Reads printer fields from a response buffer whose payload starts at an offset the caller gives,
 * with its length in the byte at offset + 3. The fixed-position readers return a single byte or a
 * big-endian 16-bit value, and fall back to a per-field default when the buffer is too short.
 * parseTlvRecords walks type-length-value records into a PrinterConfig.
 */
package app.logging;

import android.text.TextUtils;

import printer.info.PrinterConfig;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析打印机返回的原始数据信息
 */
public class PrinterInfoParser {
    /**
     * Fills digits in place from the characters of printColor, but only when it has more than two
     * characters: "120" gives {1, 2, 0}. If digits is longer, charAt throws partway through and
     * the unwritten slots keep their old values.
     */
    public static int[] fillDigitsFromString(PrinterConfig printerConfig, int[] digits) {
        try {
            if (!TextUtils.isEmpty(printerConfig.printColor) && printerConfig.printColor.length() > 2) {
                for (int i = 0; i < digits.length; i++) {
                    digits[i] = Character.getNumericValue(printerConfig.printColor.charAt(i));
                }
            }
        } catch (Exception ignored) {

        }
        return digits;
    }


    /**
     * Each record is a type byte, a length byte and the value, which go to
     * PrinterConfig.parseConfigItem. With data[offset + 3] = 6, the records 01 02 xx yy and 02 00
     * move the cursor from offset + 4 to + 8 to + 10, which ends the walk. The counter stops the
     * walk after 36 records, and any exception returns null instead of the partial config.
     */
    public static PrinterConfig parseTlvRecords(byte[] data, int offset) {
        try {
            int length = HexByteUtils.toUnsignedInt(data[3 + offset]); // 长度字节
            int startIdx = offset + 4;    // 数据开始位置（type字节的索引）+后面偏移量

            Map<Integer, byte[]> result = new LinkedHashMap<>();
            int record = 35;
            PrinterConfig printerConfig = new PrinterConfig();
            while (startIdx < offset + 4 + length) {
                int valueLen = HexByteUtils.toUnsignedInt(data[startIdx + 1]);

                byte[] value = Arrays.copyOfRange(data, startIdx + 2, startIdx + 2 + valueLen);
                result.put(HexByteUtils.toUnsignedInt(data[startIdx]), value);
                PrinterConfig.parseConfigItem(printerConfig, HexByteUtils.toUnsignedInt(data[startIdx]), value);

                startIdx += 2 + valueLen;
                if (--record < 0) {
                    return printerConfig;
                }
            }
            return printerConfig;
        } catch (Exception ignored) {
            return null;
        }
    }


    public static int detectModelType(byte[] data, int offset) {
        try {
            // The length byte is compared as unsigned, so 0x80 and above pass this test.
            if (HexByteUtils.toUnsignedInt(data[3 + offset]) > 10) {
                // Bytes 2 and 4 give 204 and type 3; 3 and 1 give 301 and type 4; 3 and 2 give
                // type 5. A value below 204 or a short buffer yields 0.
                int model = (HexByteUtils.toUnsignedInt(data[15 + offset]) * 100)
                        + HexByteUtils.toUnsignedInt(data[16 + offset]);

                if (model >= 204 && model < 300) return 3;
                else if (model >= 300 && model < 302) return 4;
                else if (model >= 302) return 5;
            }
        } catch (Exception e) {
            // ignore
        }
        return 0;
    }

    public static int readByteAt12(byte[] data, int offset) {
        try {
            return HexByteUtils.toUnsignedInt(data[12 + offset]);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Big-endian: 0x01 then 0x2C gives 300. The defaults differ by field: 1 at byte 12, 200 at
     * bytes 8 and 10, and 0 elsewhere.
     */
    public static int readUInt16At6(byte[] data, int offset) {
        try {
            return (HexByteUtils.toUnsignedInt(data[6 + offset]) * 256)
                    + HexByteUtils.toUnsignedInt(data[7 + offset]);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readUInt16At8(byte[] data, int offset) {
        try {
            return (HexByteUtils.toUnsignedInt(data[8 + offset]) * 256)
                    + HexByteUtils.toUnsignedInt(data[9 + offset]);
        } catch (Exception e) {
            return 200;
        }
    }

    public static int readUInt16At10(byte[] data, int offset) {
        try {
            return (HexByteUtils.toUnsignedInt(data[10 + offset]) * 256)
                    + HexByteUtils.toUnsignedInt(data[11 + offset]);
        } catch (Exception e) {
            return 200;
        }
    }

    public static int readUInt16At17(byte[] data, int offset) {
        try {
            return (HexByteUtils.toUnsignedInt(data[17 + offset]) * 256)
                    + HexByteUtils.toUnsignedInt(data[18 + offset]);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readByteAt14(byte[] data, int offset) {
        try {
            return HexByteUtils.toUnsignedInt(data[14 + offset]);
        } catch (Exception e) {
            return 0;
        }
    }

    // The names JCPrinter uses for the device-state fields above.
    public static int readPacketLimit(byte[] data, int offset) {
        return readUInt16At8(data, offset);
    }

    /**
     * Keeps the default of readByteAt12, which is 1; readPacketLimit likewise keeps the 200 of
     * readUInt16At8.
     */
    public static int readChunkLimit(byte[] data, int offset) {
        return readByteAt12(data, offset);
    }

    public static int readLatestPage(byte[] data, int offset) {
        return readByteAt14(data, offset);
    }
}
