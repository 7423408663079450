/*
 * Finds packets inside a raw byte buffer and returns one BinaryPacket for each frame whose check
 * byte matches. A frame is two 0x55 bytes, a type byte, a length byte, that many data bytes, an
 * XOR check byte and two 0xAA bytes. Bytes that do not start a valid frame are stepped over one at
 * a time, so noise between frames is tolerated.
 */
package app.packet;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 解析的数据包,一个完整的二进制数据包格式如下:
 * 0x55	0x55	Type	Length	Data0-Len	CRC	0xAA	0xAA
 *
 * CRC 为 Type、Length 与各数据字节的异或
 */
public class BinaryPacket {

  public byte type = 0;
  /**
   * Starts as an empty array rather than null. The constructor replaces it with the caller's
   * array.
   */
  public byte data[] = new byte[0];

  public BinaryPacket(byte type, byte[] data) {
    this.type = type;
    this.data = data;
  }

  /**
   * 从字节数据中解析数据包，出错时返回空数组
   */
  public static BinaryPacket[] parse(byte[] dataBytes) {

    // A null buffer gives an empty array, not an exception.
    if (dataBytes == null) {
      return new BinaryPacket[0];
    }

    ArrayList<BinaryPacket> result = new ArrayList<BinaryPacket>();
    try {
      // The smallest frame has one data byte and is 8 bytes long, so a start closer than 8 bytes
      // to the end cannot hold a frame.
      for (int i = 0; i <= dataBytes.length - 8;) {
        if (dataBytes[i] != 0x55 || dataBytes[i + 1] != 0x55) {
          i++;
          continue;
        }

        int type = dataBytes[i + 2];
        // The length is read as a signed byte, so 0x80 and above become negative and are rejected
        // below along with zero. Data lengths therefore range from 1 to 127.
        int dataLength = dataBytes[i + 3];

        // The second 0xAA sits at index i+4+len+2, and that index must fall inside the buffer.
        if (dataLength <= 0 // 数据长度为0
            || i + 4 + dataLength + 2 >= dataBytes.length
            || dataBytes[i + 4 + dataLength + 1] != (byte) 0xAA || dataBytes[i + 4 + dataLength + 2] != (byte) 0xAA) {
          i++;
          continue;
        }
        // Type and data bytes are sign-extended, but the check byte is sign-extended the same way,
        // so the comparison agrees with a plain byte XOR. For example, type 01, length 01 and data
        // 10 give check 01^01^10 = 10, for the frame 55 55 01 01 10 10 AA AA.
        int crc = type ^ dataLength;
        for (int ii = 0; ii < dataLength; ii++) {
          crc ^= dataBytes[i + 4 + ii];
        }

        if (crc != dataBytes[i + 4 + dataLength]) {
          i++;
          continue;
        }

        // Only the data bytes are copied out, without the header and trailer.
        result.add(new BinaryPacket((byte) type, Arrays.copyOfRange(dataBytes, i + 4, i + 4 + dataLength)));

        // After a match the scan moves on past the whole packet.
        i += dataLength + 7;
      }

      return result.toArray(new BinaryPacket[0]);
    } catch (Exception e) {
      // Any exception drops the packets already found and returns an empty array.
      return new BinaryPacket[0];
    }
  }

}
