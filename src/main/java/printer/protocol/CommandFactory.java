/*
 * Builds byte frames for printer commands. Most frames start with 87, 70 and end with -86, -86;
 * wrapFrame copies a fixed template and sets only those four bytes, while encodeFrame also inserts
 * the protocol version byte after the header and XORs it into the checksum byte before the
 * trailer. The version comes from the last dot-separated part of the app version name. It is
 * loaded when getInstance first creates the shared instance and kept in a static field that the
 * version-carrying builders read.
 */
package printer.protocol;

import android.text.TextUtils;

import app.logging.VersionInfo;
import printer.constants.PrinterConstants;

public class CommandFactory {
    public static byte version;

    public static final byte[] prefixA = new byte[]{0x57, 0x46, (byte) 0xDB};
    public static final byte[] prefixB = new byte[]{0x57, 0x46, 0x62};
    public static final byte[] prefixC = new byte[]{0x57, 0x46, 0x63, 0x01};

    public static CommandFactory instance;

    /**
     * Creates the instance and loads the version on first call; before that the static version is
     * 0.
     */
    public static CommandFactory getInstance() {
        if (instance == null) {
            instance = new CommandFactory();
            instance.loadVersion();
        }
        return instance;
    }

    public byte[] buildStatusA() {
        return wrapFrame(PrinterConstants.STATUS_A);
    }

    public byte[] buildChannelCommand(int channel) {
        // Negative channels get 256 added, so -1 becomes 255; the byte cast below keeps only the
        // low eight bits either way.
        if (channel < 0) channel += -(Byte.MIN_VALUE * 2);
        byte v = this.version;
        byte ch = (byte) channel;
        // The checksum is the XOR of bytes 2 to 5 of the frame; with version 5 and channel 2 it is
        // 5 ^ 33 ^ 1 ^ 2 = 39.
        byte chk = (byte)(v ^ 0x21 ^ 0x01 ^ ch);
        return new byte[]{87, 70, v, 33, 1, ch, chk, -86, -86};
    }

