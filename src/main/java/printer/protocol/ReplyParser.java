package printer.protocol;

import callback.PrintCallback;
import heartbeat.FeatureSwitch;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import app.logging.HexByteUtils;

/**
 * Command reply parser: a collection of static utility methods for extracting useful data from reply data.
 */
public class ReplyParser {

    /**
     * Runs the reply test with the given count.
     *
     * @param max count passed on to the test
     * @param out output stream
     * @param in  input stream
     * @param cb  callback
     * @return test result
     */
    public static int queryTag(int max, OutputStream out, InputStream in, PrintCallback cb) {
        return DataTransfer.runTestWithCount(max, out, in, cb);
    }

    /**
     * Runs the reply test with its default count.
     *
     * @param max not used
     * @param out output stream
     * @param in  input stream
     * @param cb  callback
     * @return test result
     */
    public static int queryTagSimple(int max, OutputStream out, InputStream in, PrintCallback cb) {
        return DataTransfer.runTestWithDefaultCount(out, in, cb);
    }

    /**
     * Formats two bytes as "major.minor" with two decimal places.
     *
     * @param info version data
     * @return formatted version, or "-1" if the data is not two bytes long
     */
    public static String formatVersion(byte[] info) {

        if (info.length != 2) {
            return "-1";
        }

        double result = HexByteUtils.toUnsignedInt(info[0]) + HexByteUtils.toUnsignedInt(info[1]) / 100.0;

        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);

        // Format to 2 decimal places.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);

