/*
 * Turns a page of per-pixel bytes into framed printer row packets. encodeRows can trim blank rows
 * at both ends, then walks the remaining rows. It merges runs of equal consecutive rows into one
 * packet with a repeat count and collects the packets into groups of groupSize rows.
 * buildPrintData hands those groups to PrintDataEncoder.toPageData. buildRowPacket makes each
 * packet: it classifies a row through splitRowPixels and picks an empty, compressed or mixed
 * encoding, and every encoding shares one frame (0x55 0x55, a body starting with 0x8A and a length
 * byte, an XOR checksum of the body, then 0xAA 0xAA).
 */
package app.logging;

import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder;
import com.melbebex.www.jcprintersdk.printer.PageData;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PrintPacketBuilder {

    /**
     * Rows per group; encodeRows overwrites this shared static value with its own argument on
     * every call, so the last call decides it for later readers of this field.
     */
    public static int groupSize = 200; //block size 

    /**
     * Chooses the packet form from the three lists made by splitRowPixels (0 = cells with value 0,
     * 1 = all cells, 2 = cells with value 1). With no 0 or 1 cells it sends an empty packet with
     * color 0; with both present it sends a mixed packet; with only one present it sends a
     * compressed packet for that set. The rowLength received here is the width limit that callers
     * pass as rowLimit.
     */
    public static List<Byte> buildRowPacket(
            int currentRow,
            int rowCount,
            List<List<PrintDataEncoder.PixelCell>> rowPixelGroups,
            int rowLength
    ) {
        List<PrintDataEncoder.PixelCell> zeroList = rowPixelGroups.get(0);
        List<PrintDataEncoder.PixelCell> oneList = rowPixelGroups.get(2);


        // Splits the row index into two bytes, e.g. row 300 gives high 1 and low 44; from row
        // 65536 up the high byte loses the upper bits.
        byte rowHigh = (byte) (currentRow / 256);
        byte rowLow = (byte) (currentRow % 256);


        if (zeroList.size() == 0 && oneList.size() == 0) {
            return buildEmptyPacket(rowCount, rowHigh, rowLow, 0);
        }

        if (zeroList.size() != 0 && oneList.size() != 0) {
            return buildMixedPacket(rowPixelGroups, rowCount, rowHigh, rowLow, rowLength);
        }

        List<PrintDataEncoder.PixelCell> poweredList = (zeroList.size() != 0) ? zeroList : oneList;
        // Color 2 marks the value-0 cells as the powered set and 1 the value-1 cells; toBitArray
        // uses the same numbering to pick which cells become 1.
        int colorIndex = (zeroList.size() != 0) ? 2 : 1;
        return buildCompressedPacket(poweredList, rowPixelGroups.get(1), rowCount, rowHigh, rowLow, rowLength, colorIndex);
    }

    /**
     * Builds a fixed 12-byte packet with subcommand 0x84 that carries no pixel data, only color,
     * start row and row count. The count is cast to a byte, so callers keep it at 255 or below.
     * The checksum is the XOR of the seven body bytes between the tags.
     */
    public static List<Byte> buildEmptyPacket(int rowCount, byte rowHigh, byte rowLow, int colorIndex) {
        List<Byte> emptyPacket = new ArrayList<>();
        emptyPacket.add((byte) 0x55);
        emptyPacket.add((byte) 0x55);
        List<Byte> packetWithoutSymbol = new ArrayList<>();
        packetWithoutSymbol.add((byte) 0x8A); // command word
        packetWithoutSymbol.add((byte) 0x05); // length
        packetWithoutSymbol.add((byte) colorIndex); // color
        packetWithoutSymbol.add((byte) 0x84); // subcommand
        packetWithoutSymbol.add(rowHigh); // start row high
        packetWithoutSymbol.add(rowLow); // start row low
        packetWithoutSymbol.add((byte) rowCount); // number of rows
        emptyPacket.addAll(packetWithoutSymbol);

        byte checkSum = (byte) 0;
        for (byte b : packetWithoutSymbol) {
            checkSum = (byte) (checkSum ^ b);
        }
        emptyPacket.add(checkSum); // checksum

        emptyPacket.add((byte) 0xAA);
        emptyPacket.add((byte) 0xAA);
        return emptyPacket;
    }

    /**
     * Encodes a row whose powered cells all share one value (type 2 for value 0, 1 for value 1).
     * Up to six powered cells go out as a 0x83 packet with the bytes from
     * PrintDataEncoder.buildRowPixelBytes. When every cell in rowList is powered, the 0x84 empty
     * form with that type is sent; otherwise a 0x85 packet carries a per-cell bitmap.
     */
    public static List<Byte> buildCompressedPacket(
            List<PrintDataEncoder.PixelCell> poweredList,
            List<PrintDataEncoder.PixelCell> rowList,
            int count,
            byte rowHigh,
            byte rowLow,
            int rowLength,
            int type
    ) {
        if( poweredList.size()<= 6) {
            // 0x83 - compressed without bitmap
            byte[] packetWithoutLabel =  PrintDataEncoder.buildRowPixelBytes(poweredList, rowLength);
            // The 5 extra counted bytes are type, subcommand, row high, row low and count; the
            // length field keeps only the low 8 bits.
            int packetLength = packetWithoutLabel.length +5 ;

            List<Byte> encodedPacket =  new ArrayList<>();
            encodedPacket.add((byte) 0x55); // tag
            encodedPacket.add((byte) 0x55);
            // The checksum adds 0x8A and the length byte to the counted bytes; the int is cast to
            // a byte at the end, so sign extension of the byte row values does not change the low
            // 8 bits.
            int checkSum = 0x8A ^ packetLength ^ type ;
            encodedPacket.add((byte) 0x8A);
            encodedPacket.add((byte)  packetLength); // length
            encodedPacket.add((byte) type); // type

            encodedPacket.add((byte) 0x83);
            encodedPacket.add(rowHigh);
            encodedPacket.add(rowLow);
            encodedPacket.add((byte) count);
            checkSum ^= 0x83 ^ rowHigh ^ rowLow ^ count;
            for (byte b : packetWithoutLabel) {
                encodedPacket.add(b);
                checkSum ^= b;
            }
            encodedPacket.add((byte) checkSum);
            encodedPacket.add((byte) 0xAA);
            encodedPacket.add((byte) 0xAA);
            return encodedPacket;
        }
        else if( poweredList.size() == rowList.size() ){
            List<Byte> res = buildEmptyPacket(count ,rowHigh, rowLow, type);
            return res;
        }
        else {
            // 0x85 compressed with bitmap
            byte[] bitmap = toBitArray(rowList,rowLength, type);
            // toBitArray gives one byte per cell; this pads it with zero bytes to a multiple of 8,
            // e.g. 13 cells give remainder 5, so 3 zeros are added for 16 bytes.
            int modeRemainder = bitmap.length%8;
            byte[] bitmapToUse;
            if(modeRemainder != 0){
                int  bitmapNewLength = bitmap.length + (8-modeRemainder) ;
                ByteBuffer bytesBuffer = ByteBuffer.allocate(bitmapNewLength);
                bytesBuffer.put(bitmap);
                for(int j=0;j<8-modeRemainder;j++){
                    bytesBuffer.put((byte) 0);
                }
                bitmapToUse = bytesBuffer.array();
            } else{
                bitmapToUse = bitmap;
            }
            // HexByteUtils.bytesToBitValues turns the padded bitmap into the int values that are
            // sent; only the byte at index 3 of each value's HexByteUtils.intToBigEndianBytes
            // array goes into the packet and the checksum.
            List<Integer> packetWithoutLabel = HexByteUtils.bytesToBitValues(bitmapToUse);
            int packetLength = packetWithoutLabel.size() +5 ;

            List<Byte> encodedPacket =  new ArrayList<>();
            encodedPacket.add((byte) 0x55); // tag
            encodedPacket.add((byte) 0x55);
            int checkSum = 0x8A ^ packetLength ^ type ;
            encodedPacket.add((byte) 0x8A);
            encodedPacket.add((byte)  packetLength); // length
            encodedPacket.add((byte) type); // type

            encodedPacket.add((byte) 0x85);
            encodedPacket.add(rowHigh);
            encodedPacket.add(rowLow);
            encodedPacket.add((byte) count);
            checkSum ^= 0x85 ^ rowHigh ^ rowLow ^ count;
            for (int b : packetWithoutLabel) {
                byte lowByte = HexByteUtils.intToBigEndianBytes(b)[3];
                encodedPacket.add(lowByte);
                checkSum ^= lowByte;
            }
            encodedPacket.add((byte) checkSum);
            encodedPacket.add((byte) 0xAA);
            encodedPacket.add((byte) 0xAA);
            return encodedPacket;
        }
    }

    /**
     * Encodes a row holding both 0 and 1 cells with type 3 and no subcommand byte, so the length
     * counts the data values plus 4 (type, row high, row low, count) rather than 5. The data comes
     * from buildBitmapStream through HexByteUtils.bytesToBitValues, and each value is cut to the
     * byte at index 3 as in the 0x85 case.
     */
    public static List<Byte> buildMixedPacket(
            List<List<PrintDataEncoder.PixelCell>> rowPixelGroups,
            int count,
            byte rowHigh,
            byte rowLow,
            int rowLength
    ) {
        byte[] bitmapToUse = buildBitmapStream(rowPixelGroups,rowLength);
        List<Integer>  packetWithoutLabel =  HexByteUtils.bytesToBitValues(bitmapToUse);
        int cmSize = packetWithoutLabel.size()+4;
        List<Byte> mixedPacket = new ArrayList<>();
        mixedPacket.add((byte) 0x55);
        mixedPacket.add((byte) 0x55);
        List<Byte> zwList = new ArrayList<>();
        zwList.add((byte) 0x8A);
        zwList.add((byte) cmSize);
        zwList.add((byte) 3);
        zwList.add(rowHigh);
        zwList.add(rowLow);
        zwList.add((byte)count );
        mixedPacket.addAll(zwList);

        // XOR over the six header bytes after the tag; the data bytes are folded in below.
        int cs = 0x8A ^ cmSize ^3 ^ rowHigh ^ rowLow  ^count ;

        for( Integer i :  packetWithoutLabel  ) {
            byte b = HexByteUtils.intToBigEndianBytes(i)[3];
            mixedPacket.add(b);
            cs ^= b;
        }
        mixedPacket.add((byte) cs);
        mixedPacket.add((byte) 0xAA);
        mixedPacket.add((byte) 0xAA);
        return mixedPacket;
    }


    /**
     * Encodes the rows and wraps the groups in a PageData; pageHeight is set from totalRowCount as
     * given, before any trimming done by encodeRows.
     */
    public static PageData buildPrintData(
            byte[] input,
            int rowLength,
            int totalRowCount,
            int groupSize,
            int rowLimit,
            boolean trimWhiteRows
    ) {
        List<List<List<Byte>>> rowEncoder = PrintPacketBuilder.encodeRows(
                input,
                rowLength,
                totalRowCount,
                groupSize,
                rowLimit,
                trimWhiteRows
        );
        PageData pageData = PrintDataEncoder.toPageData(rowEncoder);
        pageData.pageHeight = totalRowCount;
        pageData.pageWidth = rowLength;
        return pageData;
    }

    /**
     * Copies row rowIndex (rowLength bytes from offset rowIndex*rowLength) and sorts each cell by
     * value. Values 0 and 1 go to their own lists; any other byte becomes a cell with value -1
     * that appears only in the all-cells list. The order [zeros, all, ones] is what buildRowPacket
     * and buildBitmapStream index into. E.g. bytes {0,1,5} give zeros [(0,0)], all
     * [(0,0),(1,1),(2,-1)], ones [(1,1)]. The source must hold the whole row, or arraycopy throws
     * IndexOutOfBoundsException.
     */
    public static List<List<PrintDataEncoder.PixelCell>> splitRowPixels(
            byte[] source,
            int rowLength,
            int rowIndex,
            int rowLimit
    ) {
        List<PrintDataEncoder.PixelCell> zeros = new ArrayList<>();
        List<PrintDataEncoder.PixelCell> ones = new ArrayList<>();
        List<PrintDataEncoder.PixelCell> all = new ArrayList<>();
        List<List<PrintDataEncoder.PixelCell>> out = new ArrayList<>();

        byte[] rowSlice = new byte[rowLength];
        System.arraycopy(source, rowIndex * rowLength, rowSlice, 0, rowLength);
        for (int x = 0; x < rowLength; x++) {
            PrintDataEncoder.PixelCell pixelCell = null;
            if (rowSlice[x] == 0) {
                pixelCell = new PrintDataEncoder.PixelCell(x, 0);
                zeros.add(pixelCell);
            } else if (rowSlice[x] == 1) {
                pixelCell = new PrintDataEncoder.PixelCell(x, 1);
                ones.add(pixelCell);
            } else {
                pixelCell = new PrintDataEncoder.PixelCell(x, -1);
            }
            all.add(pixelCell);
        }

        out.add(zeros);
        out.add(all);
        out.add(ones);
        return out;

    }

    /**
     * Builds one packet for rowCount rows starting at rowIndex and stores its bytes in a Strip,
     * with the row index written into the strip's rowLength field.
     */
    public static PageData.Strip buildRowData(
            byte[] source,
            int rowLength,
            int rowIndex,
            int rowCount,
            int rowLimit
    ) {
        List<List<PrintDataEncoder.PixelCell>> rowGroups = splitRowPixels(source, rowLength, rowIndex, rowLimit);
        List<PrintDataEncoder.PixelCell> zeroGroup = rowGroups.get(0);

        List<Byte> packetWithoutSymbol = PrintPacketBuilder.buildRowPacket(
                rowIndex,
                rowCount,
                rowGroups,
                rowLimit
        );
        PageData.Strip strip = new PageData.Strip();

        // Unboxes the packet list into the byte array the Strip holds.
        byte[] bytes = new byte[packetWithoutSymbol.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = packetWithoutSymbol.get(i);
        }
        strip.rowLength = rowIndex;
        strip.rowData = bytes;
        return strip;
    }

    /**
     * Returns groups of packets; an inner list is closed and added when the loop reaches a group's
     * last row or the page's last row. duplicateCount is the length of the pending run of equal
     * rows, which starts at currentBlock - duplicateCount. A run is emitted when a different row
     * arrives, when it reaches 255 rows, or at the group end. E.g. for a page of rows A, A, B: row
     * 1 extends the run to 2; row 2 differs and is last, so packets for row 0 with count 2 and for
     * row 2 with count 1 are added.
     */
    public static List<List<List<Byte>>> encodeRows(
            byte[] input,
            int rowLength,
            int totalRowCount,
            int groupSize,
            int rowLimit,
            boolean trimWhiteRows
    ) {
        // Stores the group size in the shared static field, which the loop reads below.
        PrintPacketBuilder.groupSize = groupSize;
        int executedTillNow = totalRowCount;

        List<List<List<Byte>>> result = new ArrayList<>();
        List<List<Byte>> blocks = new ArrayList<>();

        byte[] previousRow = new byte[rowLength];
        int duplicateCount = 1;

        // Trailing blank rows are cut first, then leading ones, each time by copying the kept
        // bytes into a new array. The row count shrinks by both amounts, so packet row numbers
        // count from the first kept row.
        if (trimWhiteRows) {
            // trim end
            int endRowCount = PrintDataEncoder.countTrailingBlankRows(input, rowLength);
            int countDate = 0;
            if (endRowCount > 0) {
                countDate = input.length - rowLength * endRowCount;
                byte[] trimmedInput = new byte[countDate];
                System.arraycopy(input, 0, trimmedInput, 0, countDate);
                input = trimmedInput;
            }
            // trim start
            int startRowCount = PrintDataEncoder.countBlankRows(input, rowLength);
            if (startRowCount > 0) {
                countDate = input.length;
                byte[] trimmedInput = new byte[countDate - rowLength * startRowCount];
                System.arraycopy(input, rowLength * startRowCount, trimmedInput, 0, trimmedInput.length);
                input = trimmedInput;
            }
            executedTillNow = executedTillNow - startRowCount - endRowCount;
        }

        // If trimming leaves zero or fewer rows, the loop does not run and the result is empty.
        for (int currentBlock = 0; currentBlock < executedTillNow; currentBlock++) {
            byte[] rowData = new byte[rowLength];
            byte[] currentRow = rowData;

            // last row of a group or of the page
            boolean groupCondition = ((currentBlock % PrintPacketBuilder.groupSize == groupSize - 1) || (currentBlock == executedTillNow - 1));

            // A new array is allocated each iteration, so previousRow still holds the earlier row
            // after this copy.
            System.arraycopy(input, rowLength * currentBlock, currentRow, 0, rowLength);

            // Row 0 only opens a run. It is sent when a later row closes that run, or, when it is
            // also the last row of the page, at once with count 1 through the first-row-of-group
            // path below.
            if (currentBlock != 0 || groupCondition) {
                int nowLength = 0;
                // The previous group was flushed on its last row, so a group's first row starts a
                // fresh run of 1. If it is also the page's last row, it is sent alone with count 1
                // and the group is closed.
                if (currentBlock % PrintPacketBuilder.groupSize == 0)  //first row of a new group
                {
                    if (currentBlock != executedTillNow - 1) //not the last row of the page
                    {
                        duplicateCount = 1;
                    } else { // last row
                        List<List<PrintDataEncoder.PixelCell>> rowEncoder = splitRowPixels(input, rowLength, currentBlock, rowLimit);
                        List<Byte> packetWithoutLabel = buildRowPacket(currentBlock, 1, rowEncoder, rowLimit);
                        blocks.add(packetWithoutLabel);

                        duplicateCount = 0;
                        result.add(blocks);
                        blocks = new ArrayList<>();
                    }
                } else { // not the first row of a group
                    if ( PrintDataEncoder.prefixEquals(rowLength , previousRow, currentRow)) // current row equals the previous one
                    {
                        // Caps runs at 255 because packets store the count in one byte. The 255
                        // rows before this one go out as a single packet and the run restarts at
                        // zero, so the increment below makes this row a run of 1.
                        if (duplicateCount >= 0xff) {
                            nowLength = currentBlock - duplicateCount;
                            List<List<PrintDataEncoder.PixelCell>> rowEncoder = splitRowPixels(input, rowLength, nowLength, rowLimit);
                            List<Byte> packetWithoutLabel = PrintPacketBuilder.buildRowPacket(nowLength, duplicateCount, rowEncoder, rowLimit);
                            blocks.add(packetWithoutLabel);

                            duplicateCount = 0;
                        }
                        if (groupCondition) {//last row of the group
                            // The current row joins the run before it is sent, e.g. equal rows 197
                            // to 199 in a group of 200: at row 199 duplicateCount is 2, so the
                            // start is 197 and the count 3.
                            nowLength = currentBlock - duplicateCount;
                            List<List<PrintDataEncoder.PixelCell>> rowEncoder = splitRowPixels(input, rowLength, nowLength, rowLimit);
                            duplicateCount += 1;
                            List<Byte> packetWithoutLabel = PrintPacketBuilder.buildRowPacket(nowLength, duplicateCount, rowEncoder, rowLimit);
                            blocks.add(packetWithoutLabel);

                            duplicateCount = 0;
                            result.add(blocks);
                            blocks = new ArrayList<>();

                        } else { // not last line case continue
                            duplicateCount += 1;
                        }
                    } else {
                        if (groupCondition) { //last row of the group last line and different with the previous line case
                            // Sends the pending run, then the differing last row on its own with
                            // count 1.
                            nowLength = currentBlock - duplicateCount;
                            List<List<PrintDataEncoder.PixelCell>> rowEncoder = splitRowPixels(input, rowLength, nowLength, rowLimit);
                            List<PrintDataEncoder.PixelCell> zeroGroup = rowEncoder.get(0);

                            List<Byte> packetWithoutLabel = PrintPacketBuilder.buildRowPacket(nowLength, duplicateCount, rowEncoder, rowLimit);
                            blocks.add(packetWithoutLabel);
                            rowEncoder = splitRowPixels(input, rowLength, currentBlock, rowLimit);

                            packetWithoutLabel = PrintPacketBuilder.buildRowPacket(currentBlock, 1, rowEncoder, rowLimit);
                            blocks.add(packetWithoutLabel);

                            duplicateCount = 0;
                            result.add(blocks);
                            blocks = new ArrayList<>();

                        } else {
                            // A different row ends the pending run: the run is sent with its
                            // length and this row starts a new run of 1.
                            nowLength = currentBlock - duplicateCount;
                            List<List<PrintDataEncoder.PixelCell>> rowEncoder = splitRowPixels(input, rowLength, nowLength, rowLimit);

                            List<Byte> packetWithoutLabel = PrintPacketBuilder.buildRowPacket(nowLength, duplicateCount, rowEncoder, rowLimit);
                            blocks.add(packetWithoutLabel);

                            duplicateCount = 1;
                        }
                    }
                }
            }
            previousRow = currentRow;
        }
        return result;
    }


    /**
     * Maps each cell to 1 or 0 for the 0x85 bitmap, up to rowLength cells. With type 2, cells of
     * value 0 become 1; otherwise cells of value 1 do. E.g. values [0,1,-1] give [1,0,0] for type
     * 2 and [0,1,0] for type 1.
     */
    public static byte[] toBitArray(List<PrintDataEncoder.PixelCell> zeroPixels, int rowLength, int type) {
        int listSize = Math.min(zeroPixels.size(), rowLength);
        byte[] bitArray = new byte[listSize];

        for (int i = 0; i < listSize; i++) {
            if (type == 2) { //zero is 1
                bitArray[i] = (byte) (zeroPixels.get(i).value == 0 ? 1 : 0);
            } else {
                bitArray[i] = (byte) (zeroPixels.get(i).value == 1 ? 1 : 0);
            }
        }
        return bitArray;
    }

    /**
     * Builds the mixed-row payload in two sections. The first has one byte per cell, padded with
     * zeros to a multiple of 8: 1 where the cell value is 0 or 1, and 0 for -1 or padding. The
     * second follows it; for each group of 8 with at least one 1 in the first section, it adds 8
     * bytes holding each printing cell's value at its position in the group and 0 elsewhere. E.g.
     * 10 cells give a 16-byte first section and at most two 8-byte groups after it.
     */
    public static byte[] buildBitmapStream(List<List<PrintDataEncoder.PixelCell>> rowPixelGroups, int rowLength) {
        // Only the all-cells list is read, capped at rowLength.
        int size = Math.min(rowPixelGroups.get(1).size(), rowLength);

        // pad to a multiple of 8
        int bitModeRemainder = size % 8;
        int bitMapNewSize = size;
        if (bitModeRemainder != 0) {
            int bitMapTotalFillSize = 8 - bitModeRemainder;
            bitMapNewSize += bitMapTotalFillSize;
        }
        // first byte stream for  if this bit is printing
        byte[] bitmapCompressedStream = new byte[bitMapNewSize];
        ByteArrayOutputStream sourceByteStream = new ByteArrayOutputStream();
        ByteArrayOutputStream compressedBitmapByteStream = new ByteArrayOutputStream();
        List<PrintDataEncoder.PixelCell> zeroList = rowPixelGroups.get(1); // All pixels in line
        StringBuilder strBuilder = new StringBuilder();
        // second stream: pixel values of each group of 8 that has printing bits
        byte[] abyte = new byte[8];
        int innerSequenceCount = 0;
        try {
            for (int i = 0; i < bitMapNewSize; i++) {
                // Cells past the list's end are padding: they mark 0, and if the group of 8 fills
                // here, its pending values are written when any bit in it is 1; innerSequenceCount
                // is not advanced since no value is stored.
                if (i >= zeroList.size()) { // padding bit
                    bitmapCompressedStream[i] = 0;
                    strBuilder.append("0");

                    if (strBuilder.length() == 8) {
                        if (!strBuilder.toString().equals("00000000")) {
                            compressedBitmapByteStream.write(abyte);
                        }
                    }
                    continue;
                }
                if (zeroList.get(i).value == -1) // pixel not printed
                {
                    bitmapCompressedStream[i] = 0;
                    strBuilder.append("0");

                } else { // (zeroList[i] == 0 || 1)
                    bitmapCompressedStream[i] = 1;
                    strBuilder.append("1");

                    // second 8-bit byte  stream 
                    abyte[innerSequenceCount] = (byte) (zeroList.get(i).value == 0 ? 0 : 1);

                }
                // Advances for -1 cells too, so each value lands at its cell's position within the
                // group of 8.
                innerSequenceCount += 1;
                if (strBuilder.length() == 8 || i == bitMapNewSize - 1) { // end of a group of 8 or of the bitmap
                    if (!strBuilder.toString().equals("00000000")) {
                        compressedBitmapByteStream.write(abyte);
                    }
                    // Fresh buffers for the next group; a reused abyte would carry values over
                    // from this group.
                    abyte = new byte[8];
                    strBuilder = new StringBuilder();
                    innerSequenceCount = 0;
                }

            }
            // The first section goes first and the value groups after it.
            sourceByteStream.write(bitmapCompressedStream);
            sourceByteStream.write(compressedBitmapByteStream.toByteArray());

        } catch (IOException e) {
            // ByteArrayOutputStream.write(byte[]) is declared to throw IOException through
            // OutputStream, hence the catch.
            e.printStackTrace();
        }

        return sourceByteStream.toByteArray();

    }
}
