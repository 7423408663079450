package printer.protocol;

/**
 * Builders for command frames with the head 57 46 and the tail AA AA.
 */
public class WfCommandFrames {

    /**
     * Frame: 57 46 cmd 03 offsetHigh offsetLow arg checksum AA AA, with offset = args1 * 200 - 1.
     *
     * @param args1 value, sent as args1 * 200 - 1
     * @param type  2 selects cmd 0x86 and encodes the frame, else cmd 0xD3; 1 sends arg 0, else 1
     * @return frame
     */
    public static byte[] buildWfFrame(int args1, int type) {

        int index = 0;
        byte[] data = new byte[10];

        // Frame head
        data[index++] = 0x57;
        data[index++] = 0x46;

        // Cmd
        if (type == 2) {
            data[index++] = (byte) 0x86;
        } else {
            data[index++] = (byte) 0xD3;
        }

        // Size
        data[index++] = (byte) 0x03;

        // Args1 HigherByte:LowerByte
        int offset = args1 * 200;
        offset = offset - 1;
        data[index++] = (byte) (offset / 256);
        data[index++] = (byte) (offset % 256);

        // Args2
        if (type == 1) {
            data[index++] = (byte) 0x00;
        } else {
            data[index++] = (byte) 0x01;
        }

        // Checksum: XOR of cmd, size, args1 and args2
        data[index] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6]);
        ++index;

        // Data Tail
        data[index++] = (byte) 0xAA;

        // Frame tail
        data[index] = (byte) 0xAA;
        if (type == 2) {
            return CommandFactory.getInstance().encodeFrame(data);
        }
        return data;
    }


    /**
     * Select frame: 57 46 version 40 01 value checksum AA AA.
     *
     * @param args1 value; only 1-12 are written, any other value sends 0
     * @return frame
     */
    public static byte[] buildWfSelectFrame(int args1) {
        int index = 0;
        byte[] data = new byte[9];

        // Frame head
        data[index++] = (byte) 0x57;
        data[index++] = (byte) 0x46;
        data[index++] = CommandFactory.getInstance().getProtocolVersion();
        // Cmd
        data[index++] = (byte) 0x40;

        // Size
        data[index++] = (byte) 0x01;

        // Value
        if (args1 >= 1 && args1 <= 12) {
            data[index] = (byte) args1;
        }
        index++;

        // Checksum: XOR of version, cmd, size and value
        data[index] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5]);
        ++index;

        // Data Tail
        data[index++] = (byte) 0xAA;

        // Frame tail
        data[index] = (byte) (short) 0xAA;

        return data;
    }

}