        return format.format(result);
    }

    /**
     * Scans the reply data for a 57 46 ... AA AA frame and returns its status byte (offset 4)
     * when the checksum at offset 5 matches.
     *
     * @param cmdType command type, decides which reply id is expected at offset 2
     * @param data    reply data
     * @return status byte, or -1
     */
    public static int findStatusByte(int cmdType, byte[] data) {

        for (int index = 0; index < data.length; index++) {
            int end = index + 7;

            if (end >= data.length) {// Out of range.
                break;
            }

            // Frame head 57 46 and frame tail AA AA.
            if ((87 == data[index]) && (data[index + 1] == 70) && (data[end - 1] == -86) && (data[end] == -86)) {

                int validSum = computeChecksum(data, index);

                // Each command type expects its own reply id.
                boolean isValid;
                switch (cmdType) {
                    case 0:
                        isValid = (HexByteUtils.toUnsignedInt(data[index + 2]) == 65);
                        break;
                    case 1:
                        isValid = (HexByteUtils.toUnsignedInt(data[index + 2]) == 66);
                        break;
                    case 2:
                        isValid = (HexByteUtils.toUnsignedInt(data[index + 2]) == 67);
                        break;
                    case 5:
                        isValid = (HexByteUtils.toUnsignedInt(data[index + 2]) == 70);
                        break;
                    case 6:
                        isValid = (HexByteUtils.toUnsignedInt(data[index + 2]) == 71);
                        break;
                    case 7:
                        isValid = (HexByteUtils.toUnsignedInt(data[index + 2]) == 72);
                        break;
                    case 9:
                        isValid = (HexByteUtils.toUnsignedInt(data[index + 2]) == 74);
                        break;
                    default:
                        isValid = false;
                        break;
                }

                // A frame with an unexpected reply id ends the search.
                if (!isValid) {
                    return -1;
                }

                if (validSum == data[index + 5]) {
                    return data[index + 4];
                }
            }
        }

        return -1;
    }

    /**
     * Parse the reply data to get the RFID label state.
     *
     * @param data reply data
     * @return map containing the RFID label and label state
     */
    public static HashMap<String, Object> parseTagInfo(byte[] data) {

        // RFID label information collection
        HashMap<String, Object> tagInfo = new HashMap<>(7);

        if (containsSequence(data, CommandFactory.getInstance().buildStartCommand())) {
            boolean paperNo = (containsSequence(data, CommandFactory.getInstance().buildStatusS()));
            if (paperNo) {
                fillDefaults(tagInfo);

            } else {
                // Check the frame and parse the RFID label content.
                tagInfo = parseTagReply(data);
            }

        } else {
            // Default RFID label information
            fillDefaults(tagInfo);
        }

        return tagInfo;
    }


    /**
     * Formats two bytes as "major.minor" with two decimal places.
     *
     * @param info revision data
     * @return formatted revision, or "-1" if the data is not two bytes long
     */
    public static String formatRevision(byte[] info) {

        if (info.length != 2) {
            return "-1";
        }

        double result = HexByteUtils.toUnsignedInt(info[0]) + HexByteUtils.toUnsignedInt(info[1]) / 100.0;

        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);

        // Format to 2 decimal places.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);

        return format.format(result);
    }

    /**
     * Command reply check.
     *
     * @param count count passed on to the test when mode is not 1
     * @param mode  1 runs the test with its default count
     * @param out   output stream
     * @param in    input stream
     * @param cb    callback
     * @param check true: no error is reported through the callback
     * @return whether check passed
     */

    public static boolean checkCommandResult(int count, int mode, OutputStream out, InputStream in, PrintCallback cb, boolean check) {

        boolean reset = (mode == 1);
        if (reset) {
            // Read the reply data.
            int status = DataTransfer.runTestWithDefaultCount(out, in, cb);

            if ((status != -1)) {
                // 0 means success.
                return status == 0;

            } else if (check) {
                FeatureSwitch.getInstance().setEnabled(true);
                return false;

            } else {
                FeatureSwitch.getInstance().setEnabled(true);
                cb.onErrorCode(16);

                return false;
            }

        } else {
            // Read the reply data.
            int status = DataTransfer.runTestWithCount(count, out, in, cb);

            if (status != -1) {
                // 0 means success.
                return status == 0;

            } else if (check) {
                return false;

            } else {
                cb.onErrorCode(16);

                return false;
            }
        }
    }

    /**
     * Calculate the checksum.
     *
     * @param data   data whose checksum is calculated
     * @param _index frame start index
     * @return XOR result, or -1 if the length byte does not fit the data
     */
    public static int computeChecksum(byte[] data, int _index) {
        int checkSum = data[_index + 2] ^ data[_index + 3];

        int base_index = _index + 3;
        if (data[base_index] < (data.length - 3 - _index)) {
            // XOR the id byte, the length byte and the data bytes that follow.
            for (int i = 1; i <= data[base_index]; ++i) {
                checkSum ^= data[base_index + i];
            }

            return checkSum;
        } else {
            return -1;
        }
    }

    /**
     * Parse the valid RFID label data.
     *
     * @param data reply data
     * @return RFID label map
     */
    public static HashMap<String, Object> parseRfidBlock(byte[] data) {

        // RFID label information collection
        HashMap<String, Object> tagInfo = new HashMap<>(7);

        byte[] uuid = new byte[8];
        int uuidLen = 0;
        int count = 12;
        int index = 4;
        int j = 0;

        if (data.length <= count) {
            fillDefaults(tagInfo);
            return tagInfo;
        }

        // Parse the RFID label Uuid: start from the 5th byte and process the next 8 bytes.
        for (int i = index; i < count; ++i) {
            uuid[j] = data[i];
            ++j;
        }

        // Pass the RFID label Uuid value
        tagInfo.put("RfidUuid", HexByteUtils.bytesToHexString(uuid));

        // Parse the RFID label code: length byte followed by the code
        uuidLen = HexByteUtils.toUnsignedInt(data[count]);
        j = 0;

        int len = count + uuidLen + 1;
        if (len >= data.length) {
            fillDefaults(tagInfo);
            return tagInfo;
        }
        byte[] barcode = new byte[uuidLen];

        int i = count + 1;

        for (; i < len; ++i) {
            barcode[j] = data[i];
            ++j;
        }

        // Pass the RFID label code value

        tagInfo.put("RfidBarCode", new String(barcode));

        // Parse the RFID batch number: length byte followed by the number
        count = len;
        uuidLen = HexByteUtils.toUnsignedInt(data[len]);
        len = count + uuidLen + 1;
        if (len + 4 >= data.length) {
            fillDefaults(tagInfo);
            return tagInfo;
        }
        j = 0;
        byte[] endata = new byte[uuidLen];
        ++count;
        for (i = count; i < len; ++i) {
            endata[j] = data[i];
            ++j;
        }

        // Pass the RFID batch number value.
        tagInfo.put("RfidBatchSerialNumber", new String(endata));

        // Parse the total RFID label paper amount: two bytes after the batch number.
        count = len;
        len = count + 1;
        int allMetres = HexByteUtils.toUnsignedInt(data[count]) * 256 + HexByteUtils.toUnsignedInt(data[len]);
        tagInfo.put("RfidAllPaperMetres", allMetres);

        // Parse the used RFID label paper amount: the next two bytes.
        len = len + 1;
        count = len + 1;
        int usedMetres = HexByteUtils.toUnsignedInt(data[len]) * 256 + HexByteUtils.toUnsignedInt(data[count]);
        tagInfo.put("RfidUsedPaperMetres", usedMetres);

        //Parse the consumables type.
        len = count + 1;
        int value = HexByteUtils.toUnsignedInt(data[len]);
        tagInfo.put("RfidConsumablesType", value);
        tagInfo.put("RfidDefaultState", 0);

        return tagInfo;
    }

    /**
     * Reply command check: check whether big array a contains little array b.
     *
     * @param a big array
     * @param b little array
     * @return whether big array a contains little array b
     */
    public static boolean containsSequence(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;

        // Edge case: empty arrays
        if (aLen == 0 || bLen == 0) {
            return false;
        }

        for (int i = 0; i < aLen; i++) {
            // Not equal
            if (a[i] != b[0]) {
                continue;
            }

            boolean match = true;
            // Check whether the remaining bytes are equal.
            for (int j = 1; j < bLen; j++) {
                if (i + j >= aLen || a[i + j] != b[j]) {
                    match = false;
                    break;
                }
            }

            if (match) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reply command check: check whether array a contains b followed by a frame of the given size
     * with a valid checksum and an AA AA tail.
     *
     * @param a    array
     * @param b    array
     * @param size frame size
     * @return whether such a frame was found
     */
    public static boolean containsValidFrame(byte[] a, byte[] b, int size) {
        int aLen = a.length;
        int bLen = b.length;

        // Edge case: empty array or size
        if (aLen == 0 || size == 0) {
            return false;
        }

        // The match flag is cleared for each candidate position.
        boolean match = false;

        for (int i = 0; i < aLen; i++) {
            // Not equal, or the frame does not fit
            if (a[i] != b[0] || i + size > aLen) {
                continue;
            }
            match = false;

            // Check whether the remaining bytes are equal.
            for (int j = 1; j < bLen && a[i + j] == b[j]; j++) {
                if (j == bLen - 1) {
                    match = true;
                }
            }

            if (match) {
                // XOR from the last byte of b up to the checksum byte.
                int len = size - bLen - 2;
                byte _val = a[i + bLen - 1];
                for (int j = 1; j < len; j++) {
                    _val = (byte) (_val ^ a[i + bLen + j - 1]);
                }

                if ((_val == a[i + bLen + len - 1]) &&
                        (a[i + bLen + len] == -86) && (a[i + bLen + len + 1] == -86)) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reply command check: check whether array a starts with array b and its body has a valid XOR checksum.
     *
     * @param a big array
     * @param b little array
     * @return whether array a starts with b and the checksum matches
     */
    public static boolean matchesHeaderAndChecksum(byte[] a, byte[] b) {

        int aLen = a.length;
        int bLen = b.length;

        // Edge case: empty arrays
        if (aLen == 0 || aLen < bLen) {
            return false;
        }

        boolean match = true;

        // Check for equality from the beginning
        for (int i = 0; i < bLen; i++) {
            if (a[i] != b[i]) {
                match = false;
                break;
            }
        }

        if (match) {
            // Validate the checksum.
            List<Byte> list = new ArrayList<>();

            for (int i = 2; i < aLen; i++) { // Start the for loop after the header.
                if ((i + 1 < aLen) && (a[i] == a[i + 1] && a[i + 1] == (byte) 0xaa)) {
                    // Stop the loop at the tail.
                    break;
                }
                list.add(a[i]);
            }

            int size = list.size();
            int _val = 0;
            // The last element is the checksum.
            for (int i = 0; i < size - 1; i++) {
                _val = _val ^ list.get(i);
            }

            // Compare the checksum.
            if (size > 0 && _val == list.get(size - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reply command check: find a 57 46 frame whose id matches b[2] and extract its data block
     * when the checksum and the frame tail are valid.
     *
     * @param a big array
     * @param b little array
     * @return data block, null if the length byte is 0 or nothing was found
     */
    public static byte[] extractPayload(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] data = null;

        for (int i = 0; i < aLen; i++) {
            // Not equal
            if (a[i] != 87) {
                continue;
            }

            if ((i + bLen + 1 <= aLen) && (a[i + 1] == 70) && (a[i + 2] == b[2])) {
                int len = HexByteUtils.toUnsignedInt(a[i + 3]);
                // RFID label storage byte array
                if (len == 0) {
                    return null;

                } else {
                    data = new byte[len];
                }

                int frameLen = len + 7;
                if ((a[i] == 87) && (i + frameLen <= aLen)) {
                    // XOR from the last byte of b up to the checksum byte.
                    int start = i + bLen - 1;
                    byte _val = a[start];
                    int checkLen = frameLen - bLen - 2;
                    for (int j = 1; j < checkLen; j++) {
                        _val = (byte) (_val ^ a[start + j]);
                    }

                    int keyLen = i + bLen + checkLen;

                    // Check the checksum and the frame tail.
                    if ((_val == a[keyLen - 1]) && (a[keyLen] == -86) && (a[keyLen + 1] == -86)) {
                        for (int count = 0, j = i + bLen + 1; count < len; count++) {
                            data[count] = a[j + count];
                        }
                        return data;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parse the reply data and return the valid RFID label.
     *
     * @param data reply data
     * @return RFID label map
     */
    public static HashMap<String, Object> parseTagReply(byte[] data) {
        // RFID label information collection
        HashMap<String, Object> tagInfo = new HashMap<>(7);

        int blockLen = 0;
        int arrLen = data.length;

        for (int i = 0; i < arrLen; i++) {
            if (data[i] == 87) {
                if ((i + 3 + 1 <= arrLen) && (data[i + 1] == 70) && (data[i + 2] == 27)) {
                    blockLen = HexByteUtils.toUnsignedInt(data[i + 3]);
                }
            }

            // Skip positions until a block length has been read.
            if (blockLen == 0) {
                continue;
            }

            int frameLen = blockLen + 7;
            if ((data[i] == 87) && (i + frameLen <= arrLen)) {
                // XOR from the id byte up to the checksum byte.
                int start = i + 2;
                byte _val = data[start];
                int len = frameLen - 3 - 2;
                for (int j = 1; j < len; j++) {
                    _val = (byte) (_val ^ data[start + j]);
                }

                int end = i + 3 + len;

                // Check the checksum and the frame tail.
                if ((_val == data[end - 1]) && (data[end] == -86) && (data[end + 1] == -86)) {
                    return parseRfidBlock(data);
                }
            }
        }

        fillDefaults(tagInfo);

        return tagInfo;
    }

    /**
     * Wait for a reply, send the query frame with retries, and return whether the command succeeded.
     *
     * @param out         output stream
     * @param in          input stream
     * @param cb          callback
     * @param cmdType     command type
     * @param blockCaller true: frames are checked without reporting errors through the callback
     * @return whether the command succeeded
     */
    public static boolean sendWithRetries(OutputStream out, InputStream in, PrintCallback cb, int cmdType, boolean blockCaller) {

        // Send result
        boolean state = false;
        boolean isPrepared = false;

        try {
            byte[] _ret = new byte[20];
            int totalAttempts = 0;

            // Wait up to 50 x 10 ms for reply data.
            while (totalAttempts < 50) {
                if (in.available() > 0) {
                    isPrepared = true;
                    break;
                }
                Thread.sleep(10L);
                totalAttempts++;
            }

            // Reply meaning success
            byte[] mRequest = WfCommandFrames.buildWfFrame(cmdType, 0);

            // Reply meaning not done yet
            byte[] sRequest = WfCommandFrames.buildWfFrame(cmdType, 1);

            // Query sent on each retry
            byte[] request = WfCommandFrames.buildWfFrame(cmdType, 2);

            // Validate the reply packet.
            if (isPrepared) {
                // Read the reply.
                in.read(_ret);

                // Handle exceptions.
                if (blockCaller ? PacketValidator.isValidFrame(_ret) : PacketValidator.checkFrameAndReport(_ret, cb)) {
                    return state; // exit

                } else {
                    // Verify the reply bytes.
                    if (containsSequence(_ret, mRequest)) {
                        // Received
                        state = true;
                        return state;

                    } else {

                        if (containsSequence(_ret, sRequest)) {

                            // 100ms
                            Thread.sleep(100L);

                            // Attempt 50 times.
                            for (int i = 0; i < 50; i++) {
                                _ret = new byte[20];
                                out.write(request);
                                isPrepared = false;
                                totalAttempts = 0;
                                while (totalAttempts < 50) {
                                    if (in.available() > 0) {
                                        isPrepared = true;
                                        break;
                                    }
                                    Thread.sleep(10L);
                                    totalAttempts++;
                                }

                                if (isPrepared) {
                                    // Read the reply.
                                    in.read(_ret);

                                    // Handle exceptions.
                                    if (blockCaller ? PacketValidator.isValidFrame(_ret) : PacketValidator.checkFrameAndReport(_ret, cb)) {
                                        return state; // exit

                                    } else {
                                        // success or not done yet
                                        if (containsSequence(_ret, mRequest)) {
                                            state = true;
                                            return state;

                                        } else if (containsSequence(_ret, sRequest)) {
                                            Thread.sleep(100L);
                                        }
                                    }
                                }
                            }

                            // Retries used up.
                            if (!blockCaller) {
                                FeatureSwitch.getInstance().setEnabled(true);
                                cb.onErrorCode(16);
                            }

                            return state;// exit
                        }

                        // neither success nor not-done reply: attempt 10 times
                        totalAttempts = 0;
                        for (int i = 0; i < 10; i++) {
                            _ret = new byte[20];
                            out.write(request);
                            isPrepared = false;
                            totalAttempts = 0;
                            while (totalAttempts < 50) {
                                if (in.available() > 0) {
                                    isPrepared = true;
                                    break;
                                }
                                Thread.sleep(10L);
                                totalAttempts++;
                            }

                            if (isPrepared) {
                                // Read the reply.
                                in.read(_ret);

                                // Handle exceptions.
                                if (blockCaller ? PacketValidator.isValidFrame(_ret) : PacketValidator.checkFrameAndReport(_ret, cb)) {
                                    return state; // exit

                                } else {
                                    // success or not done yet
                                    if (containsSequence(_ret, mRequest)) {
                                        return state = true;

                                    } else if (containsSequence(_ret, sRequest)) {
                                        Thread.sleep(100L);
                                    }
                                }
                            }
                        }

                        // Retries used up.
                        if (!blockCaller) {
                            FeatureSwitch.getInstance().setEnabled(true);
                            cb.onErrorCode(16);
                        }

                        return state;// exit
                    }
                }
            }

            // No reply yet: retry 50 times.

            totalAttempts = 0;
            for (int i = 0; i < 50; i++) {
                _ret = new byte[20];
                out.write(request);
                isPrepared = false;
                totalAttempts = 0;
                while (totalAttempts < 50) {
                    if (in.available() > 0) {
                        isPrepared = true;
                        break;
                    }
                    Thread.sleep(10L);
                    totalAttempts++;
                }

                if (isPrepared) {
                    // Read the reply.
                    in.read(_ret);

                    // Handle exceptions.
                    if (blockCaller ? PacketValidator.isValidFrame(_ret) : PacketValidator.checkFrameAndReport(_ret, cb)) {
                        return state; // exit

                    } else {
                        // success or not done yet
                        if (containsSequence(_ret, mRequest)) {
                            return state = true;

                        } else if (containsSequence(_ret, sRequest)) {
                            Thread.sleep(100L);
                        }
                    }
                }
            }

            // Retries used up.
            if (!blockCaller) {
                FeatureSwitch.getInstance().setEnabled(true);
                cb.onErrorCode(16);
            }

            return false;
        } catch (Exception e) {
            if (!blockCaller) {
                FeatureSwitch.getInstance().setEnabled(true);
                cb.onErrorCode(19);
            }
        }

        return state;
    }

    /**
     * Default rfid data.
     *
     * @param tagInfo data block
     */
    public static void fillDefaults(HashMap<String, Object> tagInfo) {
        //rfid_uuid
        tagInfo.put("RfidUuid", "");
        tagInfo.put("RfidBarCode", "");
        tagInfo.put("RfidBatchSerialNumber", "");
        // Total RFID label paper
        tagInfo.put("RfidAllPaperMetres", -1);
        // Used RFID label paper
        tagInfo.put("RfidUsedPaperMetres", -1);
        //rfid_type
        tagInfo.put("RfidConsumablesType", -1);
        //rfid_default_state
        tagInfo.put("RfidDefaultState", -1);
    }
}
