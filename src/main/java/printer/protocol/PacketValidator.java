/*
 * Recognises device status frames inside raw reply buffers and passes what it finds to callbacks.
 * DataTransfer calls isValidFrame or checkFrameAndReport after each read, and a true result ends
 * the exchange with -3.
 */
package printer.protocol;

import app.logging.HexByteUtils;
import callback.ByteCallback;
import callback.PrintCallback;

public class PacketValidator {
    /**
     * Calls cb.onValue only when ReplyParser.findStatusByte(9, data) is not -1, so cb may be null
     * only if no position is found.
     */
    public static void reportFirstMarker(byte[] data, ByteCallback cb) {
        int index = ReplyParser.findStatusByte(9, data);
        if (index != -1) {
            cb.onValue(index);
        }
    }

    // Status frame: 0x57 0x46 0xDB ..., status at +4, trailer 0xAA 0xAA at +6 and +7
    public static boolean isValidFrame(byte[] buf) {
        if (buf == null) return false;
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            // Scanning stops once fewer than eight bytes remain from i, so buffers shorter than 8
            // bytes give false.
            if (i + 7 >= len) return false;
            if (0x57 == buf[i] && buf[i + 1] == 0x46 && buf[i + 7 - 1] == (byte) 0xaa
                    && buf[i + 7] == (byte) 0xaa && buf[i + 2] == (byte) 0xdb) {
                int status = HexByteUtils.toUnsignedInt(buf[i + 4]);
                // The first offset whose marker bytes match decides the result: statuses 1 to 8
                // give true, and any other status returns false without scanning further.
                switch (status) {
                    case 0x01:
                    case 0x02:
                    case 0x03:

                    case 0x04:
                    case 0x05:
                    case 0x06:
                    case 0x07:
                    case 0x08:
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    // Same as isValidFrame, but also verifies the checksum at +5 and reports the status
    public static boolean checkFrameAndReport(byte[] buf, PrintCallback cb) {
        if (buf == null) return false;
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            if (i + 7 >= len) return false;
            // A candidate whose byte at +5 differs from ReplyParser.computeChecksum(buf, i) is
            // skipped, and scanning continues.
            if (0x57 == buf[i] && buf[i + 1] == 0x46 && buf[i + 7 - 1] == (byte) 0xaa
                    && buf[i + 7] == (byte) 0xaa && buf[i + 2] == (byte) 0xdb
                    && buf[i + 5] == ReplyParser.computeChecksum(buf, i)) {
                int status = HexByteUtils.toUnsignedInt(buf[i + 4]);
                switch (status) {
                    case 0x01:
                    case 0x02:
                    case 0x03:

                    case 0x04:
                    case 0x05:
                    case 0x06:
                    case 0x07:
                    case 0x08:
                        // The status reaches cb before true is returned, so cb must be non-null
                        // whenever such a frame is found.
                        cb.onStatus(status);
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }
}
