package printer.protocol;

/**
 * Builders for command frames with the head 55 55 and the tail AA AA.
 */
public class SimpleCommandFrames {

    /**
     * Mode frame: 55 55 DB 01 value checksum AA AA.
     *
     * @param args1 value; only 1-8, 10, 14, 15 and 17 are written, any other value sends 0
     * @return frame
     */
    public static byte[] buildSetModeFrame(int args1) {
        int index = 0;
        byte[] data = new byte[8];

        // Frame head
        data[index++] = 0x55;
        data[index++] = 0x55;

        // Cmd
        data[index++] = (byte) 0xDB;

        // Size
        data[index++] = 0x01;

        // Value
        if ((args1 >= 1 && args1 <= 8) || args1 == 10 || args1 == 14 || args1 == 15 || args1 == 17) {
            data[index] = (byte) args1;
        }
        index++;

        // Checksum: XOR of cmd, size and value
        data[index] = (byte) (data[2] ^ data[3] ^ data[4]);
        ++index;

        // Data Tail
        data[index++] = (byte) 0xAA;

        // Frame tail
        data[index] = (byte) 0xAA;

        return data;
    }

    /**
     * Frame: 55 55 cmd 03 offsetHigh offsetLow arg checksum AA AA, with offset = args1 - 1.
     *
     * @param args1 value, sent as args1 - 1
     * @param type  2 selects cmd 0x86, else 0xD3; 1 sends arg 0, else 1
     * @return frame
     */
    public static byte[] buildPageFrame(int args1, int type) {

        int index = 0;
        byte[] data = new byte[10];

        // Frame head
        data[index++] = 0x55;
        data[index++] = 0x55;

        // Cmd
        if (type == 2) {
            data[index++] = (byte) 0x86;
        } else {
            data[index++] = (byte) 0xD3;
        }

        // Size
        data[index++] = 0x03;

        // Args1 HigherByte:LowerByte
        int offset = args1 - 1;
        data[index++] = (byte) (offset / 256);
        data[index++] = (byte) (offset % 256);

        // Args2
        if (type == 1) {
            data[index++] = 0x00;
        } else {
            data[index++] = 0x01;
        }

        // Checksum: XOR of cmd, size, args1 and args2
        data[index] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6]);
        ++index;

        // Data Tail
        data[index++] = (byte) 0xAA;

        // Frame tail
        data[index] = (byte) 0xAA;

        return data;
    }

    /**
     * Frame: 55 55 cmd 03 offsetHigh offsetLow arg checksum AA AA, with offset = args1 * 200 - 1.
     *
     * @param args1 value, sent as args1 * 200 - 1
     * @param type  2 selects cmd 0x86, else 0xD3; 1 sends arg 0, else 1
     * @return frame
     */
    public static byte[] buildLengthFrame(int args1, int type) {

        int index = 0;
        byte[] data = new byte[10];

        // Frame head
        data[index++] = 0x55;
        data[index++] = 0x55;

        // Cmd
        if (type == 2) {
            data[index++] = (byte) 0x86;
        } else {
            data[index++] = (byte) 0xD3;
        }

        // Size
        data[index++] = 0x03;

        // Args1 HigherByte:LowerByte
        int offset = args1 * 200;
        offset = offset - 1;
        data[index++] = (byte) (offset / 256);
        data[index++] = (byte) (offset % 256);

        // Args2
        if (type == 1) {
            data[index++] = 0x00;
        } else {
            data[index++] = 0x01;
        }

        // Checksum: XOR of cmd, size, args1 and args2
        data[index] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6]);
        ++index;

        // Data Tail
        data[index++] = (byte) 0xAA;

        // Frame tail
        data[index] = (byte) 0xAA;

        return data;
    }

    /**
     * Frame: 55 55 D3 03 offsetHigh offsetLow 02 checksum AA AA, with offset = args1 - 1.
     *
     * @param args1 value, sent as args1 - 1
     * @return frame
     */
    public static byte[] buildOffsetFrame(int args1) {
        int index = 0;
        byte[] data = new byte[10];

        // Frame head
        data[index++] = 0x55;
        data[index++] = 0x55;

        // Cmd
        data[index++] = (byte) 0xD3;

        // Size
        data[index++] = 0x03;

        // Args1 HigherByte:LowerByte
        int offset = args1 - 1;
        data[index++] = (byte) (offset / 256);
        data[index++] = (byte) (offset % 256);

        // Args2
        data[index++] = (byte) 0x2;

        // Checksum: XOR of cmd, size, args1 and args2
        data[index] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6]);
        ++index;

        // Data Tail
        data[index++] = (byte) 0xAA;

        // Frame tail
        data[index] = (byte) 0xAA;

        return data;
    }

    /**
     * Select frame: 55 55 40 01 value checksum AA AA.
     *
     * @param args1 value; only 1-15 are written, any other value sends 0
     * @return frame
     */
    public static byte[] buildSelectFrame(int args1) {
        int index = 0;
        byte[] data = new byte[8];

        // Frame head
        data[index++] = 0x55;
        data[index++] = 0x55;

        // Cmd
        data[index++] = 0x40;

        // Size
        data[index++] = 0x01;

        // Value
        if (args1 >= 1 && args1 <= 15) {
            data[index] = (byte) args1;
        }
        index++;

        // Checksum: XOR of cmd, size and value
        data[index] = (byte) (data[2] ^ data[3] ^ data[4]);
        ++index;

        // Data Tail
        data[index++] = (byte) 0xAA;

        // Frame tail
        data[index] = (byte) 0xAA;

        return data;
    }

    /**
     * Size frame: 55 55 15 02 high low checksum AA AA.
     *
     * @param args1 value, sent as two bytes
     * @return frame
     */
    public static byte[] buildSizeFrame(int args1) {

        int index = 0;
        byte[] data = new byte[9];

        //header
        data[index++] = 0x55;
        data[index++] = 0x55;

        //cmd
        data[index++] = 0x15;

        data[index++] = 0x02;

        //args
        data[index++] = (byte) ((args1) / 256);
        data[index++] = (byte) ((args1) % 256);

        //checksum
        data[index] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5]);

        ++index;

        //tail
        data[index++] = (byte) 0xAA;
        data[index] = (byte) 0xAA;

        return data;
    }


    /** Query frame 55 55 5A 01 code checksum AA AA (answered by CHECK_CODE_REPLY). */
    public static byte[] queryFrame(int code) {
        return checkFrame(0x5A, new byte[]{(byte) code});
    }

    /**
     * Ready check after a packet of rows (55 55 D3 03 rowHigh rowLow level checksum AA AA): the
     * SDK sends level 2; the printer answers level 0 (ready) or 1 (wait).
     */
    public static byte[] buildCheckData(int line, byte level) {
        return checkFrame(0xD3, new byte[]{(byte) (line >> 8), (byte) line, level});
    }

    /** The same check for the row-stream tasks (command 0xD4). */
    public static byte[] buildCheckDataAlt(int line, byte level) {
        return checkFrame(0xD4, new byte[]{(byte) (line >> 8), (byte) line, level});
    }

    /** The row-stream check's "resend" answer (level 3). */
    public static byte[] buildCheckDataExtra(int line) {
        return buildCheckDataAlt(line, (byte) 3);
    }

    static byte[] checkFrame(int cmd, byte[] data) {
        byte[] out = new byte[data.length + 7];
        out[0] = 0x55;
        out[1] = 0x55;
        out[2] = (byte) cmd;
        out[3] = (byte) data.length;
        byte xor = (byte) (cmd ^ data.length);
        for (int i = 0; i < data.length; i++) {
            out[4 + i] = data[i];
            xor ^= data[i];
        }
        out[4 + data.length] = xor;
        out[5 + data.length] = (byte) 0xAA;
        out[6 + data.length] = (byte) 0xAA;
        return out;
    }
}
