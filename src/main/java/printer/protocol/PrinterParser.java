/*
 * Decodes byte replies from a printer protocol and polls the printer until it reports ready. The
 * frame scanners find a header, check the XOR checksum and the two closing 0xAA bytes, and then
 * pass the payload to decoders for status packets, RFID consumable data and heartbeat frames. The
 * heartbeat decoders compare each field with the static PrinterState values and call the
 * ByteCallback only when a value differs, so PrinterState carries the last reported state from one
 * frame to the next. The wait methods write check frames through DataSend, turn any status code
 * found in a reply into a PrinterException, and poll at most fifty times.
 */
package printer.protocol;

import android.os.SystemClock;

import app.config.PrintLog;
import app.logging.ByteArrayMatcher;
import app.logging.HexByteUtils;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import callback.ByteCallback;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import printer.info.PrinterInfo2;
import printer.info.PrinterState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class PrinterParser {

    /**
     * Fills the six RFID keys with placeholders: empty strings for text fields and -1 for numeric
     * ones. RfidDefaultState and RfidCapacity are not set here, so each caller adds the state it
     * needs.
     */
    public static void initRfidDefaults(HashMap<String, Object> result) {
        result.put("RfidUuid", "");
        result.put("RfidBarCode", "");
        result.put("RfidBatchSerialNumber", "");
        result.put("RfidAllPaperMetres", -1);
        result.put("RfidUsedPaperMetres", -1);
        result.put("RfidConsumablesType", -1);
    }

    /**
     * Hands the command and streams straight to DataSend.sendEndInstruction and returns its result
     * unchanged.
     */
    public static int exchangeWithPrinter(int command, OutputStream output, InputStream input, PrintCallback callback) {
        return DataSend.sendEndInstruction(command, output, input, callback);
    }

    /**
     * Same as exchangeWithPrinter, but delegates to DataSend.sendPrintCount.
     */
    public static int exchangeWithPrinterAlt(int command, OutputStream output, InputStream input, PrintCallback callback) {
        return DataSend.sendPrintCount(command, output, input, callback);
    }

    /**
     * Returns "-1" for any length other than two bytes, and otherwise the formatWeight text.
     */
    public static String formatDecimalOrError(byte[] bytes, boolean fromPC) {
        if (bytes.length != 2) return "-1";
        return formatWeight(bytes, fromPC);
    }

    /**
     * Failure is reported through supportGetPrinterInfo set to -1, not through null. Success sets
     * it to 0 and fills the fields from fixed payload offsets 0 to 9.
     */
    public static PrinterInfo2 parseStatusPacket(byte[] bytes, boolean fromPC) {
        PrinterInfo2 info = new PrinterInfo2();
        // extractPayload compares only the third prefix byte and takes the first frame whose
        // checksum and trailer are valid. It returns null when no such frame exists, or when a
        // matching header has a length byte of 0.
        byte[] payload = extractPayload(bytes, PrinterConstants.STATUS_PACKET_REPLY);
        if (payload == null || payload.length < 10) {
            info.setSupportGetPrinterInfo(-1);
            return info;
        }

        byte[] hardwareBytes = new byte[2];
        System.arraycopy(payload, 0, hardwareBytes, 0, 2);
        // The hardware and software versions use the same two-byte decoding as formatWeight, so
        // fromPC picks between the scaled-integer form and the major.minor form.
        info.setHardwareVersion(formatWeight(hardwareBytes, fromPC));

        byte[] softwareBytes = new byte[2];
        System.arraycopy(payload, 2, softwareBytes, 0, 2);
        info.setSoftwareVersion(formatWeight(softwareBytes, fromPC));

        byte[] widthBytes = new byte[2];
        System.arraycopy(payload, 4, widthBytes, 0, 2);
        // Head width is read as two bytes, high byte first: 0x01 0x80 gives 256 + 128 = 384.
        info.setPrinterHeadWidth(widthBytes[0] * 256 + HexByteUtils.toUnsignedInt(widthBytes[1]));

        info.setPrintingAccuracy(HexByteUtils.toUnsignedInt(payload[6]));
        info.setPrintHeadAlignment(HexByteUtils.toUnsignedInt(payload[7]));

        // Each RFID capability flag is true only when its byte is exactly 1. Any other value
        // counts as false.
        info.setSupportRfid(payload[8] == 1);
        info.setPrinterSupportWriteRfid(payload[9] == 1);
        info.setSupportGetPrinterInfo(0);
        return info;
    }

    public static HashMap<String, Object> parseRfidResponse(byte[] data) {
        HashMap<String, Object> result = new HashMap<>(7);
        // When a reply holds several patterns, this order decides the result: RFID read reply
        // first, then busy, then error.
        if (containsSequence(data, PrinterConstants.RFID_READ_REPLY)) {
            if (containsSequence(data, PrinterConstants.RFID_NO_TAG_REPLY)) {
                initRfidDefaults(result);
                result.put("RfidDefaultState", -1);
                return result;
            }
            // An RFID read reply without the no-tag pattern is parsed as a frame with command
            // byte 0x1B.
            return parseRfidFrame(data, (byte) 0x1B);
        }
        if (containsSequence(data, PrinterConstants.BUSY_REPLY)) {
            initRfidDefaults(result);
            result.put("RfidDefaultState", -3);
            return result;
        }
        if (containsSequence(data, PrinterConstants.ERROR_RESPONSE)) {
            initRfidDefaults(result);
            result.put("RfidDefaultState", -2);
            return result;
        }
        // No known pattern matched, so the reply is reported the same way as a read with no tag
        // (-1).
        initRfidDefaults(result);
        result.put("RfidDefaultState", -1);
        return result;
    }

    /**
     * Behaves exactly like formatDecimalOrError: "-1" unless the input is exactly two bytes.
     */
    public static String formatDecimalOrDefault(byte[] bytes, boolean fromPC) {
        if (bytes.length != 2) return "-1";
        return formatWeight(bytes, fromPC);
    }

    /**
     * Reads two bytes high byte first, so 0x01 0x02 gives 258. A single byte is treated as the
     * high byte only, so 0x01 gives 256. Null and other lengths give -1.
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes == null) return -1;
        if (bytes.length == 1) return HexByteUtils.toUnsignedInt(bytes[0]) * 256;
        if (bytes.length == 2) return HexByteUtils.toUnsignedInt(bytes[0]) * 256 + HexByteUtils.toUnsignedInt(bytes[1]);
        return -1;
    }

    /**
     * XORs the command and length bytes at i+2 and i+3 with the valLen payload bytes that follow.
     * It returns -1 when the payload would run past the end of the array.
     */
    public static int computeXorChecksum(byte[] data, int i) {
        int xor = data[i + 2] ^ data[i + 3];
        int valLen = data[i + 3];
        // valLen is the signed length byte. The check keeps the last index read, i+3+valLen,
        // inside the array.
        if (valLen >= data.length - 3 - i) return -1;
        for (int c = 1; c <= valLen; c++) {
            xor = xor ^ data[i + 3 + c];
        }
        return xor;
    }

    /**
     * The frame must start at index 0 with header and length byte. The payload is then read in
     * order: an 8-byte UUID, a length-prefixed barcode, a length-prefixed batch number, two
     * big-endian totals and a type byte, with an optional 2-byte capacity at the end.
     */
    public static HashMap<String, Object> parseRfidInfo(byte[] data) {
        byte[] temp = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, data.length);

        HashMap<String, Object> result = new HashMap<>();
        // 13 bytes cover the header, the length byte, the UUID and the barcode length byte. A
        // shorter frame gives the incomplete result.
        if (temp.length < 13) return incompleteRfidResult();
        byte len = data[3];

        int offset = 4;
        byte[] uuidBytes = new byte[8];
        System.arraycopy(temp, offset, uuidBytes, 0, 8);
        // The UUID is stored as hex text, not as raw bytes.
        result.put("RfidUuid", HexByteUtils.bytesToHexString(uuidBytes));
        offset += 8;

        int barLen = HexByteUtils.toUnsignedInt(temp[offset]);
        offset++;
        // The barcode must leave room for at least the batch length byte after it.
        if (offset + barLen >= temp.length) return incompleteRfidResult();
        byte[] barBytes = new byte[barLen];
        System.arraycopy(temp, offset, barBytes, 0, barLen);
        result.put("RfidBarCode", new String(barBytes));
        offset += barLen;

        int batchLen = HexByteUtils.toUnsignedInt(temp[offset]);
        offset++;
        // The batch must be followed by the five fixed bytes that come next: two for the total
        // metres, two for the used metres and one for the type.
        if (offset + batchLen + 5 > temp.length) return incompleteRfidResult();
        byte[] batchBytes = new byte[batchLen];
        System.arraycopy(temp, offset, batchBytes, 0, batchLen);
        result.put("RfidBatchSerialNumber", new String(batchBytes));
        offset += batchLen;

        int allMetres = HexByteUtils.toUnsignedInt(temp[offset]) * 256;
        offset++;
        allMetres += HexByteUtils.toUnsignedInt(temp[offset]);
        offset++;
        result.put("RfidAllPaperMetres", allMetres);

        int usedMetres = HexByteUtils.toUnsignedInt(temp[offset]) * 256;
        offset++;
        usedMetres += HexByteUtils.toUnsignedInt(temp[offset]);
        offset++;
        result.put("RfidUsedPaperMetres", usedMetres);

        // offset is left on the type byte, so the capacity test below can tell whether the payload
        // goes on past it.
        result.put("RfidConsumablesType", HexByteUtils.toUnsignedInt(temp[offset]));

        // the capacity field is only present in longer frames
        if (len + 3 - offset > 0 && offset + 2 < temp.length) {
            offset++;
            int capacity = HexByteUtils.toUnsignedInt(temp[offset]) * 256;
            offset++;
            capacity += HexByteUtils.toUnsignedInt(temp[offset]);
            result.put("RfidCapacity", capacity);
        } else {
            // -3 in RfidCapacity means the frame has no capacity field.
            result.put("RfidCapacity", -3);
        }

        result.put("RfidDefaultState", 0);
        return result;
    }

    /**
     * Result used for every truncated RFID frame: the placeholders plus RfidDefaultState -1.
     */
    private static HashMap<String, Object> incompleteRfidResult() {
        HashMap<String, Object> result = new HashMap<>(7);
        initRfidDefaults(result);
        result.put("RfidDefaultState", -1);
        return result;
    }

    /**
     * With fromPC the two bytes form a hundredths count, so 0x01 0x2C is 300 and gives "3.00".
     * Otherwise byte 0 is the whole part and byte 1 the hundredths, so 0x03 0x05 gives "3.05".
     */
    public static String formatWeight(byte[] bytes, boolean fromPC) {
        if (bytes == null || bytes.length != 2) return "-1";
        double value;
        if (fromPC) {
            value = (double) (HexByteUtils.toUnsignedInt(bytes[0]) * 256 + HexByteUtils.toUnsignedInt(bytes[1])) / 100.0;
        } else {
            value = HexByteUtils.toUnsignedInt(bytes[0]) + (double) HexByteUtils.toUnsignedInt(bytes[1]) / 100.0;
        }
        // The English locale fixes '.' as the decimal mark, and exactly two decimals are always
        // printed.
        NumberFormat fmt = NumberFormat.getNumberInstance(Locale.ENGLISH);
        fmt.setMinimumFractionDigits(2);
        fmt.setMaximumFractionDigits(2);
        return fmt.format(value);
    }

    /**
     * Plain substring search. An empty array on either side gives false, and a match must fit
     * fully inside sequence.
     */
    public static boolean containsSequence(byte[] sequence, byte[] target) {
        int seqLen = sequence.length;
        int targetLen = target.length;
        if (seqLen == 0 || targetLen == 0) return false;
        for (int i = 0; i < seqLen; i++) {
            // Checking that the whole target fits before comparing keeps sequence[i + j] inside
            // the array.
            if (sequence[i] == target[0] && i + targetLen <= seqLen) {
                int j = 1;
                while (j < targetLen && sequence[i + j] == target[j]) j++;
                if (j == targetLen) return true;
            }
        }
        return false;
    }

    /**
     * frameLength is the full frame size and is checked to fit from the match position. The target
     * is matched from its second byte on, so a target of one byte never matches.
     */
    public static boolean hasValidFrame(byte[] sequence, byte[] target, int frameLength) {
        int seqLen = sequence.length;
        int targetLen = target.length;
        if (seqLen == 0 || frameLength == 0) return false;
        boolean found = false;
        for (int i = 0; i < seqLen; i++) {
            if (sequence[i] == target[0] && i + frameLength <= seqLen) {
                found = false;
                for (int j = 1; j < targetLen && sequence[i + j] == target[j]; j++) {
                    if (j == targetLen - 1) found = true;
                }
                if (found) {
                    // For a three-byte target and a frameLength of len+7, this gives len+2: the
                    // command and length bytes followed by len payload bytes, which are the bytes
                    // the checksum covers.
                    int payloadLen = frameLength - targetLen - 2;
                    byte checksum = sequence[i + targetLen - 1];
                    for (int k = 1; k < payloadLen; k++) {
                        checksum = (byte) (checksum ^ sequence[i + targetLen - 1 + k]);
                    }
                    // The checksum byte must be followed by two 0xAA bytes, the same trailer that
                    // extractPayload checks.
                    if (checksum == sequence[i + targetLen + payloadLen - 1]
                            && sequence[i + targetLen + payloadLen] == (byte) 0xAA) {
                        if (sequence[i + targetLen + payloadLen + 1] == (byte) 0xAA) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches the header from its second byte on and requires frameLength bytes from the match
     * position. Unlike hasValidFrame, it checks no checksum or trailer.
     */
    public static boolean containsSequenceWithin(byte[] sequence, byte[] target, int frameLength) {
        int seqLen = sequence.length;
        int targetLen = target.length;
        if (seqLen == 0 || frameLength == 0) return false;
        for (int i = 0; i < seqLen; i++) {
            if (sequence[i] == target[0] && i + frameLength <= seqLen) {
                for (int j = 1; j < targetLen && sequence[i + j] == target[j]; j++) {
                    if (j == targetLen - 1) return true;
                }
            }
        }
        return false;
    }

    /**
     * pattern is expected to be the header right before the length byte, because its length is
     * used as the offset of that byte. The result comes from the first position where the pattern
     * matches.
     */
    public static boolean findValidFrame(byte[] data, byte[] pattern) {
        if (data == null || pattern == null) return false;
        int dataLen = data.length;
        int patternLen = pattern.length;
        for (int i = 0; i < dataLen; i++) {
            if (data[i] == 0x55 && i + patternLen + 1 < dataLen) {
                boolean patternMatch = true;
                for (int j = 0; j < patternLen; j++) {
                    if (data[i + j] != pattern[j]) patternMatch = false;
                }
                if (patternMatch) {
                    int payloadLen = HexByteUtils.toUnsignedInt(data[i + patternLen]);
                    // The seven framing bytes are two 0x55, the command, the length, the checksum
                    // and two 0xAA. A payload of 3 gives a 10-byte frame.
                    int frameLen = payloadLen + 7;
                    // A truncated frame ends the search with false. No later match is tried.
                    if (dataLen < i + frameLen) return false;

                    // bytes from the command up to the checksum; the last one is the checksum itself
                    ArrayList<Byte> bytes = new ArrayList<>();
                    // frameLen - 4 bytes from i+2 are the command, the length, the payload and the
                    // checksum, so the last byte collected is the checksum being compared.
                    for (int c = 0; c < frameLen - 4; c++) {
                        if (i + 2 + c >= data.length) break;
                        bytes.add(data[i + 2 + c]);
                    }
                    byte xor = 0;
                    for (int c = 0; c < bytes.size() - 1; c++) {
                        xor = (byte) (xor ^ bytes.get(c));
                    }
                    if (xor != bytes.get(bytes.size() - 1)) return false;
                    return data[i + frameLen - 2] == (byte) 0xAA && data[i + frameLen - 1] == (byte) 0xAA;
                }
            }
        }
        return false;
    }

    public static void applyStateFlag(ByteCallback callback, byte flag, int command) {
        // For the listed commands the raw byte is kept. For every other command, 0 becomes 1 and
        // any nonzero value becomes 0.
        int state = HexByteUtils.toUnsignedInt(flag);
        // all other models report the flag inverted
        if (command != 0x200 && command != 0x202 && command != 0x201 && command != 0x900 &&
                command != 0x700 && command != 0xE00 && command != 0x1400 && command != 0xA00 &&
                command != 0xF00 && command != 0x1100 && command != 0x110 && command != 0x111 && command != 0x112) {
            state = state == 0 ? 1 : 0;
        }
        // The callback fires only when the normalised value differs from the one already stored.
        if (PrinterState.coverOpen != state) {
            PrinterState.coverOpen = state;
            callback.onCoverChanged(PrinterState.coverOpen);
        }
    }

    /**
     * Frame layout: 0x55 0x55 command length payload checksum 0xAA 0xAA,
     * the checksum being the XOR of command, length and payload.
     */
    public static byte[] extractPayload(byte[] data, byte[] prefix) {
        int totalLen = data.length;
        // Frames start with 0x55. Only prefix[2] is compared, at i+2; the first two header bytes
        // are checked against 0x55 directly.
        byte payloadType = 0x55;
        int headerLen = prefix.length;
        byte[] payload = new byte[40];
        int i = 0;
        while (i < totalLen) {
            if (data[i] == payloadType) {
                int headerEnd = i + headerLen;
                // The bounds test relies on a three-byte prefix. In that case headerEnd - 1 is the
                // command byte and headerEnd is the length byte.
                if (headerEnd + 1 < totalLen && data[i + 1] == 0x55 && data[i + 2] == prefix[2]) {
                    int len = HexByteUtils.toUnsignedInt(data[i + 3]);
                    // A matching header whose length byte is 0 returns null at once.
                    if (len == 0) return null;
                    payload = new byte[len];
                    // A payload of 2 gives the 9-byte frame 55 55 cmd 02 p0 p1 ck AA AA.
                    int frameLen = len + 7;
                    if (data[i] == payloadType && i + frameLen <= totalLen) {
                        // The XOR starts at the command byte and runs over checkLen = len + 2
                        // bytes, covering the command, the length and the payload.
                        byte checksum = data[headerEnd - 1];
                        int checkLen = frameLen - headerLen - 2;
                        for (int c = 1; c < checkLen; c++) {
                            checksum = (byte) (checksum ^ data[headerEnd - 1 + c]);
                        }
                        // end points at the first 0xAA, so the checksum sits at end - 1 and the
                        // second 0xAA at end + 1.
                        int end = headerEnd + checkLen;
                        if (checksum == data[end - 1] && data[end] == (byte) 0xAA) {
                            if (data[end + 1] == (byte) 0xAA) {
                                for (int k = 0; k < len; k++) {
                                    // The payload begins just after the length byte, at headerEnd
                                    // + 1.
                                    payload[k] = data[headerEnd + 1 + k];
                                }
                                return payload;
                            }
                        }
                    }
                }
            }
            i++;
        }
        // If no valid frame is found, the result is null.
        return null;
    }

    /**
     * The scan is restarted from the first "55 55 command" match, so index 0 of temp is the header
     * that parseRfidInfo expects.
     */
    public static HashMap<String, Object> parseRfidFrame(byte[] data, byte command) {
        byte[] header = new byte[]{
            0x55, 0x55, command
        };
        int start = ByteArrayMatcher.indexOfSubarray(data, header);
        // Without a header the result has the six placeholders but no RfidDefaultState entry.
        if (start == -1) {
            HashMap<String, Object> result = new HashMap<>(7);
            initRfidDefaults(result);
            return result;
        }

        byte[] subarray = Arrays.copyOfRange(data, start, data.length);
        byte[] temp = new byte[subarray.length];
        System.arraycopy(subarray, 0, temp, 0, subarray.length);

        HashMap<String, Object> result = new HashMap<>(7);
        int i = 0;
        int len = 0;
        while (i < temp.length) {
            // len is only updated when a full header is seen at i, so a later 0x55 byte reuses the
            // last length read.
            if (temp[i] == 0x55 && i + 3 + 1 < temp.length) {
                if (temp[i + 1] == 0x55 && temp[i + 2] == command) {
                    len = HexByteUtils.toUnsignedInt(temp[i + 3]);
                }
            }
            // A zero length byte, or a header too near the end for its length to be read, ends
            // parsing with state -1.
            if (len == 0) {
                initRfidDefaults(result);
                result.put("RfidDefaultState", -1);
                return result;
            }
            // Same checksum layout as extractPayload. The XOR covers temp[i+2] through
            // temp[i+3+len], and the checksum is at i+len+4.
            if (temp[i] == 0x55 && i + len + 7 <= temp.length) {
                byte checksum = temp[i + 2];
                int checkLen = len + 2;
                for (int c = 1; c < checkLen; c++) {
                    checksum = (byte) (checksum ^ temp[i + 2 + c]);
                }
                int end = i + 3 + checkLen;
                if (checksum == temp[end - 1]) {
                    if (temp[end] == (byte) 0xAA) {
                        if (temp[end + 1] == (byte) 0xAA) {
                            // The whole array is passed on, not only the payload, because
                            // parseRfidInfo reads its own length byte at index 3.
                            return parseRfidInfo(temp);
                        }
                    }
                }
            }
            i++;
        }

        initRfidDefaults(result);
        result.put("RfidDefaultState", -1);
        return result;
    }

    /**
     * Stores the unsigned density and reports it only when it changes.
     */
    public static void applyDensity(ByteCallback callback, byte density) {
        int temp = HexByteUtils.toUnsignedInt(density);
        if (PrinterState.density != temp) {
            PrinterState.density = temp;
            callback.onDensityChanged(PrinterState.density);
        }
    }

    /**
     * The raw speed is always stored when it changes, but the callback fires only when
     * JCPrinter.protocolLevel is nonzero.
     */
    public static void applySpeed(ByteCallback callback, byte speed) {
        int temp = HexByteUtils.toUnsignedInt(speed);
        if (PrinterState.speed != temp) {
            PrinterState.speed = temp;
            if (JCPrinter.protocolLevel != 0) {
                // Speed is turned into a percentage of protocolLevel rounded to two decimals:
                // speed 3 with protocolLevel 4 gives 0.75, which is 75.
                int speedInt = (int) (new BigDecimal((float) temp / JCPrinter.protocolLevel).setScale(2, RoundingMode.HALF_UP).floatValue() * 100.0f);
                callback.onSpeedChanged(speedInt);
            }
        }
    }

    /**
     * Processes at most one frame. The scan starts at offset, applies the first frame whose
     * checksum and trailer are valid, and returns. Which fields are applied, and at which offsets,
     * depends on the command group.
     */
    public static void dispatchFrame(int command, int offset, byte[] frame, ByteCallback callback) {
        int totalLen = frame.length;
        byte[] header = PrinterConstants.HEARTBEAT_STATE_REPLY;
        int len = 0;
        // Each command group has its own expected frame length, which is used both for the bounds
        // test and for the checksum span.
        if (command == 0x200 || command == 0x202 || command == 0x201 || command == 0x900 || command == 0xA00 || command == 0x100 || command == 0x104 || command == 0x106 || command == 0x101 || command == 0x102 || command == 0x110 || command == 0x111 || command == 0x112 || command == 0x700 || command == 0xF00 || command == 0x1100 || command == 0xE00 || command == 0x1400) {
            len = PrinterConstants.FRAME_LENGTH_1;
        } else if (command == 0x401) {
            len = PrinterConstants.FRAME_LENGTH_2;
        } else if (command == 0x801 || command == 0x802 || command == 0x803 || command == 0x804) {
            len = PrinterConstants.FRAME_LENGTH_3;
        } else if (command == 0x300 || command == 0x301 || command == 0x302 || command == 0x303 || command == 0x308 || command == 0xB00 || command == 0x1200 || command == 0x304 || command == 0x307 || command == 0x1000 || command == 0x306) {
            len = PrinterConstants.FRAME_LENGTH_4;
        }

        if (totalLen != 0) {
            boolean found = false;
            int i = offset;
            while (i < totalLen) {
                found = false;
                if (frame[i] == header[0] && i + len <= totalLen) {
                    // the prefix is compared over its first three bytes
                    for (int k = 1; k < 3 && frame[i + k] == header[k]; k++) {
                        if (k == 2) {
                            found = true;
                        }
                    }
                    if (found) {
                        // The XOR covers len - 5 bytes from the command byte on. For len = L + 7
                        // that is the command, the length and L payload bytes.
                        int payloadLen = len - 3 - 2;
                        // dataOffset points at the length byte, so dataOffset + n is payload byte
                        // n - 1.
                        int dataOffset = i + 3;
                        byte checksum = frame[dataOffset - 1];
                        for (int p = 1; p < payloadLen; p++) {
                            checksum = (byte) (checksum ^ frame[dataOffset - 1 + p]);
                        }
                        if (checksum == frame[dataOffset + payloadLen - 1]) {
                            if (frame[dataOffset + payloadLen] == (byte) 0xAA) {
                                if (frame[dataOffset + payloadLen + 1] == (byte) 0xAA) {
                                    if (command == 0x100 || command == 0x104 || command == 0x106 || command == 0x102) {
                                        applyStateFlag(callback, frame[dataOffset + 9], command);
                                    } else if (command == 0x200 || command == 0x202 || command == 0x201 || command == 0x900 || command == 0xA00 || command == 0xE00 || command == 0x1400 || command == 0x1100 || command == 0x700 || command == 0xF00 || command == 0x110 || command == 0x111 || command == 0x112) {
                                        applyStateFlag(callback, frame[dataOffset + 9], command);
                                        applySpeed(callback, frame[dataOffset + 10]);
                                        applyLevel(callback, frame[dataOffset + 9], command);
                                    } else if (command == 0x801 || command == 0x802 || command == 0x803 || command == 0x804) {
                                        applyStateFlag(callback, frame[dataOffset + 16], command);
                                        applySpeed(callback, frame[dataOffset + 17]);
                                        applyDensity(callback, frame[dataOffset + 18]);
                                        applyLevel(callback, frame[dataOffset + 19], command);
                                    } else if (command == 0x401) {
                                        applyDensity(callback, frame[dataOffset + 19]);
                                        applyLevel(callback, frame[dataOffset + 20], command);
                                    } else if (command == 0x300 || command == 0x301 || command == 0x302 || command == 0x303 || command == 0x308 || command == 0xB00 || command == 0x1200 || command == 0x304 || command == 0x307 || command == 0x1000 || command == 0x306) {
                                        // Frames in this group also set the sensor mode to 1
                                        // before their fields are applied.
                                        if (PrinterState.sensorMode != 1) PrinterState.sensorMode = 1;
                                        applyStateFlag(callback, frame[dataOffset + 10], command);
                                        applySpeed(callback, frame[dataOffset + 11]);
                                        applyDensity(callback, frame[dataOffset + 12]);
                                        applyLevel(callback, frame[dataOffset + 13], command);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                i++;
            }
        }
    }

    /**
     * Reads fixed fields at index + 6 to index + 12 after the reply header, and updates each
     * PrinterState value only when it changes. Any exception, such as an index past the end of a
     * short frame, stops parsing quietly, and the fields already applied are kept.
     */
    public static void parseStatusFrame(byte[] frame, ByteCallback callback) {
        try {
            int index = ByteArrayMatcher.indexOfSubarray(frame, PrinterConstants.HEARTBEAT_STATUS_REPLY);
            if (index != -1) {
                byte length = frame[index + 3];
                int speed = HexByteUtils.toUnsignedInt(frame[index + 6]);
                if (PrinterState.speed != speed) {
                    PrinterState.speed = speed;
                    if (JCPrinter.protocolLevel != 0) {
                        int speedPercent = (int) (new BigDecimal((float) speed / JCPrinter.protocolLevel).setScale(2, RoundingMode.HALF_UP).floatValue() * 100.0f);
                        callback.onSpeedChanged(speedPercent);
                    }
                }
                int ribbon = HexByteUtils.toUnsignedInt(frame[index + 7]);
                if (PrinterState.ribbonStatus != ribbon) {
                    PrinterState.ribbonStatus = ribbon;
                    callback.onRibbonChanged(PrinterState.ribbonStatus);
                }
                int cover = HexByteUtils.toUnsignedInt(frame[index + 8]);
                if (PrinterState.coverOpen != cover) {
                    PrinterState.coverOpen = cover;
                    // The raw cover byte is stored, but the callback receives its inverse: 0 is
                    // reported as 1 and any other value as 0.
                    callback.onCoverChanged(PrinterState.coverOpen == 0 ? 1 : 0);
                }
                int density = HexByteUtils.toUnsignedInt(frame[index + 9]);
                if (PrinterState.density != density) {
                    PrinterState.density = density;
                    callback.onDensityChanged(PrinterState.density);
                }
                int level = HexByteUtils.toUnsignedInt(frame[index + 10]);
                if (PrinterState.level != level) {
                    PrinterState.level = level;
                    callback.onLevelChanged(PrinterState.level);
                }
                int labelType = HexByteUtils.toUnsignedInt(frame[index + 11]);
                if (PrinterState.labelType != labelType) {
                    PrinterState.labelType = labelType;
                    callback.onLabelTypeChanged(PrinterState.labelType);
                }
                int paperEnd = HexByteUtils.toUnsignedInt(frame[index + 12]);
                if (PrinterState.paperEnd != paperEnd) {
                    PrinterState.paperEnd = paperEnd;
                    callback.onPaperEndChanged(PrinterState.paperEnd);
                }
                // A length byte above 9 means two more bytes follow, at index + 13 and index + 14.
                if (length > 9) {
                    // two extra bytes, stored in reverse order
                    byte[] voltage = new byte[2];
                    voltage[0] = frame[index + 14];
                    voltage[1] = frame[index + 13];
                    callback.onInfoReceived(HexByteUtils.bytesToLittleEndianShort(voltage));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The command argument does not affect the result. Only a change in the unsigned level fires
     * the callback.
     */
    public static void applyLevel(ByteCallback callback, byte level, int command) {
        int temp = HexByteUtils.toUnsignedInt(level);
        if (PrinterState.level != temp) {
            PrinterState.level = temp;
            callback.onLevelChanged(PrinterState.level);
        }
    }

    /**
     * Builds check frames of types 0, 1 and 2 for the command. Type 0 in a reply means ready, type
     * 1 means poll again after a pause, and type 2 is the frame written on each poll.
     */
    public static boolean waitForReady(OutputStream output, InputStream input, int command, boolean throwOnError) {
        byte checkType = 0;
        byte[] bytesDefault = SimpleCommandFrames.buildCheckData(command, checkType);
        byte[] bytesAllow = SimpleCommandFrames.buildCheckData(command, (byte) 1);
        byte[] bytesCheckData = SimpleCommandFrames.buildCheckData(command, (byte) 2);
        try {
            byte[] data = new byte[20];
            // A reply already waiting is read once before any poll is written, so it cannot be
            // mistaken for the answer to the first poll.
            if (DataSend.waitAvailable(input)) {
                DataSend.readAvailable(input, data);
                int status = PaperSizeTable.scanReply(data);
                if (status != 0) {
                    int finalStatus = status;
                    // Status 0x600 is raised as 0x603. Every other nonzero status is raised as it
                    // is.
                    if (status == 0x600) finalStatus = 0x603;
                    throw new JCPrinter.PrinterException(finalStatus);
                }
                if (containsSequence(data, bytesDefault)) return true;
            }
            if (repeatCheckData(output, input, throwOnError, bytesDefault, bytesAllow, bytesCheckData)) {
                return true;
            }
        } catch (IOException e) {
            // With throwOnError false an IOException becomes PrinterException 0x1600. With it true
            // the method returns false.
            if (!throwOnError) throw new JCPrinter.PrinterException(0x1600);
        }
        return false;
    }

    /**
     * Returns 1 when ready and 3 when the error frame appears without the "poll again" frame. When
     * throwOnError is true, an IOException gives 0.
     */
    public static int waitForReadyResult(OutputStream output, InputStream input, int command, boolean throwOnError) {
        int checkData = command;
        byte checkLevel = 0;
        byte[] bytesDefault = SimpleCommandFrames.buildCheckDataAlt(checkData, checkLevel);
        byte checkLevel2 = 1;
        byte[] bytesAllow = SimpleCommandFrames.buildCheckDataAlt(checkData, checkLevel2);
        byte checkLevel3 = 2;
        byte[] bytesCheckData = SimpleCommandFrames.buildCheckDataAlt(checkData, checkLevel3);
        byte[] bytesErrorData = SimpleCommandFrames.buildCheckDataExtra(checkData);
        try {
            byte[] data = new byte[20];
            if (DataSend.waitAvailable(input)) {
                DataSend.readAvailable(input, data);
                int status = PaperSizeTable.scanReply(data);
                if (status != 0) {
                    int finalStatus = status;
                    if (status == 0x600) finalStatus = 0x603;
                    throw new JCPrinter.PrinterException(finalStatus);
                }
                if (containsSequence(data, bytesDefault)) {
                    return 1;
                }
                // The error frame counts only when the type-1 "poll again" frame is absent from
                // the same reply.
                if (!containsSequence(data, bytesAllow) && containsSequence(data, bytesErrorData)) {
                    return 3;
                }
            }
            return repeatCheckDataResult(output, input, throwOnError, bytesDefault, bytesAllow, bytesCheckData, bytesErrorData);
        } catch (IOException e) {
            if (!throwOnError) throw new JCPrinter.PrinterException(0x1600);
            return 0;
        }
    }

    /**
     * Polls up to 50 times and returns 1 or 3 under the same rules as waitForReadyResult. Running
     * out of attempts raises 0x160B.
     */
    public static int repeatCheckDataResult(OutputStream output, InputStream input, boolean throwOnError, byte[] bytesDefault,
            byte[] bytesAllow, byte[] bytesCheckData, byte[] bytesErrorData) throws IOException {
        // Misses are never reset, so ten silent polls in total end the wait, even when replies
        // arrive between them.
        int misses = 0;
        for (int attempt = 0; attempt < 50; attempt++) {
            byte[] reply = new byte[20];
            DataSend.writeData(output, bytesCheckData);
            if (!DataSend.waitAvailable(input)) {
                // give up after ten polls without any reply
                if (++misses >= 10) throw new JCPrinter.PrinterException(0x1600);
            } else {
                DataSend.readAvailable(input, reply);
                int status = PaperSizeTable.scanReply(reply);
                if (status != 0) {
                    int finalStatus = status;
                    if (status == 0x600) finalStatus = 0x603;
                    throw new JCPrinter.PrinterException(finalStatus);
                }
                PrintLog.debug(PrinterParser.class.getSimpleName(), "repeatCheckData", "bytesCheckData200Allow is " + HexByteUtils.bytesToHexDebugString(bytesDefault));
                // The ready frame is checked first, then the "poll again" frame, and the error
                // frame last. A reply holding both the ready frame and the error frame therefore
                // returns 1.
                if (containsSequence(reply, bytesDefault)) return 1;
                if (containsSequence(reply, bytesAllow)) {
                    // Waits 100 ms after a "poll again" reply before the next poll. Other replies
                    // are polled again at once.
                    SystemClock.sleep(100);
                } else if (containsSequence(reply, bytesErrorData)) return 3;
            }
        }
        throw new JCPrinter.PrinterException(0x160B);
    }

    /**
     * Like repeatCheckDataResult without the error frame or the miss limit. A poll with no reply
     * simply uses up one of the 50 attempts.
     */
    public static boolean repeatCheckData(OutputStream output, InputStream input, boolean throwOnError, byte[] bytesDefault,
            byte[] bytesAllow, byte[] bytesCheckData) throws IOException {
        for (int attempt = 0; attempt < 50; attempt++) {
            byte[] reply = new byte[20];
            DataSend.writeData(output, bytesCheckData);
            if (DataSend.waitAvailable(input)) {
                DataSend.readAvailable(input, reply);
                int status = PaperSizeTable.scanReply(reply);
                if (status != 0) {
                    int finalStatus = status;
                    if (status == 0x600) finalStatus = 0x603;
                    throw new JCPrinter.PrinterException(finalStatus);
                }
                PrintLog.debug(PrinterParser.class.getSimpleName(), "repeatCheckData", "bytesCheckData200Allow is " + HexByteUtils.bytesToHexDebugString(bytesDefault));
                if (containsSequence(reply, bytesDefault)) {
                    return true;
                } else if (containsSequence(reply, bytesAllow)) {
                    SystemClock.sleep(100);
                }
            }
        }
        // After 50 attempts without the ready frame, the wait ends with 0x160B.
        throw new JCPrinter.PrinterException(0x160B);
    }
}
