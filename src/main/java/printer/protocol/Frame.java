/*
 * Parses and builds frames of the form 0x55 0x55, command byte, size byte, that many payload
 * bytes, an XOR checksum of command, size and payload, then 0xAA 0xAA. parseStream reads the bytes
 * the stream has ready and calls parseAt repeatedly, each time on a fresh Frame, because a Frame
 * returns 0 from parseAt once its flag is set. parseAt locates and validates a frame, and
 * parseBytes splits the matched bytes into the fields. toBytes goes the other way and caches its
 * result in rawBytes.
 */
package printer.protocol;

import app.config.PrintLog;
import app.logging.HexByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Frame extends BaseFrame {

    /**
     * Set after a successful parseAt, which then returns 0 for this instance.
     */
    public boolean flag = false;
    public byte[] startMarker = new byte[]{0x55, 0x55};
    public byte[] command = new byte[]{0};
    public byte[] sizeField = new byte[]{0};
    public byte[] payload = new byte[1];
    public byte[] checksumBytes = new byte[]{0};
    public byte[] endMarker = new byte[]{(byte) 0xAA, (byte) 0xAA};
    public byte[] body = new byte[0];
    public byte[] rawBytes = null;

    public static Frame[] parseStream(InputStream stream) {
        ArrayList<Frame> frames = new ArrayList<>();
        try {
            // Only bytes already available are read, so a frame split across reads is not found by
            // this call.
            int available = stream.available();
            byte[] buffer = new byte[available];
            int read = stream.read(buffer);
            // read may return fewer bytes than available reported; trimming keeps parsing to the
            // bytes actually read.
            if (read != available) {
                byte[] trimmed = new byte[read];
                System.arraycopy(buffer, 0, trimmed, 0, read);
                buffer = trimmed;
            }
            PrintLog.debug(Frame.class.getSimpleName(), "readFromInputStream", "read: " + HexByteUtils.bytesToHexDebugString(buffer));
            Frame frame = new Frame();
            int offset = 0;
            while (true) {
                int end = frame.parseAt(buffer, offset);
                // parseAt returns 0 when no further valid frame exists, ending the loop; otherwise
                // scanning resumes just past the frame found.
                if (end <= 0) break;
                offset = end;
                frames.add(frame);
                frame = new Frame();
            }
        } catch (IOException ignored) {
            // An IOException yields an empty array.
            return new Frame[0];
        }
        return frames.toArray(new Frame[0]);
    }

    public void parseBytes(byte[] bytes) {
        if (bytes.length == 0) {
            throw new IllegalArgumentException("bytes cannot be empty");
        }
        // After rewinding, the fields are filled in order, each reading exactly as many bytes as
        // its array holds (two, one, one, payload, one, two); too few bytes throw
        // BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.put(bytes);
        ((Buffer) buffer).rewind();
        ((ByteBuffer)buffer.get(this.startMarker)).get(this.command).get(this.sizeField);
        // The size field is one byte, read as unsigned (0 to 255).
        int size = HexByteUtils.bytesToLittleEndianInt(this.sizeField);
        this.payload = new byte[size];
        ((ByteBuffer)buffer.get(this.payload)).get(this.checksumBytes).get(this.endMarker);
        // Keeping the input lets toBytes return these exact bytes.
        this.rawBytes = bytes;
    }

    public byte getCommand() {
        return command[0];
    }

    public byte[] getPayload() {
        return payload;
    }

    // Scans for the next frame from offset; returns the index just past it, or 0 if none is found
    public int parseAt(byte[] input, int offset) {
        if (offset < 0 || input == null) {
            PrintLog.error(Frame.class.getSimpleName(), "read", "offset < 0 || byteBuffer == null");
            return 0;
        }
        if (this.flag) return 0;
        int remaining = input.length;
        // Each start index is tried in turn; any mismatch moves on by one byte, so bytes before a
        // frame are skipped.
        for (int start = offset; start < remaining; start++) {
            int i = start + 1;
            try {
                if (input[i - 1] != 85) continue;
                i++;
                if (input[i - 1] != 85) continue;
                byte cmd = input[i++];
                byte payloadSize = input[i++];
                byte checksum = (byte) (cmd ^ payloadSize);
                // The payload size is read as unsigned, so 0xFF means 255 bytes. For 55 55 10 01
                // 07 the checksum byte must be 0x10 ^ 0x01 ^ 0x07 = 0x16, followed by AA AA, and
                // the frame spans 8 bytes.
                for (int p = 0; p < (payloadSize & 0xFF); p++) {
                    checksum ^= input[i++];
                }
                i++;
                byte expectedChecksum = input[i - 1];
                if (checksum != expectedChecksum) continue;
                i++;
                byte marker1 = input[i - 1];
                if (marker1 != -86) continue;
                i++;
                byte marker2 = input[i - 1];
                if (marker2 != -86) continue;
                // i now points just past the second end marker, so length covers the whole frame.
                int length = i - start;
                byte[] frameBytes = new byte[length];
                for (int f = 0; f < length; f++) {
                    frameBytes[f] = input[f + start];
                }
                this.parseBytes(frameBytes);
                this.flag = true;
                this.command = new byte[]{cmd};
                // The returned index is positive for any match, so 0 can only mean none was found.
                return start + length;
            } catch (ArrayIndexOutOfBoundsException ignored) {
                // frame runs past the end of the input, keep scanning
            }
        }
        return 0;
    }

    public byte[] toBytes() {
        // Parsed frames and earlier calls return the cached bytes; fields changed afterwards are
        // not reflected.
        if (this.rawBytes != null) {
            return this.rawBytes;
        }
        ByteBuffer buffer = ByteBuffer.allocate(this.startMarker.length + this.command.length
                + this.sizeField.length + this.payload.length
                + this.checksumBytes.length + this.endMarker.length);
        buffer.put(this.startMarker);
        buffer.put(this.command);
        buffer.put(this.sizeField);
        buffer.put(this.payload);
        byte[] checksum = this.checksumBytes;
        // The checksum is XORed into checksumBytes[0] in place, so it starts from that field's
        // current value; sizeField is written as stored, so a caller must keep it equal to the
        // payload length.
        checksum[0] ^= this.command[0];
        checksum[0] ^= this.sizeField[0];
        for (byte b : this.payload) {
            this.checksumBytes[0] ^= b;
        }
        buffer.put(this.checksumBytes);
        buffer.put(this.endMarker);
        this.rawBytes = buffer.array();
        return this.rawBytes;
    }

    @Override
    public int hashCode() {
        // Frames with the same command byte share a hash code.
        return this.command[0];
    }

    @Override
    public String toString() {
        return " command " + HexByteUtils.bytesToHexDebugString(this.command);
    }
}
