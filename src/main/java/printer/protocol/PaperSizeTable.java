/*
 * Scans reply bytes for an 8-byte 55 55 DB frame whose checksum matches, and turns its size code
 * at offset 4 into a length through lengthForCode. Codes in the shared static seenCodes set, which
 * setSeenCodes replaces, are passed over so the scan goes on to later frames.
 */
package printer.protocol;

import callback.ByteCallback;
import java.util.HashSet;

/**
 * Paper-size table: maps the size code of a 55 55 DB reply to a length.
 * Codes in the seen set are skipped. This class is not thread-safe.
 */
public class PaperSizeTable {

    public static HashSet<Byte> seenCodes = new HashSet<>();

    public static int scanReply(byte[] data) {
        if (data == null) {
            // Null input gives 0x0605, which differs from the 0 returned when no frame qualifies.
            return 0x0605;// 1541
        }

        int arrLength = data.length;

        int j = 0;
        while (j < arrLength) {
            // The frame spans j..j+7, so the loop stops before the last seven positions: with 10
            // bytes, j runs 0 to 2.
            int copyEnd = j + 7;

            if (copyEnd >= arrLength) {
                break;
            }

            // As signed bytes, 'U' is 0x55, -86 is 0xAA and -37 is 0xDB.
            if ('U' == data[j] && data[j + 1] == 'U' && data[copyEnd - 1] == -86 && data[copyEnd] == -86 && data[j + 2] == -37 && data[j + 5] == PrinterParser.computeXorChecksum(data, j) && data[j + 2] == -37 && data[j + 5] == PrinterParser.computeXorChecksum(data, j)) {

                if (!seenCodes.contains(data[j + 4])) {
                    // The byte is sign-extended, so codes 0x80 and up become negative and map to
                    // 0.
                    return lengthForCode(data[j + 4]);
                }

            }

            ++j;
        }

        return 0;
    }

    public static void setSeenCodes(byte[] codes) {
        if (codes == null) {
            return;
        }

        // Clearing first makes each call replace the set rather than merge into it.
        seenCodes.clear();

        for (byte code : codes) {
            seenCodes.add(code);
        }
    }

    public static void acceptReply(byte[] data, ByteCallback callBack) {

    }

    /**
     * Most results are code × 256, e.g. 3 gives 768, but codes 10–25 do not follow this; unlisted
     * codes give 0.
     */
    public static int lengthForCode(int code) {
        switch (code) {
            case 1:
                return 256;
            case 2:
                return 512;
            case 3:
                return 768;
            case 4:
                return 1024;
            case 5:
                return 1280;
            case 6:
                return 1536;
            case 7:
                return 1792;
            case 8:
                return 2048;
            case 10:
                return 5120;
            case 11:
                return 6912;
            case 12:
                return 5120;
            case 13:
                return 7424;
            case 14:
                return 3328;
            case 15:
                return 3072;
            case 17:
                return 3840;
            case 18:
                return 3584;
            case 20:
                return 12800;
            case 21:
                return 13056;
            case 22:
                return 13312;
            case 23:
                return 13568;
            case 24:
                return 13824;
            case 25:
                return 14080;
            default:
                break;
        }

        return 0;
    }
}