    public byte loadVersion() {
        String appVersion = VersionInfo.getVersionName();
        byte versionCode = -1;
        // Without a version name the byte is -1; otherwise the last segment is parsed and
        // truncated to a byte, so a last segment of 200 gives -56, and a non-numeric one makes
        // Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(appVersion)) {
            String[] segments = appVersion.split("\\.");
            versionCode = (byte) Integer.parseInt(segments[segments.length - 1]);
        }
        return version = versionCode;
    }

    public byte[] buildStatusB() {
        return wrapFrame(PrinterConstants.STATUS_B);
    }

    public byte[] buildStatusC() {
        return wrapFrame(PrinterConstants.STATUS_C);
    }

    public byte[] buildTwoByteCommand(byte param1, byte param2) {
        byte[] data = {87, 70, 19, 2, param1, param2, 0, -86, -86};
        // The checksum covers bytes 2 to 5 here; encodeFrame then inserts the version at index 2
        // and folds it in, giving a ten-byte frame.
        data[6] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5]);
        return encodeFrame(data);
    }

    public byte[] buildStatusG() {
        return wrapFrame(PrinterConstants.STATUS_G);
    }

    public byte[] buildStatusH() {
        return wrapFrame(PrinterConstants.STATUS_H);
    }

    public byte[] buildIndexedCommand(int index) {
        byte[] raw = buildRawCommand(index, (byte) 39);
        return encodeFrame(raw);
    }

    public byte[] buildIndexedCommandAlt(int index) {
        byte[] raw = buildRawCommand(index, (byte) 35);
        return encodeFrame(raw);
    }

    public byte[] buildQueryW() {
        return encodeFrame(PrinterConstants.QUERY_W);
    }

    public byte[] buildQueryT() {
        return encodeFrame(PrinterConstants.QUERY_T);
    }

    public byte[] buildStatusI() {
        return wrapFrame(PrinterConstants.STATUS_I);
    }

    public byte[] buildStatusJ() {
        return wrapFrame(PrinterConstants.STATUS_J);
    }

    public byte[] buildStatusK() {
        return wrapFrame(PrinterConstants.STATUS_K);
    }

    public byte[] buildStatusL() {
        return wrapFrame(PrinterConstants.STATUS_L);
    }

    /**
     * Builds an eight-byte frame with opcode param2, a fixed 1, the low byte of param1 and their
     * XOR as checksum; the indexed builders pass it through encodeFrame to add the version.
     */
    public final byte[] buildRawCommand(int param1, byte param2) {
        byte[] data = {87, 70, param2, 1, (byte) param1, 0, -86, -86};
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);
        return data;
    }

    /**
     * Works on a copy so shared templates stay unchanged; the result is one byte longer than the
     * input, and header and trailer are set again after the insertion.
     */
    public byte[] encodeFrame(byte[] data) {
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        byte checksum = this.readVersion();
        copy = this.insertChecksumByte(copy, checksum);
        copy[0] = 87;
        copy[1] = 70;
        copy[copy.length - 2] = -86;
        copy[copy.length - 1] = -86;
        return copy;
    }

    // Inserts the byte after the two-byte header and folds it into the checksum byte
    public static byte[] insertChecksumByte(byte[] data, byte checksum) {
        // data must hold at least two bytes; the byte three from the end of the result is the one
        // just before the two-byte trailer.
        byte[] result = new byte[data.length + 1];
        System.arraycopy(data, 0, result, 0, 2);
        result[2] = checksum;
        System.arraycopy(data, 2, result, 3, data.length - 2);
        result[result.length - 3] ^= checksum;
        return result;
    }

    /**
     * Returns the value last stored by loadVersion, or 0 if it never ran; readVersion returns the
     * same field.
     */
    public byte getProtocolVersion() {
        return this.version;
    }

    public final byte readVersion() {
        return this.version;
    }

    /**
     * M, N, Q and R go through encodeFrame and so carry the version byte, unlike the status
     * builders that use wrapFrame.
     */
    public byte[] buildStatusM() {
        return this.encodeFrame(PrinterConstants.STATUS_M);
    }

    public byte[] buildStatusN() {
        return this.encodeFrame(PrinterConstants.STATUS_N);
    }

    // Copies the template and sets the header and trailer bytes
    public final byte[] wrapFrame(byte[] data) {
        // The template needs at least four bytes; with fewer, header and trailer overlap or fall
        // outside the array.
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        copy[0] = 87;
        copy[1] = 70;
        copy[copy.length - 2] = -86;
        copy[copy.length - 1] = -86;
        return copy;
    }

    public byte[] buildPingCommand() {
        // Three-byte frames, as also built by the stop and start builders: header plus one opcode,
        // with no checksum or trailer.
        return new byte[]{87, 70, (byte) 76};
    }

    public byte[] buildStatusO() {
        return wrapFrame(PrinterConstants.STATUS_O);
    }

    public byte[] buildStatusP() {
        return wrapFrame(PrinterConstants.STATUS_P);
    }

    public byte[] buildStatusQ() {
        return this.encodeFrame(PrinterConstants.STATUS_Q);
    }

    public byte[] buildStopCommand() {
        return new byte[]{87, 70, (byte) 73};
    }

    public byte[] buildStatusR() {
        return this.encodeFrame(PrinterConstants.STATUS_R);
    }

    public byte[] buildStartCommand() {
        return new byte[]{87, 70, (byte) 27};
    }

    public byte[] buildStatusS() {
        return this.wrapFrame(PrinterConstants.STATUS_S);
    }

    public byte[] buildStatusT() {
        return this.wrapFrame(PrinterConstants.STATUS_T);
    }

    public byte[] buildStatusU() {
        return this.wrapFrame(PrinterConstants.STATUS_U);
    }

    public byte[] buildStatusV() {
        return this.wrapFrame(PrinterConstants.STATUS_V);
    }

    public byte[] buildStatusW() {
        return this.wrapFrame(PrinterConstants.STATUS_W);
    }

    public byte[] buildStatusX() {
        return this.wrapFrame(PrinterConstants.STATUS_X);
    }
}
