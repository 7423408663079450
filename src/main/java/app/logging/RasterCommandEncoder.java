/*
 * Turns a bitmap with one pixel level per byte into printer line commands. encodeImage passes the
 * rows to splitIntoRuns, which can trim blank rows, cuts the image into blocks of tWidth rows and
 * merges runs of equal rows. Each run goes through extractRow and then encodeRun, which picks
 * buildSolidLine for a row of one value and buildPatternLine otherwise; buildPatternLine packs
 * levels two per byte and compresses them with compressRle. Every splitIntoRuns call writes the
 * static columnCount, so concurrent calls share it.
 */
package app.logging;

import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder;
import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder.PixelCell;
import printer.info.PrintCommandBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 图像行数据压缩编码指令
 */
public class RasterCommandEncoder {
    /**
     * Rows per block; splitIntoRuns sets it to tWidth before its boundary tests.
     */
    public static int columnCount = 200;

    /**
     * One run found by compressRle: position is the index in the data array where the single copy
     * of byteValue sits, and repeatCount is from 4 to 127.
     */
    public static class RepeatInfo {
        public int position;
        public byte byteValue;
        public int repeatCount;

        public RepeatInfo(int position, byte byteValue, int repeatCount) {
            this.position = position;
            this.byteValue = byteValue;
            this.repeatCount = repeatCount;
        }

