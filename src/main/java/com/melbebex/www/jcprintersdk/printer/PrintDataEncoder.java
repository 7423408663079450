/*
 * Turns a bitmap stored as one byte per pixel (0 is black, any other value white) into printer
 * packets, each framed by 0x55 0x55, a command, a length, a payload, an XOR checksum and 0xAA
 * 0xAA. createPageData can trim blank top and bottom rows. encodeRows then cuts the rows into
 * blocks of blockHeight and merges runs of identical consecutive rows into one packet with a
 * repeat count of at most 255, and toPageData wraps each block as a page. buildLinePacket picks
 * the packet form from the row's black-pixel count, using the lists that splitRowCells builds.
 * generateDiffPages instead encodes only the rows that differ between two pages, and
 * parseRepeatCount reads the repeat count back out of a packet.
 */
package com.melbebex.www.jcprintersdk.printer;

import app.config.PrintLog;
import app.logging.HexByteUtils;
import app.logging.PrintPacketBuilder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 打印数据分包
 */
public class PrintDataEncoder {

    /**
     * 比较两行数据的前tag个字节是否相同
     * @param tag 比较的字节数
     * @param srcValues
     * @param tgtValues
     * @return 相同返回true
     */
    public static boolean prefixEquals(int tag, byte[] srcValues, byte[] tgtValues) {
        // Compares only bytes 0 to tag-1, so a tag of 0 gives true, and an array shorter than tag
        // throws ArrayIndexOutOfBoundsException. encodeRows passes the full width, so there it
        // works as a whole-row equality test.
        for (int i = 0; i < tag; i++) {
            if (srcValues[i] != tgtValues[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 组合行数据
     * @param currentIndex 行号
     * @param lineCount 重复次数
     * @param splitLine 拆分后的像素点数据
     * @param checkLine 黑点数据
     * @param blackPosLength 描述高度范围
     * @param isBlackLine 区分黑点行和稀疏行
     * @return
     */
    public static List<Byte> buildLinePacket(int currentIndex, int lineCount, List<List<PixelCell>> splitLine,List<PixelCell> checkLine,int blackPosLength,boolean isBlackLine) {
        // Slots 2, 3 and 4 of splitRowCells' result are the black pixels in the first, middle and
        // last third of the blackPosLength span. Only their sizes are used, as the three per-third
        // counts in the packet header.
        List<PixelCell> blackLine = splitLine.get(2);
        List<PixelCell> firstThirldLine = splitLine.get(3);
        List<PixelCell> laseThirldLine = splitLine.get(4);

        // The row index is sent as two bytes, high then low; for example, row 300 gives 1 and 44.
        // An index of 65536 or more loses its upper bits.
        byte currentLineHeight = (byte) (currentIndex/256);//当前index高八位
        byte currentLineLength = (byte) (currentIndex%256);//当前index低八位

        // The packet form depends on how many black pixels checkLine holds. None gives the short
        // 0x84 packet, one to five give the 0x83 list of pixel positions (two bytes each), and six
        // or more give the 0x85 packet, which carries every pixel of the row.
        if(checkLine.size()==0){//空白行(全白添加)
            return buildEmptyLinePacket(lineCount,currentLineHeight,currentLineLength);
        }else if(checkLine.size()<6){//黑点少
            return buildSparseRowPacket(checkLine,lineCount, blackLine.size(), firstThirldLine.size(), laseThirldLine.size(), currentLineHeight, currentLineLength,blackPosLength,isBlackLine);
        }else {
            return buildDenseRowPacket(splitLine, lineCount, blackLine.size(), firstThirldLine.size(),laseThirldLine.size(),currentLineHeight,currentLineLength,blackPosLength,isBlackLine);
        }
    }

    /**
     * 空白行添加（全白）
     * @param lineCount 重复次数
     * @param currentLineHeight 行号高八位
     * @param currentLineLength 行号低八位
     * @return
     */
    public static List<Byte> buildEmptyLinePacket(int lineCount, byte currentLineHeight, byte currentLineLength) {
        List<Byte> list = new ArrayList<>();
        // The frame is 55 55, command 0x84, length 3 (row high, row low, repeat count), that
        // payload, the checksum, then AA AA: nine bytes in total.
        list.add((byte) 0x55);
        list.add((byte) 0x55);
        list.add((byte) 0x84);
        list.add((byte) 0x03);
        list.add(currentLineHeight);
        list.add(currentLineLength);
        // Only the low 8 bits of lineCount are kept; the callers in this class keep runs at 255
        // rows or fewer.
        list.add((byte) lineCount);

        // The checksum is the XOR of the command, length and payload bytes, with the 0x55/0xAA
        // framing left out. For example, row 300 with count 2 gives 0x84^0x03^0x01^0x2C^0x02 =
        // 0xA8; the byte cast keeps the low 8 bits, so sign extension of the row bytes has no
        // effect.
        byte verify = (byte) (0x84 ^ 0x03 ^ currentLineHeight^currentLineLength ^ lineCount);
        list.add(verify);
        list.add((byte) 0xAA);
        list.add((byte) 0xAA);

        return list;
    }

    /**
     *  打印二维数据（稀疏）
     * @param checkLine 黑点数据
     * @param lineCount 重复次数
     * @param blackCount
     * @param thirld1Count
     * @param thirld2Count
     * @param currentLineHeight 行号高八位
     * @param currentLineLength 行号低八位
     * @param blackPosLength 描述高度范围
     * @param isBlackLine 区分黑点行和稀疏行
     * @return
     */
    public static List<Byte> buildSparseRowPacket(List<PixelCell> checkLine,int lineCount, int blackCount, int thirld1Count, int thirld2Count, byte currentLineHeight, byte currentLineLength,int blackPosLength,boolean isBlackLine) {
        // Two bytes per black pixel column, high byte first; for the rows of fewer than six black
        // pixels that are routed here, that is at most 10 bytes.
        byte[] rowData = buildRowPixelBytes(checkLine,blackPosLength);//稀疏点数据（高八位低八位）
        // The length byte counts the payload after itself: row high and low, three count bytes and
        // the repeat count make 6, plus the positions. For example, three black pixels give 6 + 6
        // = 12.
        int listSize = rowData.length + 6;
        List<Byte> list = new ArrayList<>();
        list.add((byte) 0x55);
        list.add((byte) 0x55);
        list.add((byte) 0x83);
        list.add((byte) listSize);
        list.add(currentLineHeight);
        list.add(currentLineLength);

        // The checksum is built as bytes are appended, so any byte added between the length and
        // the checksum must also be XORed in, here or below.
        byte verify = (byte) (0x83 ^ listSize^currentLineHeight^currentLineLength);//校验和

        // isBlackLine chooses the three count bytes: either the black count of each third, one
        // byte each, or 0x00 followed by the total black count as high and low bytes (300 black
        // pixels give 0x00 0x01 0x2C).
        if (isBlackLine) {//黑色行
            list.add((byte) blackCount);
            list.add((byte) thirld1Count);
            list.add((byte) thirld2Count);
            verify ^= blackCount^thirld1Count^thirld2Count;
        } else {//稀疏
            int blackSize = blackCount + thirld1Count + thirld2Count;
            byte blackSizeHeight = (byte) (blackSize / 256);
            byte blackSizeLength = (byte) (blackSize % 256);
            list.add((byte) 0x00);
            list.add(blackSizeHeight);
            list.add(blackSizeLength);
            verify ^= 0x00^blackSizeHeight^blackSizeLength;//校验和
        }
        // The repeat count lands at offset 9 of the packet, which is where parseRepeatCount reads
        // it back.
        list.add((byte) lineCount);//重复次数
        verify ^= lineCount;

        for (int i = 0, size = rowData.length; i < size; i++) {
            list.add(rowData[i]);
            verify ^= rowData[i];
        }

        list.add(verify);
        list.add((byte) 0xAA);
        list.add((byte) 0xAA);

        return list;
    }

    /**
     *  打印二维数据（显示）
     * @param splitLine 拆分后的像素点数据
     * @param lineCount 重复次数
     * @param blackCount
     * @param thirld1Count
     * @param thirld2Count
     * @param currentLineHeight 行号高八位
     * @param currentLineLength 行号低八位
     * @param blackPosLength 描述高度范围
     * @param isBlackLine 区分黑点行和稀疏行
     * @return
     */
    public static List<Byte> buildDenseRowPacket(List<List<PixelCell>> splitLine,int lineCount, int blackCount, int thirld1Count, int thirld2Count, byte currentLineHeight, byte currentLineLength,int blackPosLength,boolean isBlackLine) {
        int dataSize;
        byte size;
        byte verify;
        int i;
        // Slot 1 holds every pixel of the row, so this packet carries the whole row as 1 for black
        // and 0 for white, cut to blackPosLength pixels.
        List<PixelCell> blackLine = splitLine.get(1);
        byte[] rowByte = buildRowBitBytes(blackLine, blackPosLength);//转成bit
        // Zero flags are appended until the count is a multiple of 8; for example, 100 pixels get
        // 4 more, making 104.
        if(rowByte.length%8 != 0){//补齐到8的整数倍
            int len = 8 - rowByte.length%8;
            byte[] dataZero = new byte[len];
            ByteBuffer buffer = ByteBuffer.allocate(rowByte.length + len);
            buffer.put(rowByte);
            for(int j= 0;j<len;j++){
                buffer.put(dataZero[j]);
            }
            rowByte = buffer.array();
        }
        // The padded flags go through HexByteUtils.bytesToBitValues, and the size of the returned
        // list sets both the data length and the length byte below.
        List<Integer> rowData = HexByteUtils.bytesToBitValues(rowByte);//bit数据转换

        // The 6 covers row high, row low, the three count bytes and the repeat count, as in the
        // sparse packet.
        int listSize = rowData.size() + 6;
        List<Byte> list = new ArrayList<>();
        list.add((byte) 0x55);
        list.add((byte) 0x55);
        list.add((byte) 0x85);
        list.add((byte) listSize);

        list.add(currentLineHeight);
        list.add(currentLineLength);
        verify = (byte) (0x85 ^ listSize^currentLineHeight^currentLineLength);//校验和
        // The count layout matches buildSparseRowPacket, so both packet forms keep the repeat
        // count at offset 9.
        if (isBlackLine) {
            size = (byte) blackCount;
            list.add(size);
            list.add((byte) thirld1Count);
            list.add((byte) thirld2Count);

            verify ^= size ^ (byte) thirld1Count^(byte) thirld2Count;
        } else {
            int blackSize = blackCount + thirld1Count + thirld2Count;

            byte blackSizeHeight = (byte) (blackSize / 256);
            byte blackSizeLength = (byte) (blackSize % 256);
            list.add((byte) 0x00);
            list.add(blackSizeHeight);
            list.add(blackSizeLength);
            verify ^= 0x00 ^ blackSizeHeight ^ blackSizeLength;
        }

        list.add((byte) lineCount);
        verify ^= lineCount;

        dataSize = rowData.size();
        for (i = 0; i < dataSize; i++) {
            // Each value contributes only element 3 of the array returned by intToBigEndianBytes,
            // and that same byte goes into the checksum.
            list.add(HexByteUtils.intToBigEndianBytes(rowData.get(i))[3]);
            verify ^= HexByteUtils.intToBigEndianBytes(rowData.get(i))[3];
        }

        list.add(verify);
        list.add((byte) 0xAA);
        list.add((byte) 0xAA);

        return list;
    }

    /**
     * 比对两页数据，生成差异行的分包数据
     * @param pageData 当前页数据
     * @param pageDataTarget 比对的页数据
     * @param compressType 压缩方式
     * @param blackPosLength 描述高度范围
     * @param targetRowLength 用于计算允许的最大局部行数
     * @param pageRowCount 每包的行数
     * @return
     */
    public static PageData.Page[] generateDiffPages(PageData pageData, PageData pageDataTarget, int compressType, int blackPosLength, int targetRowLength, int pageRowCount) {
        // The page may differ from the target in at most targetRowLength minus pageHeight rows.
        // For example, 150 and 100 allow 50, and the 51st differing row aborts the whole
        // comparison.
        int localMaxOufOfOrderRows = targetRowLength - pageData.pageHeight;//最大的局部乱序行数

        List<List<PageData.Strip>> diffLineData = new ArrayList<>();
        List<Integer> diffLineSize = new ArrayList<>();

        List<PageData.Strip> rowArray = new ArrayList<>();
        byte[] srcRow;
        byte[] dstRow;
        // directrow holds the start row (kept in rowLength) and the content of the current run of
        // identical changed rows, and directrowcount is the run's length. The run is written out
        // as one strip when it ends, reaches 255, a batch closes, or the page ends.
        PageData.Strip directrow = null;
        int directrowcount = 1;

        int loopindex = 0;
        int currentIndex = 0;//不同行的总数
        int dstRowBytes = 0;//当前包内不同行的数量
        for (; loopindex < pageData.pageHeight; loopindex++) {
            // Both slices end at (row+1) times the target's width, so the two pages must share a
            // width for their rows to line up.
            srcRow = Arrays.copyOfRange(pageData.bitmapData, loopindex*pageData.pageWidth, (loopindex+1)*pageDataTarget.pageWidth);
            dstRow = Arrays.copyOfRange(pageDataTarget.bitmapData, loopindex*pageDataTarget.pageWidth, (loopindex+1)*pageDataTarget.pageWidth);

            if (!Arrays.equals(srcRow, dstRow)) {//原始数据和当前记录的数据不相同，代表要发送新的一行数据

                if (directrow == null) {//未记录的数据
                    directrow = new PageData.Strip();
                    directrow.rowData = srcRow;
                    directrow.rowLength = loopindex;
                } else {//已记录的数据
                    // A changed row that matches the run's content only extends the run; at 255
                    // the run is written and a new run starts at this row with count 1.
                    if (Arrays.equals(directrow.rowData, srcRow)) {//已记录的数据和当前数据相等
                        directrowcount++;
                        if (directrowcount >= 255) {
                            PageData.Strip rowData = null;
                            // A compressType other than 0 and 2 uses
                            // PrintPacketBuilder.buildRowData, while 0 and 2 use encodeRowStrip
                            // with canOtherCompress true. Both re-read the row from
                            // pageData.bitmapData at the run's start row, not from
                            // directrow.rowData.
                            if(compressType != 0 && compressType !=2){
                                rowData = PrintPacketBuilder.buildRowData(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength);
                            }else{
                                rowData = encodeRowStrip(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength, true);
                            }
                            rowArray.add(rowData);
                            directrow = new PageData.Strip();
                            directrow.rowData = srcRow;
                            directrow.rowLength = loopindex;
                            directrowcount = 1;
                        }
                    } else {//与已记录的数据 --不同
                        // A changed row with different content closes the current run and opens a
                        // new one-row run.
                        PageData.Strip rowData = null;
                        if(compressType != 0 && compressType !=2){
                            rowData = PrintPacketBuilder.buildRowData(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength);
                        }else{
                            rowData = encodeRowStrip(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength, true);
                        }
                        rowArray.add(rowData);
                        directrow = new PageData.Strip();
                        directrow.rowData = srcRow;
                        directrow.rowLength = loopindex;
                        directrowcount = 1;
                    }
                }
                // Each changed row counts once toward both totals, even when it only lengthens a
                // run, so these totals count rows, not strips.
                currentIndex ++;
                dstRowBytes ++;
            } else {//原始数据和当前记录的数据相同，下发已记录的数据
                // An unchanged row ends any open run, so a run only ever covers consecutive
                // changed rows.
                if (directrow != null) {
                    PageData.Strip rowData = null;
                    if(compressType != 0 && compressType !=2){
                        rowData = PrintPacketBuilder.buildRowData(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength);
                    }else{
                        rowData = encodeRowStrip(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength, true);
                    }
                    rowArray.add(rowData);
                    directrow = null;
                    directrowcount = 1;
                }
            }

            // A batch closes each time the changed-row total reaches a multiple of pageRowCount.
            // The dstRowBytes != 0 test stops the unchanged rows that follow from closing the same
            // batch again while currentIndex stays on that multiple. A pageRowCount of 0 throws
            // ArithmeticException once any row differs.
            if (currentIndex != 0 && dstRowBytes != 0 && currentIndex % pageRowCount == 0) {//局部数据达到最大发包行数，添加到行
                // The open run is written before the batch closes, so no strip spans two batches.
                if (directrow != null) {//如果最后一行有数据，最后一行要下发
                    PageData.Strip rowData = null;
                    if(compressType != 0 && compressType !=2){
                        rowData = PrintPacketBuilder.buildRowData(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength);
                    }else{
                        rowData = encodeRowStrip(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength, true);
                    }
                    rowArray.add(rowData);
                    directrow = null;
                    directrowcount = 1;
                }
                diffLineSize.add(dstRowBytes);
                diffLineData.add(rowArray);
                PrintLog.info("BitmapUtil", "generateDiffLineData", "添加200行：" + rowArray.size());
                dstRowBytes = 0;
                rowArray = new ArrayList<>();
            }
            // On the last row, any open run is written and a non-empty final batch is added; a
            // batch with no strips is dropped.
            if(loopindex == pageData.pageHeight-1){
                if(directrow != null){//如果最后一行有数据
                    PageData.Strip rowData = null;
                    if(compressType != 0 && compressType !=2){
                        rowData = PrintPacketBuilder.buildRowData(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength);
                    }else{
                        rowData = encodeRowStrip(pageData.bitmapData,pageData.pageWidth, directrow.rowLength, directrowcount, blackPosLength, true);
                    }
                    rowArray.add(rowData);
                    directrow = null;
                    directrowcount = 1;
                }
                if(rowArray.size() != 0){
                    diffLineData.add(rowArray);
                    diffLineSize.add(dstRowBytes);
                    dstRowBytes = 0;
                }
                PrintLog.info("BitmapUtil", "generateDiffLineData", "添加200行：     lineDatas.size:"+rowArray.size()+"       diffData.size:"+diffLineData.size());
            }
            int localOufOfOrderRows = currentIndex;//局部乱序行数

            //目标数据过大，直接返回
            if (localOufOfOrderRows > localMaxOufOfOrderRows) {
                // An empty array is returned here, just as when nothing differs, so
                // pageData.currentIndex (-1 here, 0 there) is what tells the two cases apart.
                pageData.currentIndex = -1;
                ArrayList<Byte> temp = new ArrayList<>();
                PrintLog.info("BitmapUtil", "generateDiffLineData", "超过允许最大局部行数" + localMaxOufOfOrderRows + "       " + localOufOfOrderRows);
                return new PageData.Page[0];
            }
        }

        // Reaching here means the limit held; currentIndex stays 0 if nothing differs and becomes
        // the changed-row total once pages are built.
        pageData.currentIndex = 0;
        if(diffLineData.size() == 0){
            return new PageData.Page[0];
        }
        PageData.Page[] pages = new PageData.Page[diffLineData.size()];
        for (int i = 0; i < pages.length; i++) {
            PageData.Page page = new PageData.Page();
            List<PageData.Strip> list = diffLineData.get(i);
            PageData.Strip[] strips = list.toArray(new PageData.Strip[0]);
            // stripCount is the number of changed rows in the batch, which exceeds the strip count
            // whenever runs have merged several rows.
            int count = diffLineSize.get(i);
            page.stripCount = count;
            page.strips = strips;
            pages[i] = page;
        }
        pageData.currentIndex = currentIndex;

        return pages;
    }

    /**
     * 将图片数据编码成分页的行数据
     * @param bitmapData 图片像素值转成数组
     * @param bitmapWidth 图片宽
     * @param bitmapHeight 图片高
     * @param blockHeight 每包的行数
     * @param blackPosLength 描述高度范围
     * @param lineOutOfOrder 是否去掉顶部和底部的空白行
     * @param canOtherCompress 区分黑点行和稀疏行
     * @return
     */
    public static PageData createPageData(byte[] bitmapData, int bitmapWidth, int bitmapHeight, int blockHeight, int blackPosLength, boolean lineOutOfOrder, boolean canOtherCompress) {
        // When lineOutOfOrder trims blank rows, packet row numbers count from the first kept row,
        // yet pageHeight and pageWidth below still record the untrimmed size.
        List<List<List<Byte>>> lineDataAll = encodeRows(bitmapData, bitmapWidth, bitmapHeight, blockHeight, blackPosLength, lineOutOfOrder, canOtherCompress);
        PageData pds = toPageData(lineDataAll);
        pds.pageHeight = bitmapHeight;
        pds.pageWidth = bitmapWidth;
        return pds;
    }

    /**
     * Each encodeRows call overwrites this with its blockHeight before the block split reads it,
     * and the value is shared by every caller of this class.
     */
    public static int blockSize = 200;

    /**
     * 像素点实体类，保存每个像素点的值
     */
    public static class PixelCell{
        /**
         * index is the column in the row; value is 0 for a black pixel and 255 for any other, as
         * set by splitRowCells.
         */
        public int index;
        public int value;

        public PixelCell(int index,int value){
            this.index = index;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            // Cells with equal index and value are equal; otherwise it falls back to
            // Object.equals, which compares identity.
            if(obj instanceof PixelCell){
                PixelCell pixelCell = (PixelCell) obj;
                if(pixelCell.index == this.index && pixelCell.value == this.value){
                    return true;
                }
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal cells hash alike; for example, index 2
            // and value 0 give 31*(31*17+2)+0 = 16399.
            int result = 17;
            result = 31 * result + index;
            result = 31 * result + value;
            return result;
        }
    }

    /**
     * 将行二维数组组成三维数组,采用指令
     * @param bitmapData 图片像素值转成数组
     * @param bitmapWidth 图片宽
     * @param bitmapHeight  图片高
     * @param blockHeight 每包的行数
     * @param blackPosLength  描述高度范围
     * @param lineOutOfOrder 乱序true，连续false
     * @param canOtherCompress 区分黑点行和稀疏行
     * @return
     */
    private static List<List<List<Byte>>> encodeRows(byte[] bitmapData, int bitmapWidth, int bitmapHeight, int blockHeight, int blackPosLength, boolean lineOutOfOrder, boolean canOtherCompress) {
        // blockHeight must be positive whenever any row remains, or the modulo in the loop throws
        // ArithmeticException.
        blockSize = blockHeight;
        int realHeight = bitmapHeight;
        int skipRows = 0;
        if (lineOutOfOrder) {//可乱序
            // Bottom rows are cut first and the top count is taken on the shortened array. An
            // all-blank bitmap makes the trailing count equal the height, leaves an empty array
            // with a top count of 0, and so yields no rows and no blocks.
            int trailingRows = countTrailingBlankRows(bitmapData, bitmapWidth);//获取底部空白行数
            if (trailingRows > 0) {//底部空白行不为0
                byte[] newRows = new byte[bitmapData.length - bitmapWidth * trailingRows];//去掉底部空白行的图片数组
                System.arraycopy(bitmapData, 0, newRows, 0, newRows.length);
                bitmapData = newRows;
            }
            skipRows = countBlankRows(bitmapData, bitmapWidth);//获取顶部空白行数
            if (skipRows > 0) {
                byte[] newRows = new byte[bitmapData.length - bitmapWidth * skipRows];//减去空白行的图片数组
                System.arraycopy(bitmapData, bitmapWidth * skipRows, newRows, 0, newRows.length);
                bitmapData = newRows;//覆盖原来的图片数组，已经没有头部和尾部的空白行
            }
            // From here on, rows are numbered from the first kept row, and skipRows is never added
            // to the row indexes put into packets.
            realHeight -= skipRows + trailingRows;
        }

        List<List<List<Byte>>> encodedRows = new ArrayList<>();
        List<List<Byte>> oneLineData = new ArrayList<>();
        byte[] rowZero = new byte[bitmapWidth];
        byte[] rowData;
        // countRows is the length of the run of identical rows that ends at the previous row, so
        // that run starts at row i - countRows.
        int countRows = 1;
        boolean actionCompressLine;
        for (int i = 0; i < realHeight; i++) {
            rowData = new byte[bitmapWidth];
            // True on the last row of each block (rows 199 and 399 with blockHeight 200) and on
            // the last row of the image; these rows flush any pending run and close the block.
            actionCompressLine = (i % blockSize == blockHeight - 1) || (i == realHeight - 1);
            System.arraycopy(bitmapData, i * bitmapWidth, rowData, 0, rowData.length);

            // Row 0 seeds the comparison row. Its run is counted by countRows, which starts at 1.
            // If row 0 also closes its block, it takes the first-row-of-block path below and goes
            // out at once as a one-row block.
            if (i == 0 && !actionCompressLine) {
                rowZero = rowData;
                continue;
            }
            // Each row after the first in a block is compared with the previous row, rowZero,
            // across the whole width.
            if (i % blockSize != 0) {
                boolean equalsLine = prefixEquals(bitmapWidth, rowZero, rowData);
                if (equalsLine) {
                    // A run of 255 is written before this row is counted, because the repeat byte
                    // holds at most 255; the increment below then makes the current row a fresh
                    // run of 1.
                    if (countRows >= 255) {
                        int row = i - countRows;
                        List<List<PixelCell>> firstPixels = splitRowCells(bitmapData, bitmapWidth, row, blackPosLength);
                        oneLineData.add(buildLinePacket(row, countRows, firstPixels, firstPixels.get(0), blackPosLength, canOtherCompress));
                        countRows = 0;
                    }
                    if (!actionCompressLine) {
                        countRows++;
                    }
                    else {
                        // At block end the current row joins the run, hence countRows + 1. For
                        // example, if rows 195 to 199 are identical, countRows is 4 at row 199,
                        // giving start 195 and count 5.
                        int row = i - countRows;
                        List<List<PixelCell>> firstPixels = splitRowCells(bitmapData, bitmapWidth, row, blackPosLength);
                        oneLineData.add(buildLinePacket(row, countRows + 1, firstPixels, firstPixels.get(0), blackPosLength, canOtherCompress));

                        encodedRows.add(oneLineData);
                        oneLineData = new ArrayList<>();
                        countRows = 0;
                    }
                } else {
                    // A different row ends the run that stops at the previous row, which is
                    // written, and the current row starts a new run of 1.
                    if (!actionCompressLine) {
                        int row = i - countRows;
                        List<List<PixelCell>> firstPixels = splitRowCells(bitmapData, bitmapWidth, row, blackPosLength);
                        oneLineData.add(buildLinePacket(row, countRows, firstPixels, firstPixels.get(0), blackPosLength, canOtherCompress));
                        countRows = 1;
                    } else {
                        int row = i - countRows;
                        List<List<PixelCell>> firstPixels = splitRowCells(bitmapData, bitmapWidth, row, blackPosLength);
                        oneLineData.add(buildLinePacket(row, countRows, firstPixels, firstPixels.get(0), blackPosLength, canOtherCompress));

                        // At block end the differing row cannot extend any run, so it goes out as
                        // its own one-row packet before the block closes.
                        firstPixels = splitRowCells(bitmapData, bitmapWidth, i, blackPosLength);
                        oneLineData.add(buildLinePacket(i, 1, firstPixels, firstPixels.get(0), blackPosLength, canOtherCompress));

                        encodedRows.add(oneLineData);
                        oneLineData = new ArrayList<>();
                        countRows = 0;
                    }
                }
            } else {
                // The first row of a block never joins the previous block's run, because that
                // block has already been flushed. It only opens a run of 1, unless it is also the
                // last row, in which case it goes out alone.
                if (i != realHeight - 1) {
                    countRows = 1;
                } else {
                    List<List<PixelCell>> blackPosForRemoteLine = splitRowCells(bitmapData, bitmapWidth, i, blackPosLength);
                    oneLineData.add(buildLinePacket(i, 1, blackPosForRemoteLine, blackPosForRemoteLine.get(0), blackPosLength, canOtherCompress));
                    encodedRows.add(oneLineData);
                    oneLineData = new ArrayList<>();
                    countRows = 0;
                }
            }
            // rowZero always moves to the current row, so every comparison is against the row just
            // before.
            rowZero = rowData;
        }

        return encodedRows;
    }

    /**
     * 拆分一行的像素点数据
     * @param bitmapData  图片像素值转成数组
     * @param bitmapWidth 图片宽
     * @param whichRow    当前第几行
     * @param blackPosLength  描述高度范围
     * @return
     */
    public static List<List<PixelCell>> splitRowCells(byte[] bitmapData,int bitmapWidth,int whichRow,int blackPosLength){
        List<PixelCell> src = new ArrayList<>();       //黑点源数据 0
        List<PixelCell> reverseOne = new ArrayList<>();//一行的全部像素点 1
        List<PixelCell> firstThirdOne = new ArrayList<>();//前三分之一 2
        List<PixelCell> midThirdOne = new ArrayList<>();//中间三分之一 3
        List<PixelCell> lastThirdOne = new ArrayList<>();//后三分之一 4
        List<List<PixelCell>> lineCellCount = new ArrayList<>();//黑点数据、全部像素点、前三分之一、中间三分之一、后三分之一

        byte[] rowData = new byte[bitmapWidth];//新建一个字节数组rowData
        // 复制当前行数据到rowData数组里
        System.arraycopy(bitmapData,whichRow*bitmapWidth,rowData,0,rowData.length);

        int value;
        PixelCell indexVale;
        // A byte of 0 marks a black pixel; any other value becomes a white cell with value 255 and
        // appears only in slot 1.
        for (int j =0;j<rowData.length;j++){
            value = rowData[j];
            if(value == 0){
                indexVale = new PixelCell(j,0);
                src.add(indexVale);
                // Black pixels are split by column into thirds of blackPosLength using integer
                // division; 384 gives bounds 128 and 256, and 100 gives 33 and 66. Columns at or
                // past the second bound, including any beyond blackPosLength, fall into the last
                // third.
                if(j < blackPosLength/3){//只将黑色数据添加
                    firstThirdOne.add(indexVale);
                }else if(j < blackPosLength/3*2){
                    midThirdOne.add(indexVale);
                }else{
                    lastThirdOne.add(indexVale);
                }
            }else{
                indexVale = new PixelCell(j,255);
            }
            reverseOne.add(indexVale);
        }

        // The order of the five lists is fixed, because callers read them by position: slot 0 for
        // the black count, 1 for the dense packet, and 2 to 4 for the per-third counts.
        lineCellCount.add(src);
        lineCellCount.add(reverseOne);
        lineCellCount.add(firstThirdOne);
        lineCellCount.add(midThirdOne);
        lineCellCount.add(lastThirdOne);
        return lineCellCount;
    }

    /**
     * 将额外的信息增加到数据上.
     * @param lineDataAll
     * @return
     */
    public static PageData toPageData(List<List<List<Byte>>> lineDataAll) {
        PageData pageData = new PageData();
        pageData.pages = new PageData.Page[lineDataAll.size()];
        for (int j = 0; j < lineDataAll.size(); j++) {
            PageData.Page page = new PageData.Page();
            page.strips = new PageData.Strip[lineDataAll.get(j).size()];
            for (int i = 0; i < lineDataAll.get(j).size(); i++) {
                PageData.Strip strip = new PageData.Strip();
                strip.rowData = new byte[lineDataAll.get(j).get(i).size()];
                // rowLength here is the strip's position within its page, not a bitmap row number
                // as in encodeRowStrip.
                strip.rowLength = i;
                for(int k=0;k<strip.rowData.length;k++) {
                    strip.rowData[k] = lineDataAll.get(j).get(i).get(k);
                }
                page.strips[i] = strip;
            }
            pageData.pages[j] = page;
        }
        return pageData;
    }

    /**
     * 计算顶部空白行数
     * @param bitmapData
     * @param bitmapWidth
     * @return
     */
    public static int countBlankRows(byte[] bitmapData, int bitmapWidth) {
        // Integer division ignores a trailing partial row, and a width of 0 throws
        // ArithmeticException.
        int bitmapHeight = bitmapData.length/bitmapWidth;
        int counter = 0;
        byte[] rowData;
        boolean isBlankRow = false;
        for (int i = 0; i < bitmapHeight; i++) {
            rowData = new byte[bitmapWidth];
            System.arraycopy(bitmapData, i * bitmapWidth, rowData, 0, bitmapWidth);

            for (int j = 0; j < rowData.length; j++) {
                // isBlankRow turns true at the first byte that is not 0xFF, which stops the scan,
                // so only leading rows made entirely of 0xFF are counted.
                if(rowData[j] != (byte)0xff){
                    isBlankRow = true;
                    break;
                }
            }

            if(isBlankRow){
                break;
            }else{
                counter++;
            }
        }

        return counter;
    }

    public static int countTrailingBlankRows(byte[] bitmapData, int bitmapWidth) {
        int bitmapHeight = bitmapData.length/bitmapWidth;
        int counter = 0;
        byte[] rowData;
        boolean isBlankRow = false;
        // Uses the same test as countBlankRows, but takes rows from the end of the array
        // backwards, with i = 1 being the last row.
        for (int i = 1; i <= bitmapHeight; i++) {
            rowData = new byte[bitmapWidth];
            System.arraycopy(bitmapData, bitmapData.length - i * bitmapWidth, rowData, 0, bitmapWidth);

            for (int j = 0; j < rowData.length; j++) {
                if(rowData[j] != (byte)0xff){
                    isBlankRow = true;
                    break;
                }
            }

            if(isBlankRow){
                break;
            }else{
                counter++;
            }
        }

        return counter;
    }

    /**
     * 将一行数据封装成分包数据
     * @param bitmapData  图片像素值转成数组
     * @param bitmapWidth 图片宽
     * @param whichLine   行数，从0开始
     * @param lineCount   重复次数
     * @param blackPosLength 描述高度范围
     * @param canOtherCompress 区分黑点行和稀疏行
     * @return
     */
    public static PageData.Strip encodeRowStrip(byte[] bitmapData, int bitmapWidth, int whichLine, int lineCount, int blackPosLength, boolean canOtherCompress) {
        // Slot 0 (all black pixels) picks the packet form, and the strip records the bitmap row in
        // rowLength.
        List<List<PixelCell>> splitData = splitRowCells(bitmapData,bitmapWidth, whichLine, blackPosLength);
        List<PixelCell> blackLine = splitData.get(0);
        List<Byte> listSocker = buildLinePacket(whichLine, lineCount, splitData, blackLine,blackPosLength,canOtherCompress);
        PageData.Strip strip = new PageData.Strip();
        byte[] stripByte = new byte[listSocker.size()];
        for (int i = 0; i < stripByte.length; i++) {
            stripByte[i] = listSocker.get(i);
        }
        strip.rowLength = whichLine;
        strip.rowData = stripByte;

        return strip;
    }

    /**
     * 转成行数据【单色无压缩】
     *
     * @param rowData  打印像素点
     * @param rowWidth 最多转换的像素点数
     * @return
     */
    public static byte[] buildRowPixelBytes(List<PixelCell> rowData,int rowWidth) {
        // The array has room for two bytes per cell, but only the first min(size, rowWidth) cells
        // are written; the rest stay zero.
        byte[] data = new byte[rowData.size() * 2];

        int dataValue;
        byte[] valueByte;

        int bitmapLength = Math.min(rowData.size(), rowWidth);//行数据长度 多长取多长，最长为指定的rowWidth
        for (int i = 0; i < bitmapLength; i++) {
            dataValue = rowData.get(i).index;
            valueByte = HexByteUtils.intToHexBytes(dataValue);
            // Columns above 0xFF use both bytes from intToHexBytes; smaller columns get a 0 high
            // byte and the first returned byte as the low byte.
            if (dataValue > 0xff) {//当高8位不为0
                data[2 * i] = valueByte[0];
                data[2 * i + 1] = valueByte[1];
            } else {
                data[2 * i] = 0;
                data[2 * i + 1] = valueByte[0];
            }
        }
        return data;
    }

    /**
     * 转成行数据【单色压缩】
     * @param rowData
     * @param rowWidth
     * @return
     */
    private static byte[] buildRowBitBytes(List<PixelCell> rowData,int rowWidth) {
        // One byte per pixel rather than packed bits: 1 for black (value 0) and 0 otherwise, cut
        // to rowWidth pixels.
        byte[] data = new byte[Math.min(rowData.size(), rowWidth)];
        int dataValue;

        for (int i = 0; i < data.length; i++) {
            dataValue = rowData.get(i).value == 0?1:0;
            data[i] = (byte) dataValue;
        }
        return data;
    }

    /**
     * 获取重复次数
     * @param lineData
     * @return
     */
    public static int parseRepeatCount(byte[] lineData) {
        // The offsets follow the framing. In 0x83 and 0x85 packets the repeat count comes after 55
        // 55, the command, the length, two row bytes and three count bytes, so at index 9; in 0x84
        // it comes right after the two row bytes, at index 6. For example, 55 55 84 03 01 2C 02
        // gives 2.
        if (lineData[2] == (byte) 0x85 || lineData[2]== (byte) 0x83) {//二维
            return HexByteUtils.toUnsignedInt(lineData[9]);
        } else if (lineData[2] == (byte) 0x84) {//一维
            return HexByteUtils.toUnsignedInt(lineData[6]);
        } else if (lineData[2] == (byte) 0x8a) {
            // 0x8a packets keep the count at index 7 when byte 4 is 0x03 and at index 8 otherwise;
            // 0x8d packets use index 8.
            if (lineData[4] == 0x03) {
                return HexByteUtils.toUnsignedInt(lineData[7]);
            } else {
                return HexByteUtils.toUnsignedInt(lineData[8]);
            }
        }else if(lineData[2] == (byte)0x8d){
            return HexByteUtils.toUnsignedInt(lineData[8]);
        }
        // Any other command byte is treated as a single row.
        return 1;
    }
}
