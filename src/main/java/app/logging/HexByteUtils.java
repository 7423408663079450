/*
 * Converts between byte arrays, integers, hex text and strings of binary digits. All methods are
 * static and keep no state. The bit-string helpers build on each other: bytesToBitValues calls
 * splitBitsIntoBytes, which sizes a call to splitBitsIntoChunks, which pads each chunk through
 * substringPaddedBits.
 */
package app.logging;

import app.config.PrintLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 二进制工具类
 */
public class HexByteUtils {
    /**
     * 将字节数组末尾最多4个字节转换为整数（末尾字节为最低位）
     */
    public static int bytesToLittleEndianInt(byte[] bytes) {
        // Reads the last four bytes at most, with the final byte lowest, so {0x01, 0x02, 0x03}
        // gives 0x010203 and a five-byte array ignores its first byte; null or empty gives 0.
        if (bytes == null) {
            return 0;
        } else {
            int intValue = 0;

            for (int i = 0; i < Math.min(4, bytes.length); i++) {
                // 末尾字节为最低位
                intValue += (bytes[bytes.length - 1 - i] & 0xFF) << (i * 8);
            }

            return intValue;
        }
    }

    /**
     * 将字节数组转换为小端序短整数
     */
    public static short bytesToLittleEndianShort(byte[] bytes) {
        // Needs at least two bytes: {0x34, 0x12} gives 0x1234, and {0xFF, 0xFF} gives -1 after the
        // cast to short.
        return (short) ((bytes[0] & (short) 0xff) | (((short) (bytes[1] & (short) 0xff)) << 8));
    }


    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // Two lowercase digits per byte with no separator: {0x0A, 0xFF} gives "0aff".
        StringBuilder stringBuilder = new StringBuilder();
        int v;
        for (byte aByte : bytes) {
            v = toUnsignedInt(aByte);
            // 用16进制表示，不足两位左补0
            stringBuilder.append(String.format(Locale.getDefault(), "%02x", v));
        }
        return stringBuilder.toString();
    }

    /**
     * 将一个十六进制形式的字符串转换成字节数组
     */
    public static byte[] hexToBytes(String hexString) throws NumberFormatException {

        // 长度需为4的倍数
        int remainder = hexString.length() % 4;
        // Lengths must be a multiple of 4 and under 256, so at most 252 characters become 126
        // bytes; a non-hex pair throws NumberFormatException from Integer.valueOf.
        if (remainder != 0) {
            //解析失败抛出异常
            throw new NumberFormatException();
        }

        int length = hexString.length();
        if (length >= 256) {
            //解析失败抛出异常
            throw new NumberFormatException();
        }
        byte[] bytes = new byte[hexString.length() / 2];
        String hexDigit;
        for (int i = 0; i < hexString.length(); i += 2) {
            // 每两个字符描述一个字节
            hexDigit = hexString.substring(i, i + 2);

            // 将每个十六进制形式的字符串转换成十进制形式的数字，存储到字节数组
            bytes[i / 2] = Integer.valueOf(hexDigit, 16).byteValue();
        }
        return bytes;
    }

    /**
     * Gives the fewest big-endian bytes that hold the value: 300 is "12c", padded to "012c",
     * giving {0x01, 0x2C}; 0 gives {0x00}, and a negative value gives all four bytes.
     */
    public static byte[] intToHexBytes(int datalength) {
        // 将数值转换成16进制字符串
        String hexString = Integer.toHexString(datalength);
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        byte[] shByte = new byte[hexString.length() / 2];
        for (int i = 0; i < shByte.length; i++) {
            // 每次截取2个字符转换为10进制byte
            int byteValue = Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
            shByte[i] = (byte) byteValue;

        }
        return shByte;
    }

    /**
     * 将bit字符串按8位一组拆分
     *
     * @param bit    例："0101010100001111"
     */
    public static List<String> splitBitsIntoChunks(String bit, int chunkCount) {
        // chunkCount is the number of 8-bit chunks. A chunk starting exactly at the end comes back as
        // "00000000"; one starting past the end is null.
        String result = "";
        // Chunk i covers characters i*8 to (i+1)*8, so "0101010100001111" with chunkCount 2 gives
        // ["01010101", "00001111"]; a short final chunk "01" comes back as "00000001".
        int bitsPerByte = 8;
        List<String> bytes = new ArrayList<>();
        for (int i = 0; i < chunkCount; i++) {
            result = HexByteUtils.substringPaddedBits(bit, i * bitsPerByte, (i + 1) * bitsPerByte);
            bytes.add(result);
        }
        return bytes;
    }

    /**
     * 将bit字符串拆分为以byte为单位的bit位数据列表
     */
    public static List<String> splitBitsIntoBytes(String bit) {
        // The chunk count is the bit length divided by 8, rounded up: 10 bits give 2 chunks, and
        // an empty string gives none.
        int bitsPerByte = 8;
        int size = bit.length() / bitsPerByte;
        if (bit.length() % bitsPerByte != 0) size = size + 1;
        return splitBitsIntoChunks(bit, size);
    }

    /**
     * 将字节数组的值依次拼接成字符串，再按8位一组解析为二进制整数
     */
    public static List<Integer> bytesToBitValues(byte[] data) {
        // Bytes are appended as decimal numbers, so parsing works only when every byte is 0 or 1;
        // any other byte makes Integer.parseInt throw. {1,0,1,1,0,0,0,0,1} joins to "101100001"
        // and yields [176, 1].
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(b);
        }
        List<String> chunks = splitBitsIntoBytes(builder.toString());
        List<Integer> byteList = new ArrayList<>();
        for (int i = 0, size = chunks.size(); i < size; i++) {
            byteList.add(Integer.parseInt(chunks.get(i), 2));
        }
        return byteList;
    }

    /**
     * 从给定的二进制字符串中截取子串，并在必要时补零。
     *
     * @param binaryString 原始的二进制字符串
     * @param startIndex   开始截取的位置
     * @param endIndex     结束截取的位置
     * @return 截取后的二进制字符串，长度为8位
     */
    public static String substringPaddedBits(String binaryString, int startIndex, int endIndex) {
        // A start past the end gives null. A range that fits comes back as it is, at any length.
        // Otherwise the tail is left-padded with zeros to exactly 8 characters, so ("101", 0, 8)
        // gives "00000101".
        int length = binaryString.length();
        if (startIndex > length) {
            return null;
        }
        if (endIndex <= length) {
            // 如果结束位置不超过字符串长度，则直接截取
            return binaryString.substring(startIndex, endIndex);
        } else {
            // 如果结束位置超过字符串长度，则需要补零
            StringBuilder result = new StringBuilder(binaryString.substring(startIndex, length));
            int paddingSize = 8 - binaryString.substring(startIndex, length).length();
            for (int i = 0; i < paddingSize; i++) {
                result.insert(0, "0");
            }
            return result.toString();
        }
    }

    /**
     * 字节数组转换为十六进制字符串
     */
    public static String bytesToHexString(byte... src) {

        // OR-ing with 0xFFFFFF00 makes toHexString return eight digits, of which substring(6)
        // keeps the last two: 0x0A gives "ffffff0a", then "0a".
        StringBuilder stringBuilder = new StringBuilder();
        if (null == src) {
            return stringBuilder.append("").toString();
        }

        int v;
        for (byte aSrc : src) {
            v = aSrc & 0xFF; // 输入值0~0xFF
            // 输出值为00~ff
            stringBuilder.append(Integer.toHexString(0xFFFFFF00 | v).substring(6));
        }

        return stringBuilder.toString();
    }

    /**
     * 字节数组转换为十六进制字符串
     */
    public static String bytesToHexDebugString(byte[] bytes) {
        // Skips all formatting when logging is off; otherwise {0x01, 0xAB} gives "0x01, 0xab".
        if (!PrintLog.isEnabled()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (null == bytes || bytes.length == 0) {
            return stringBuilder.append("").toString();
        }

        int v;
        v = bytes[0] & 0xFF; // 输入值0~0xFF
        // 输出值为0x00~0xff
        stringBuilder.append("0x" + Integer.toHexString(0xFFFFFF00 | v).substring(6));
        for (int i = 1; i < bytes.length; i++) {
            v = bytes[i] & 0xFF; // 输入值0~0xFF
            // 输出值为0x00~0xff
            stringBuilder.append(", ").append("0x" + Integer.toHexString(0xFFFFFF00 | v).substring(6));
        }
        return stringBuilder.toString();
    }

    /**
     * 返回byte的无符号整数
     */
    public static int toUnsignedInt(byte b) {
        // (byte) 0xFF, which is -1, gives 255.
        return b & 0xFF;
    }

    /**
     * Always four bytes, most significant first, unlike intToHexBytes: 5 gives {0, 0, 0, 5}.
     */
    public static byte[] intToBigEndianBytes(int datalength) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((datalength >> 24) & 0xFF);
        bytes[1] = (byte) ((datalength >> 16) & 0xFF);
        bytes[2] = (byte) ((datalength >> 8) & 0xFF);
        bytes[3] = (byte) (datalength & 0xFF);
        return bytes;
    }
}