        @Override
        public String toString() {
            return "RepeatInfo{" +
                    "position=" + position +
                    ", byteValue=" + byteValue +
                    ", repeatCount=" + repeatCount +
                    '}';
        }
    }
    /**
     * Uses the first width cells, zero-padded to a multiple of 8, which also keeps the count even
     * for packNibblePairs. Example: 16 cells with no run of four equal packed bytes give 8 data
     * bytes and no index bytes.
     */
    public static List<Byte> buildPatternLine(List<PixelCell> commands, int currentLineNum, byte lineNumHigh, byte lineNumLow, int width) {
        List<Byte> cmd = new ArrayList<>();
        byte[] sendCommands = extractPixelBytes(commands, width);
        if ((sendCommands.length % 8) != 0) {
            int count = 8 - (sendCommands.length % 8);
            ByteBuffer buffer = ByteBuffer.allocate(sendCommands.length + count);
            buffer.put(sendCommands);
            for (int j = 0; j < count; j++) {
                buffer.put((byte) 0x00);
            }
            sendCommands = buffer.array();
        }
        int i;

        byte[] packed = packNibblePairs(sendCommands);
        byte[][] bytes = compressRle(packed);
        byte[] indexBytes = bytes[0];
        byte[] dataBytes = bytes[1];
        // Counts from the 0x86 byte to the last data byte: 0x86, the two line-number bytes and the
        // count byte make the 4, and the index-length byte is the 1. The example above gives 13,
        // sent as 0x00 0x0D.
        int dataLen = bytes[0].length + 1 + 4 + bytes[1].length;
        byte dh = (byte) (dataLen / 256);
        byte dl = (byte) (dataLen % 256);
        /**
         * 0x55							协议头
         * 0x55							协议头
         * 0x8D							命令
         * 数据长度(高字节在前低字节在后)
         * 0x86							命令
         * 行号(高字节在前低字节在后)
         * 行数
         * RepeatInfo Count
         */
        cmd.add((byte) 0x55);
        cmd.add((byte) 0x55);
        cmd.add((byte) 0x8D);
        cmd.add(dh);
        cmd.add(dl);
        cmd.add((byte) 0x86);
        cmd.add(lineNumHigh);
        cmd.add(lineNumLow);
        cmd.add((byte) currentLineNum);
        // This is the index length, two bytes per run, so twice the number of runs.
        cmd.add((byte) bytes[0].length);
        // The checksum is the XOR of every byte between the 0x55 header and the checksum itself;
        // XOR order does not change the result.
        byte checksum = (byte) 0x8D;
        checksum ^= dh;
        checksum ^= dl;
        checksum ^= (byte) 0x86;
        checksum ^= lineNumLow;
        checksum ^= lineNumHigh;
        checksum ^= (byte) currentLineNum;
        checksum ^= (byte) bytes[0].length;


        for (i = 0; i<indexBytes.length; i++) {
            cmd.add(indexBytes[i]);
            checksum ^= indexBytes[i];
        }
        for (i = 0; i<dataBytes.length; i++) {
            cmd.add(dataBytes[i]);
            checksum ^= dataBytes[i];
        }
        cmd.add(checksum);
        cmd.add((byte) 0xAA);
        cmd.add((byte) 0xAA);

        return cmd;
    }
    /**
     * Frame for rows that hold one value: width goes in the fill position, and encodeRun passes
     * the row's single inverted level there. The payload is always five bytes, hence the length
     * 0x00 0x05.
     */
    public static List<Byte> buildSolidLine(int lineNum, byte lineNumHigh, byte lineNumLow, int width) {
        List<Byte> cmd = new ArrayList<>();

        /**
         * 0x55
         * 0x55
         * 0x8D
         * 0x00
         * 0x05
         * 0x84
         * 行号1
         * 行号2
         * 行数
         * 填充值
         * CRC8 xor
         * 0xAA
         * 0xAA
         */
        cmd.add((byte) 0x55);
        cmd.add((byte) 0x55);
        cmd.add((byte) 0x8D);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x05);
        cmd.add((byte) 0x84);
        cmd.add(lineNumHigh);
        cmd.add(lineNumLow);
        cmd.add((byte) lineNum);
        cmd.add((byte) width);
        // 0x0C = 0x8D ^ 0x00 ^ 0x05 ^ 0x84
        cmd.add((byte) (lineNum ^ (lineNumHigh ^ 0x0C ^ lineNumLow) ^ width));
        cmd.add((byte) 0xAA);
        cmd.add((byte) 0xAA);
        return cmd;
    }

    /**
     * Example: {1, 2, 2, 2, 2, 2, 3} gives data {1, 2, 3} and index {0x0A, 0x01}, with the five 2s
     * kept once at data position 1.
     */
    public static byte[][] compressRle(byte[] source) {
        if (source == null || source.length == 0)
            throw new IllegalArgumentException("Byte array cannot be null or empty");

        ArrayList<RepeatInfo> repeats = new ArrayList<>();
        byte runByte = source[0];
        int runLength = 1;
        List<Byte> literals = new ArrayList<>();
        // The loop runs one step past the end to flush the last run, and the i < source.length
        // guards keep that step from reading source[i]. Runs stop at 0x7F so the count fits in
        // seven bits: 130 equal bytes become a run of 127 plus three literal bytes.
        for (int i = 1; i <= source.length; i++) {
            if (i < source.length && source[i] == runByte && runLength < 0x7f) {
                runLength++;
            } else {
                // Runs of 4 or more become an index entry plus one data byte; shorter runs are
                // copied byte for byte.
                if (runLength >= 4) {
                    repeats.add(new RepeatInfo(literals.size(), runByte, runLength));
                    literals.add(source[i - 1]);
                }
                if (runLength < 4) {
                    for (int j = i - runLength; j < i; j++) {
                        literals.add(source[j]);
                    }
                }
                if (i < source.length) {
                    runByte = source[i];
                    runLength = 1;
                }
            }

        }

        byte[] data = new byte[literals.size()];
        for (int i = 0; i < literals.size(); i++) {
            data[i] = literals.get(i);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (int i = 0; i < repeats.size(); i++) {
            StringBuilder binaryString = new StringBuilder("00000000");
            RepeatInfo repeat = repeats.get(i);
            String countBits = Integer.toBinaryString(repeat.repeatCount);
            // Places the count so that it ends at bit 1, giving count << 1: a count of 5 gives
            // 00001010. Bit 0 flags a position of 256 or more, and only the low byte of the
            // position follows.
            binaryString.replace(binaryString.length() - (countBits.length() + 1), binaryString.length() - (countBits.length() + 1) + countBits.length(), countBits);
            int repeatPosition = repeat.position;
            byte repeatPositionHigh = (byte) (repeatPosition / 256);
            byte repeatPositionLow = (byte) (repeatPosition % 256);
            if(repeatPositionHigh >= 1) {
                //标记高字节存在
                binaryString.replace(7,8, "1");
            }
            outputStream.write((byte) Integer.parseInt(binaryString.toString(), 2));
            outputStream.write(repeatPositionLow);
        }
        byte[] bytes = null;
        try {
            bytes = outputStream.toByteArray();
            outputStream.close();
        } catch (IOException e) {

        }
        return new byte[][]{bytes, data};
    }

    /**
     * 0 becomes 15, 3 becomes 12, and 15 becomes 0.
     */
    public static byte invertNibble(byte val) {
        return (byte) (((15 - val) & 0x0f));
    }

    /**
     * 0x0A and 0x05 give 0xA5.
     */
    public static byte combineNibbles(int val1, int val2) {
        return (byte) (val1 << 4 | val2 & 0x0f);
    }

    /**
     * An odd trailing byte is dropped; null gives null.
     */
    public static byte[] packNibblePairs(byte[] source) {
        if (source != null) {
            byte[] data = new byte[source.length / 2];
            for (int i = 0; i < data.length; i++) {
                int index = i * 2;
                data[i] = combineNibbles(source[index], source[index + 1]);
            }
            return data;
        }
        return null;
    }

    /**
     * Fewer cells than count give a shorter array.
     */
    public static byte[] extractPixelBytes(List<PixelCell> commands, int count) {
        int s = Math.min(commands.size(), count);
        byte[] data = new byte[s];
        for (int i = 0; i < s; i++) {
            data[i] = (byte) (commands.get(i).value);
        }
        return data;
    }

    /**
     * width is the number of bytes per row and becomes pageWidth; pageHeight keeps the height from
     * before any blank-row trimming.
     */
    public static PageData encodeImage(byte[] bk, int width, int height, int tWidth, int dataLength, boolean isTest) {
        List<List<List<Byte>>> linesByteList = splitIntoRuns(bk, width, height, tWidth, dataLength, isTest);
        PageData pageData = PrintDataEncoder.toPageData(linesByteList);
        pageData.pageHeight = height;
        pageData.pageWidth = width;
        return pageData;
    }

    /**
     * Inverts each level in the row and counts runs of equal values: {0, 0, 15} becomes {15, 15,
     * 0}, which gives priority 2 and commandType 0, the last level. Both lists share the same
     * PixelCell objects.
     */
    public static PrintCommandBuffer extractRow(byte[] bk, int byteWidth, int rowIndex) {
        int runCount = -1;

        PrintCommandBuffer buffer = new PrintCommandBuffer();
        List<PixelCell> pendingCommands = new ArrayList<>();
        List<PixelCell> sentCommands = new ArrayList<>();
        buffer.pendingCommands = pendingCommands;
        buffer.sentCommands = sentCommands;

        byte[] rowData = new byte[byteWidth];
        System.arraycopy(bk, rowIndex * byteWidth, rowData, 0, byteWidth);
        int columnIndex = 0;
        byte currentValue = 0x00;

        for (int i = 0; i < byteWidth; i++) {
            byte iv = invertNibble(rowData[i]);
            PixelCell pixelCommand = new PixelCell(columnIndex++, iv);
            if (runCount == -1) {
                runCount = 1;
                currentValue = iv;
            } else if (iv != currentValue) {
                // 颜色不相同时计数加 1
                runCount++;
                currentValue = iv;
            }
            pendingCommands.add(pixelCommand);
            sentCommands.add(pixelCommand);
        }
        buffer.priority = runCount;
        buffer.commandType = currentValue;

        return buffer;
    }

    /**
     * A priority of 1 means the row has one level throughout, so the five-byte solid frame carries
     * it. tWidth here is the dataLength from splitIntoRuns and caps the cells that
     * buildPatternLine encodes.
     */
    public static List<Byte> encodeRun(int lineNumber, int lineCount, PrintCommandBuffer buffer, int tWidth) {
        List<PixelCell> last = buffer.sentCommands;
        byte lineNumHigh = (byte) (lineNumber / 256);
        byte lineNumLow = (byte) (lineNumber % 256);

        if (buffer.priority == 1) {
            //填充色 黑/白
            return buildSolidLine(lineCount, lineNumHigh, lineNumLow, buffer.commandType);
        }
        return buildPatternLine(last, lineCount, lineNumHigh, lineNumLow, tWidth);
    }

    public static List<List<List<Byte>>> splitIntoRuns(byte[] bk, int byteWidth, int height, int tWidth, int dataLength, boolean isTest) {
        //每个画幅的行数
        columnCount = tWidth;
        // Trailing blank rows and then leading blank rows, as PrintDataEncoder counts them, are
        // cut from bk and from height.
        if (isTest) {
            //去掉头尾部白色空行
            //1 如果尾部有连续空白则去除尾部空白行
            int blankLine = PrintDataEncoder.countTrailingBlankRows(bk, byteWidth);
            if (blankLine > 0) {
                //大于0表示有连续空白需去除
                byte[] t = new byte[bk.length - byteWidth * blankLine];
                System.arraycopy(bk, 0, t, 0, t.length);
                bk = t;
            }
            //2 如果头部有连续空白则去除头部空白行
            int blankLine2 = PrintDataEncoder.countBlankRows(bk, byteWidth);
            if (blankLine2 > 0) {
                //大于0表示有连续空白需去除
                byte[] t = new byte[bk.length - byteWidth * blankLine2];
                System.arraycopy(bk, byteWidth * blankLine2, t, 0, t.length);
                bk = t;
            }
            //高度减去头尾部空白行
            height = height - blankLine - blankLine2;
        }
        // totalByteList holds one list per block. similarLineRunCount is the length of the pending
        // run of equal rows, which ends at the previous row and is not yet encoded.
        List<List<List<Byte>>> totalByteList = new ArrayList<>();
        List<List<Byte>> lineByteList = new ArrayList<>();
        int similarLineRunCount = 1;
        byte[] previousRowData = new byte[byteWidth];
        for (int i = 0; i < height; i++) {
            byte[] rowData = new byte[byteWidth];
            // A row closes its block when it is the block's tWidth-th row or the image's last row.
            // A block start never joins a run, because the previous block was flushed at its last
            // row.
            boolean lastRow = i % columnCount == (tWidth - 1) || i == height - 1;
            System.arraycopy(bk, byteWidth * i, rowData, 0, byteWidth);
            // A first row that is also the last goes out at once through the block-start branch.
            if (i == 0 && !lastRow) {
                //表示第一行
            } else if (i % columnCount == 0) {
                //表示满足每次打印最大宽度
                if (i == height - 1) {
                    //表示最后一行
                    lineByteList.add(encodeRun(i, 1, extractRow(bk, byteWidth, i), dataLength));
                    totalByteList.add(lineByteList);
                    //清空画幅数据
                    lineByteList = new ArrayList<>();
                    similarLineRunCount = 0;
                } else {
                    //表示前面为满一个画幅
                    similarLineRunCount = 1;
                }
            } else {
                int previousRowIndex;
                if (PrintDataEncoder.prefixEquals(byteWidth, previousRowData, rowData)) {
                    // previousRowData与rowData相同
                    if (similarLineRunCount >= 255) {
                        // A run is capped at 255 rows so that its count fits one byte: the full
                        // run from i - 255 is sent and counting restarts at this row.
                        previousRowIndex = i - similarLineRunCount;
                        lineByteList.add(encodeRun(previousRowIndex, similarLineRunCount, extractRow(bk, byteWidth, previousRowIndex), dataLength));
                        similarLineRunCount = 0;
                    }
                    if (lastRow) {
                        // The row joins the pending run before it is sent. With tWidth 200 and
                        // rows A A B B B, row 2 sends rows 0 to 1; here at row 4, the run from 4 -
                        // 2 = 2 goes out with count 3 and the block closes.
                        previousRowIndex = i - similarLineRunCount;
                        PrintCommandBuffer bufferRow = extractRow(bk, byteWidth, previousRowIndex);
                        similarLineRunCount++;
                        lineByteList.add(encodeRun(previousRowIndex, similarLineRunCount, bufferRow, dataLength));
                        totalByteList.add(lineByteList);
                        //清空画幅数据
                        lineByteList = new ArrayList<>();
                        similarLineRunCount = 0;
                    } else {
                        //利用变量重复使用累加
                        similarLineRunCount++;
                    }

                } else {
                    // previousRowData与rowData不同
                    if (lastRow) {
                        // A different last row sends the pending run, then itself as a one-row
                        // run.
                        previousRowIndex = i - similarLineRunCount;
                        lineByteList.add(encodeRun(previousRowIndex, similarLineRunCount, extractRow(bk, byteWidth, previousRowIndex), dataLength));
                        previousRowIndex = i;
                        lineByteList.add(encodeRun(previousRowIndex, 1, extractRow(bk, byteWidth, previousRowIndex), dataLength));
                        totalByteList.add(lineByteList);
                        //清空画幅数据
                        lineByteList = new ArrayList<>();
                        similarLineRunCount = 0;
                    } else {
                        // A different row sends the pending run and starts a new run of length 1
                        // at this row.
                        previousRowIndex = i - similarLineRunCount;

                        lineByteList.add(encodeRun(previousRowIndex, similarLineRunCount, extractRow(bk, byteWidth, previousRowIndex), dataLength));
                        similarLineRunCount = 1;
                    }

                }
            }

            //更改标记值
            previousRowData = rowData;
        }
        return totalByteList;
    }
}
