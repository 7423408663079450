/*
 * Streams raster page data to a printer over the task's input and output streams, and tracks the
 * printer's replies to report progress. buildPage runs every new page through diffData, which
 * keeps the previous page as a baseline and may attach a list of changed pages. sendPageHeader
 * then chooses a full or a changed-rows send and announces it. sendPageData sends raw strips, or
 * minilzo-compressed packets when sendCompressChunkSize is above zero. Before each send,
 * waitForSpace and waitWhilePaused block until the printer reports enough free packets and is not
 * paused. receiveResponse and pauseWaitPage parse the page-done reply to update the shared state:
 * sparePacket, lastPage, receivedState, waitCount, and the pagePrintTask/pendingTasks queue.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.niimbot.printsdk.minilzo.Minilzo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import callback.PrintCallback;
import printer.constants.PrinterConstants;
import app.config.PrintLog;
import printer.info.PageParams;
import printer.info.TimedPacket;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import app.packet.PageTask;
import app.logging.ByteArrayMatcher;
import app.logging.HexByteUtils;
import app.logging.PageDataFactory;

/**
 * 6.0 协议对接
 */
public class ProtocolV6PrinterTask extends ProtocolV4PrinterTask {

    private static final String TAG = "ProtocolV6PrinterTask";

    /**
     * Baseline for the next diffData comparison. startCommit sets it back to null, so the first
     * page of a commit never gets changed-row pages and is sent in full.
     */
    public PageData previousPageData;

    /**
     * True until the first packet of the current page has gone out. While it is set, waitForSpace
     * can return as soon as the last known sparePacket covers the need, without polling the
     * printer first.
     */
    public boolean firstPacket = true;

    /**
     * Upper bound, in uncompressed bytes, for each compressed packet. Zero turns compression off
     * and makes pauseWaitPage, fillPageInfo and waitProgress fall back to the parent's behaviour
     * or reply layout.
     */
    public long sendCompressChunkSize = 0L;
    /**
     * Written by sendPageHeader for the page about to be sent; false means only data.pendingPages
     * is transmitted instead of data.pages.
     */
    public boolean isSendAllData = true;

    @Override
    public void sendPageData(PageData data) {
        // Polls the printer once before anything is sent, so sparePacket and page progress are
        // current.
        waitProgress(true);
        firstPacket = true;
        // Besides waiting, this clears canSendData if it was set. Its cancel result is ignored
        // here because isCancel is checked again two lines below.
        waitForSpace(1);
        waitWhilePaused();
        if (isCancel()) {
            return;
        }
        try {
            // Order matters: compressed changed-row data is checked first, so the plain
            // changed-row branch below runs only when compression is off.
            if (!isSendAllData && sendCompressChunkSize > 0) {
                //增量数据压缩包发送
                sendCompressData(data, sendCompressChunkSize, true);
            } else if (sendCompressChunkSize > 0) {
                sendCompressData(data, sendCompressChunkSize, false);
            } else if (!isSendAllData) {
                //增量数据包发送
                int line = 0;
                // line is cumulative, so writePacket receives the total row count so far: pages
                // with 10 and 6 strips pass 10 and then 16.
                for (PageData.Page pd : data.pendingPages) {
                    line += pd.stripCount;
                    PrintLog.debug(TAG, "sendPrintData", "diffSize is " + line);
                    sendingData = false;
                    // waitForSpace returns true only when the job is cancelled, so either
                    // condition abandons the rest of the page.
                    if (waitForSpace(pd.stripCount) || isCancel()) {
                        return;
                    }
                    waitWhilePaused();
                    if (isCancel()) {
                        return;
                    }
                    // The stream write is serialized on DataSend.lock, so it cannot interleave
                    // with a status query on the same stream.
                    synchronized (DataSend.lock) {
                        writePacket(pd, line);
                    }
                    firstPacket = false;
                }
            } else {
                //全量数据包发送
                int heightCopy = data.pageHeight;
                // heightCopy counts rows not yet confirmed and only shrinks when writePacket
                // returns 1.
                PrintLog.debug(TAG, "sendPrintData", "pageHeight is " + heightCopy);
                int index = 1;
                for (PageData.Page pd : data.pages) {
                    sendingData = false;
                    waitForSpace(pd.strips.length);
                    waitWhilePaused();
                    if (isCancel()) {
                        return;
                    }
                    synchronized (DataSend.lock) {
                        try {
                            PrintLog.debug(TAG, "sendPrintData", "生成包数据前： ");
                            // For pageHeight 250 and packetSize 100, index 1 gives len 100. If
                            // writePacket returned 1, heightCopy is now 150 and index 2 gives 200.
                            // Then heightCopy is 50, which is below 100, so len is the full 250.
                            int len = (heightCopy < packetSize) ? (data.pageHeight) : (index * packetSize);
                            int maxline = writePacket(pd, len);
                            // Keeps a local estimate of free packets, reduced by packetSize for
                            // each page sent, until a printer reply overwrites sparePacket.
                            sparePacket = sparePacket - packetSize;
                            PrintLog.debug(TAG, "sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize + "   maxPacket:" + maxPacket);
                            if (maxline == 1) {
                                heightCopy = heightCopy - packetSize;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrown so the outer catch reports the failure through
                            // handleException; the page loop stops there.
                            throw e;
                        }
                    }
                    firstPacket = false;
                    index++;
                }
            }
        } catch (IOException ex) {
            // Any write failure on any send path ends here: the global communication flag is set
            // and exception 5632 is reported instead of propagating.
            PrinterConstants.communicationError = true;
            handleException(new JCPrinter.PrinterException(5632));
        }
    }

    @Override
    public void pauseWaitPage() {
        // Without compression the parent handles this. Otherwise one status query for packet 0 is
        // made while holding DataSend.lock, and completed pages are consumed from its reply.
        if (sendCompressChunkSize == 0) {
            super.pauseWaitPage();
        } else {
            // Without a current task there are no pages to count down, so the printer is not
            // queried.
            if (pagePrintTask == null) {
                return;
            }
            synchronized (DataSend.lock) {
                byte[] data = DataSend.sendWaitPageNumber(outputStream, inputStream, 0);
                int start = ByteArrayMatcher.indexOfSubarray(data, PrinterConstants.PAGE_DONE_REPLY);
                try {
                    if (start != -1) {
                        if (data.length >= start+6) {
                            // Page number is big-endian from start+7 (signed) and start+8
                            // (unsigned): bytes 0x01 and 0x2C give 300.
                            int page = (data[start+7] << 8) + HexByteUtils.toUnsignedInt(data[start+8]);

                            // start+3 holds the payload length. The two bytes right after the
                            // payload, at start+pageCount+5 and +6, must both be -86, or the reply
                            // is treated as incomplete and dropped.
                            int pageCount = data[start + 3];
                            if (data[start + pageCount + 5] != -86) {
                                return;
                            }
                            if (data[start + pageCount + 6] != -86) {
                                return;
                            }

                            if (page != lastPage) {
                                PrintLog.info(TAG, "pauseWaitPage", "page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(data));
                                // count is the number of pages finished since the last reply:
                                // lastPage 3 and page 5 give two decrements and two status
                                // notifications.
                                int count = (page - lastPage);
                                lastPage = page;
                                PrintLog.info(TAG, "pauseWaitPage", "   设置lastPage:" + lastPage);

                                for (int i = 0; i < count; i++) {
                                    pagePrintTask.decrementRemain();
                                    totalPrintCount--;
                                    PrintLog.info(TAG, "waitProgress", "pagePrintTask:"+pagePrintTask.toString());
                                    SystemClock.sleep(10);

                                    HashMap<String, Object> extra= new HashMap<>();
                                    extra.put("time", 0);

                                    // In this reply layout the RFID length sits at start+12 and
                                    // its bytes start at start+13. receiveResponse reads the same
                                    // fields at start+15 and start+17.
                                    if (isRfidWriteEnabled() && pageCount > 11) {
                                        int rfidlength = data[start + 12];
                                        if (rfidlength > 0 && data.length > start+13+rfidlength) {
                                            String rfid = HexByteUtils.bytesToHex(Arrays.copyOfRange(data, start + 13, start + 13 + rfidlength));
                                            PrintLog.info(TAG, "waitProgress", "   rfids:" + rfid);
                                            if (!TextUtils.isEmpty(rfid)) {
                                                extra.put("rfid", rfid);
                                                extra.put("carbonUsed", ((PageData) pagePrintTask.tag).heightMm);
                                            }
                                        }
                                    }

                                    // Adds the print time, if present, to extra; the default 0 put
                                    // above stays otherwise.
                                    fillPageInfo(extra, data, start, pageCount);
                                    notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(),extra);
                                    if (isCarbonEnabled()) {
                                        PageData pd = (PageData) pagePrintTask.tag;
                                        // For pages rotated 90 or 270 degrees the width is
                                        // reported as the consumed length instead of the height.
                                        notifyProgress((pd.orientation != 90 && pd.orientation != 270? pd.heightMm:pd.widthMm));
                                    }
                                    // When the list is empty, the current task is cleared.
                                    if (pagePrintTask.isComplete()) {
                                        // The finished task leaves the queue and the next pending
                                        // one becomes current. With none left, the loop stops even
                                        // if count still has pages to process.
                                        pendingTasks.remove(pagePrintTask);
                                        if (pendingTasks.size() > 0) {
                                            pagePrintTask = pendingTasks.get(0);
                                        } else {
                                            pagePrintTask = null;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
    }

    /**
     * Finds the time byte just after a length-prefixed block. Without compression the length is at
     * start+12 and the time at start+13+length; with compression they are at start+15 and
     * start+16+length. Example: uncompressed length 4 puts the time at start+17 and needs
     * pageCount at least 14. The value is stored as a boxed signed byte, replacing the Integer 0
     * that callers put first.
     */
    @Override
    public void fillPageInfo(HashMap extra, byte[] data, int start, int pageCount) {
        if (sendCompressChunkSize == 0) {
            if (pageCount > 8) {
                try {
                    int dataLength = data[start + 12];
                    if (pageCount > dataLength + 9 && data.length > start+12+dataLength+1) {
                        extra.put("time", data[start + 12 + dataLength + 1]);
                        PrintLog.debug(TAG, "resolveTime", "时间："+data[start + 12 + dataLength + 1]);
                    }
                } catch (Exception e) {
                    PrintLog.debug(TAG, "resolveTime", "未解析到时间");
                }
            }
        } else {
            if (pageCount > 11) {
                try {
                    int dataLength = data[start + 15];
                    if (pageCount > dataLength + 12 && data.length > start+15+dataLength+1) {
                        extra.put("time", data[start + 15 + dataLength + 1]);
                        PrintLog.debug(TAG, "resolveTime", "时间："+data[start + 15 + dataLength + 1]);
                    }
                } catch (Exception e) {
                    PrintLog.debug(TAG, "resolveTime", "未解析到时间");
                }
            }
        }
    }

    @Override
    public void sendPageHeader(PageTask pt) {
        PageData data = (PageData) pt.tag;
        // A page shorter than maxPacket is announced once with every remaining copy as its
        // quantity; a taller page is announced with quantity 1.
        int quantity = (data.pageHeight < maxPacket) ? pt.remain : 1;
        // A full send is forced when canSendData is set, when the page is at least maxPacket tall,
        // when currentIndex is -1, or when diffData produced no changed pages.
        if (canSendData || (data.pageHeight >= maxPacket) || data.currentIndex == -1 || data.pendingPages == null) {
            isSendAllData = true;
        } else {
            isSendAllData = false;
        }

        synchronized (DataSend.lock) {
            //通过判断diff属性是否为空确定走增量还是全量的标识
            int diffFlag = 0;
            // The full-or-changed flag is only sent when the sleeve flag is '0' and partial resend
            // is '1': 1 means full and 2 means changed rows; otherwise it stays 0.
            if (printerConfig.sleeveSupport.charAt(0) == '0' && printerConfig.partialResendSupport.charAt(0) == '1') {
                diffFlag = isSendAllData ? 1 : 2;
            }
            // For a changed-rows send, the last argument tells the printer which index the changed
            // data starts from; a full send passes 0.
            PageParams params = new PageParams(data.pageHeight, data.pageWidth, quantity, 0, data.totalRows, diffFlag, isSendAllData?0:data.currentIndex);
            // Any non-zero result from the parameter exchange aborts the page with exception 5642.
            if (DataSend.sendPageParams(params, outputStream, inputStream, callback) != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    @Override
    public synchronized boolean waitProgress(boolean isLarge) {
        // The result is always true. In compressed mode this is a single receiveResponse for
        // packet 0 that honours cancellation and queries the printer instead of reading whatever
        // bytes are waiting.
        if (sendCompressChunkSize == 0) {
            super.waitProgress(isLarge);
        } else {
            receiveResponse(true, 0, false, false);
        }
        return true;
    }

    public void diffData(PageData thisPage) {
        try {
            PrintLog.info(TAG, "diffData", "partSupport:" + printerConfig.partialResendSupport.charAt(0) + " comparePageData " + previousPageData + "   maxPacket:" + maxPacket
                    + "  datas.pageHeight:" + thisPage.pageHeight);

            // Changed-row pages are built only if partial resend is '1', the sleeve flag is '0', a
            // previous page exists, the page is shorter than maxPacket, and the width and height
            // equal the previous page's. Otherwise pendingPages is left as it was.
            if ((printerConfig.partialResendSupport.charAt(0) == '1')
                    && (previousPageData != null)
                    && ( thisPage.pageHeight < maxPacket )
                    && printerConfig.sleeveSupport.charAt(0) == '0'
                    && thisPage.pageWidth == previousPageData.pageWidth
                    && thisPage.pageHeight == previousPageData.pageHeight) {
                thisPage.pendingPages = PrintDataEncoder.generateDiffPages(thisPage, this.previousPageData, printMode, getPrintDensity(), maxPacket, packetSize);
                PrintLog.info(TAG, "diffData", "diffData.size():" + thisPage.pendingPages.length);
            }
            // The baseline always advances to the page just built, whether or not changed-row
            // pages were produced. If anything above throws, the exception is swallowed and the
            // baseline is not updated.
            previousPageData = thisPage;
        } catch (Exception e) {
        }
    }

    public final boolean isCancel() {
        // Returns false only when printState is not 0, 3 or 4 and copies remain. A totalPrintCount
        // of zero therefore counts as cancelled, and every send loop that checks this stops.
        if (printState.get() != 0 && printState.get() != 3 && printState.get() != 4 && totalPrintCount != 0) {
            return false;
        }
        PrintLog.debug(TAG, "isCancel", "state： " + printState.get() + "  totalQuantity:" + totalPrintCount);
        return true;
    }

    @Override
    public Object buildPage(String path, String debugText, int offset) {
        PageData pdata = (PageData) super.buildPage(path, debugText, offset);
        // Each built page becomes the next baseline, so consecutive pages in one commit are
        // compared pairwise.
        diffData(pdata);
        return pdata;
    }

    public final void waitWhilePaused() {
        // Waits while the printer reported paused (receivedState 0x02), the local state is 2, and
        // copies remain. The loop never polls itself, so receivedState or printState must be
        // changed elsewhere, for example by receiveResponse, for it to end.
        while (receivedState == 0x02 && printState.get() == 2 && totalPrintCount != 0) {
            try {
                Thread.sleep(100);
                synchronized (stateLock) {
                    // Each pass sleeps 100 ms and then waits at most 5 ms on stateLock, so a
                    // notify on that lock can shorten the wait.
                    stateLock.wait(5);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            PrintLog.debug(TAG, "sendPrintData", "暂停等待中： " + printState.get());
        }
    }

    /**
     * 压缩n分包发送数据
     *
     * @param sendCompressChunkSize 每个压缩包的最大字节数
     * @param isDiff 是否发送增量数据
     */
    public final void sendCompressData(PageData pageData, long sendCompressChunkSize, boolean isDiff) {
        // 将字节数组输出流转换为字节数组，并获取最终的字节数组
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Each TimedPacket holds one uncompressed group in payload; its timestamp field holds the
        // row count of that group, capped at maxPacket.
        ArrayList<TimedPacket> newTimedPackets = new ArrayList<>();
        // Page data uses DataSend.buildPacket; row buffers from the sleeve path use
        // buildLongPacket.
        boolean isPageData = true; // 是否按页数据组包，决定使用哪种包格式
        try {
            //内存打印模板特殊处理
            if (printerConfig.sleeveSupport.charAt(0) == '1' && pageData.rowBuffers.length > 0) {
                // Row buffers are grouped in order and never split. A buffer that would push the
                // group past sendCompressChunkSize first flushes the current group.
                isPageData = false;
                // 逐条处理rowBuffers的数据
                int totalCount = 0;
                int rowCount = 0;
                for (int i = 0; i < pageData.rowBuffers.length; i++) {
                    // With a limit of 1000 and buffers of 400, 400 and 300 bytes, the first two
                    // make one 800-byte, 2-row packet and the third starts a new one. A first
                    // buffer larger than the limit flushes an empty group with 0 rows first.
                    if ((totalCount + pageData.rowBuffers[i].length) > sendCompressChunkSize) {
                        TimedPacket timedPacket = new TimedPacket();
                        timedPacket.payload = byteArrayOutputStream.toByteArray();
                        // The row count is what waitForSpace later waits for, so it is capped at
                        // maxPacket so the wait can be met.
                        timedPacket.timestamp = Math.min(maxPacket, rowCount);
                        newTimedPackets.add(timedPacket);
                        totalCount = 0;
                        rowCount = 0;
                        byteArrayOutputStream.close();
                        byteArrayOutputStream = new ByteArrayOutputStream();
                    }

                    byteArrayOutputStream.write(pageData.rowBuffers[i]);
                    totalCount += pageData.rowBuffers[i].length;
                    rowCount++;
                    //最后一条数据
                    if (i == pageData.rowBuffers.length - 1) {
                        // The last buffer always closes the open group into a packet, so no rows
                        // are left behind.
                        TimedPacket timedPacket = new TimedPacket();
                        timedPacket.payload = byteArrayOutputStream.toByteArray();
                        timedPacket.timestamp = Math.min(maxPacket, rowCount);
                        newTimedPackets.add(timedPacket);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                    }
                }
            } else {
                PageData.Page[] pages = pageData.pages;
                int bytesSoFar = 0;
                if (isDiff) {
                    // The changed-rows mode packs only the changed pages that diffData produced.
                    pages = pageData.pendingPages;
                }
                int currentGroupRows = 0;
                // Groups are not cut at page boundaries. Strips from consecutive pages share a
                // packet until the byte limit is reached, and the open group is flushed only after
                // the last page.
                for (int i = 0; i < pages.length; i++) {
                    PageData.Page page = pages[i];
                    for (int j = 0; j < page.strips.length; j++) {
                        PageData.Strip strip = page.strips[j];
                        // 如果当前的行数据字节数超过了sendCompressChunkSize，则将当前分组的数据添加到新的数据包列表中，并重新开始记录
                        if (strip.rowData.length + bytesSoFar > sendCompressChunkSize) {
                            // In changed-rows mode each strip counts as parseRepeatCount rows,
                            // because one encoded strip can stand for several repeated rows; in
                            // full mode each strip is one row.
                            TimedPacket timedPacket = new TimedPacket();
                            timedPacket.payload = byteArrayOutputStream.toByteArray();
                            timedPacket.timestamp = Math.min(maxPacket, currentGroupRows);
                            newTimedPackets.add(timedPacket);
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            byteArrayOutputStream.write(strip.rowData);
                            //兼容全量增量
                            currentGroupRows = isDiff ? (0 + PrintDataEncoder.parseRepeatCount(strip.rowData)) : 1;
                            bytesSoFar = 0 + strip.rowData.length;
                        } else {
                            // 否则，将行数据添加到当前分组中
                            byteArrayOutputStream.write(strip.rowData);
                            //兼容全量增量
                            currentGroupRows += isDiff ? PrintDataEncoder.parseRepeatCount(strip.rowData) : 1;
                            bytesSoFar += strip.rowData.length;
                        }
                    }
                    //最后一页数据放到一个包
                    if (i == pages.length - 1) {
                        // 将当前分组的数据添加到新的数据包列表中
                        TimedPacket timedPacket = new TimedPacket();
                        timedPacket.payload = byteArrayOutputStream.toByteArray();
                        timedPacket.timestamp = Math.min(maxPacket, currentGroupRows);
                        // An empty final group, such as after a flush on the very last strip or
                        // with no strips at all, is not sent.
                        if (timedPacket.payload.length > 0) {
                            newTimedPackets.add(timedPacket);
                        }
                    }
                }
            }
            // 关闭字节数组输出流
            byteArrayOutputStream.close();
        } catch (IOException ignored) {
        }

        for (int i = 0; i < newTimedPackets.size(); i++) {
            // Packets are compressed one at a time just before sending. The loop index i becomes
            // the packet number that the printer echoes back in its reply.
            byte[] compressData = Minilzo.compress( newTimedPackets.get(i).payload, newTimedPackets.get(i).payload.length);

            sendingData = false;
            // Waits until the printer has room for this packet's row count; a cancel abandons all
            // remaining packets.
            if (waitForSpace((int) newTimedPackets.get(i).timestamp) || isCancel()) {
                return;
            }
            waitWhilePaused();
            if (isCancel()) {
                return;
            }
            byte[] sendData;
            if (isPageData) {
                sendData = DataSend.buildPacket(compressData, i);
            } else {
                sendData = DataSend.buildLongPacket(compressData, i);
            }
            // 计算timestamp的高低两个字节
            int highByte = (int)newTimedPackets.get(i).timestamp / 256;
            int lowByte = (int)newTimedPackets.get(i).timestamp % 256;
            // The buffer is nine bytes longer than sendData and only sendData is put into it, so
            // the bytes written end with nine zero bytes.
            ByteBuffer buffer = ByteBuffer.allocate(sendData.length + 9);
            buffer.put(sendData);
            byte[] sendDataBytes = buffer.array();
            synchronized (DataSend.lock) {
                int retry;
                // Up to 10 send attempts. Each attempt writes the whole packet and then polls for
                // up to 50 replies. If no attempt is acknowledged, the loop moves on to the next
                // packet without reporting an error.
                for (retry = 0; retry < 10; retry++) {
                    try {
                        if (chunkDelayMs == 0) {
                            outputStream.write(sendDataBytes);
                            PrintLog.info(TAG, "sendPress", HexByteUtils.bytesToHexDebugString(sendDataBytes));
                        } else {
                            if (chunkSize == 0) {
                                chunkSize = 200;
                            }
                            // When chunkDelayMs is set, the packet is written in slices of
                            // chunkSize bytes (200 if unset), with a pause after each slice: 450
                            // bytes become slices of 200, 200 and 50.
                            int sendCount = (int) Math.ceil((float) sendDataBytes.length / chunkSize);
                            for (int j = 0; j < sendCount; j++) {
                                int start = j * chunkSize;
                                int end = (j + 1) * chunkSize;
                                if (end > sendDataBytes.length) {
                                    end = sendDataBytes.length;
                                }
                                byte[] chunk = Arrays.copyOfRange(sendDataBytes, start, end);
                                PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "start:"+ start + "  end:" + end +"    sendData. length:" + sendData.length +"     " + String.format("SDK测试-send data %s", HexByteUtils.bytesToHexDebugString(chunk)));
                                outputStream.write(chunk);
                                SystemClock.sleep(chunkDelayMs);
                            }
                        }
                    } catch (IOException ignored) {
                    }
                    int count = 0;
                    boolean sent = false;
                    while (true) {
                        if (count >= 50) {
                            break;
                        }
                        // The call skips the cancel check and reads whatever bytes are available.
                        // 0 means no verdict yet and the next poll follows after 10 ms, 1 means
                        // acknowledged, 2 means resend this packet, and -1 aborts the whole
                        // transfer.
                        int result = receiveResponse(true, i, true,true);
                        if (result == 0) {
                            SystemClock.sleep(10);
                        } else if (result == 1) {
                            sent = true;
                            break;
                        } else if (result == 2) {
                            // 该长包失败，重新发送
                            break;
                        } else if (result == -1) {
                            return;
                        }
                        count++;
                    }
                    if (sent) {
                        break;
                    }
                }
            }

            // Cleared after each packet, so later waitForSpace calls poll the printer instead of
            // trusting the last known sparePacket.
            firstPacket = false;
        }
    }

    /**
     * Concatenates the page's strips and writes them uncompressed, in timed slices when
     * chunkDelayMs is set. It returns whatever checkLine gives for the cumulative row count, and
     * the full-send path in sendPageData tests that result against 1.
     */
    public final int writePacket(PageData.Page pd,int line) throws IOException {
        //生成包数据
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (PageData.Strip strip : pd.strips) {
            byteArrayOutputStream.write(strip.rowData);
        }
        PrintLog.debug(TAG, "sendPrintData", "生成包数据后： ");
        //发送包
        byte[] allData = byteArrayOutputStream.toByteArray();
        PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    allData length:" + allData.length +"     " + String.format("SDK测试-send data %s", HexByteUtils.bytesToHexDebugString(allData)));
        byteArrayOutputStream.close();
        if (chunkDelayMs == 0) {
            outputStream.write(allData);
        } else {
            if (chunkSize == 0) {
                chunkSize = 200;
            }
            // Same slicing as in sendCompressData: ceil(length / chunkSize) writes, with the last
            // slice cut at the end of the data.
            int sendCount = (int) Math.ceil((float) allData.length / chunkSize);
            for (int j = 0; j < sendCount; j++) {
                int start = j * chunkSize;
                int end = (j + 1) * chunkSize;
                if (end > allData.length) {
                    end = allData.length;
                }
                byte[] chunk = Arrays.copyOfRange(allData, start, end);
                PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "start:"+ start + "  end:" + end +"    sendData. length:" + chunk.length +"     " + String.format("SDK测试-send data %s", HexByteUtils.bytesToHexDebugString(chunk)));
                outputStream.write(chunk);
                SystemClock.sleep(chunkDelayMs);
            }
        }
        //映射行数
        return checkLine(line,allData);
    }

    @Override
    public void startCommit(PrintCallback callback, InputStream forBufferReading, OutputStream forWriting) {
        // Must run before the parent starts the job, so the first page of the new commit is not
        // compared with a page from an earlier commit.
        previousPageData = null;
        super.startCommit(callback, forBufferReading, forWriting);
    }

    /**
     * 等待打印机剩余空间足够，返回是否取消
     */
    public final boolean waitForSpace(int needPacket) {
        // Returns true only on cancel. If canSendData is already set, the inner loop is skipped:
        // the flag is consumed and the method returns false without checking space. An
        // InterruptedException is logged and the wait starts over.
        while (true) {
            try {
                while (!canSendData) {
                    if (isCancel()) {
                        return true;
                    }
                    PrintLog.debug(TAG, "sendPrintData", "剩余空间 " + sparePacket + "    needPacket:" + needPacket);

                    // On a page's first packet, the last known sparePacket is trusted and no poll
                    // is made.
                    if (firstPacket && sparePacket >= needPacket) {
                        return false;
                    }
                    // Otherwise one poll refreshes sparePacket before the next check. Failed
                    // checks sleep about 155 ms in total, part of it as a wait on stateLock that a
                    // notify can cut short.
                    waitProgress(true);
                    if (sparePacket >= needPacket) {
                        return false;
                    }
                    PrintLog.debug(TAG, "sendPrintData", "空间不足 " + sparePacket);

                    Thread.sleep(100);
                    // 利用 stateLock 来唤醒循环等待状态就绪的线程
                    synchronized (stateLock) {
                        stateLock.wait(5);
                    }
                    Thread.sleep(50);
                }
                canSendData = false;
                return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接受发送返回的数据
     *
     * @param isSend
     */
    public synchronized int receiveResponse(boolean isSend, int j, boolean skipCancelCheck, boolean isCompress) {
        // With skipCancelCheck false, a cancelled job returns -1 before and after reading. In
        // compressed mode, any bytes already waiting are read first; only if none arrive is the
        // printer queried for packet j.
        if (!skipCancelCheck && isCancel()) return -1;
        PrintLog.debug(TAG, "waitProgress", "开始发送数据a3");
        byte[] data = null;
        if (isCompress) {
            try {
                if (DataSend.waitAvailable(inputStream)) {
                    data = new byte[inputStream.available()];
                    inputStream.read(data);
                    PrintLog.debug(DataSend.class.getSimpleName(), "readData", String.format("SDK测试-receive data %s", HexByteUtils.bytesToHexDebugString(data)));
                }
            } catch (Exception e) {
            }
        }

        if (data == null) {
            data = DataSend.sendWaitPageNumber(outputStream, inputStream, j);
        }

        if (data == null) {
            PrinterConstants.communicationError = true;
            handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(data, new byte[data.length])) {
            emptyCount++;
            PrintLog.debug(TAG, "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) {
                PrinterConstants.communicationError = true;
                handleException(new JCPrinter.PrinterException(5632));
                return -1;
            }
        } else {
            emptyCount = 0;
        }
        if (!skipCancelCheck && isCancel()) return -1;

        byte retryStatus = 0;
        int start = ByteArrayMatcher.indexOfSubarray(data, PrinterConstants.PAGE_DONE_REPLY);
        try {
            if (start != -1) {
                // The header must match the page-done reply signature before any field is read.
                if (data[start] == 0x55 && data[start + 1] == 0x55 && data[start + 2] == (byte) 0x88) {
                    int pageCount = data[start + 3];
                    // An incomplete reply yields 0 ("poll again") and, while printing and sending,
                    // adds one to waitCount.
                    if (data[start + pageCount + 5] != -86 || data[start + pageCount + 6] != -86) {
                        PrintLog.debug(TAG, "waitProgress", "包不完整：" + HexByteUtils.bytesToHexDebugString(data));
                        if (printState.get() == 1 && isSend) {
                            waitCount++;
                        }
                        return 0;
                    }
                    if (data.length >= start + 8) {
                        // Free packets are big-endian at start+11 and start+12: bytes 0x01 and
                        // 0x00 give 256. waitForSpace compares against this value.
                        sparePacket = HexByteUtils.toUnsignedInt(data[start + 11]) << 8;
                        sparePacket += HexByteUtils.toUnsignedInt(data[start + 12]);
                        PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);
                    }
                    if (data.length >= start+6) {
                        int page = (data[start+7]<<8) + HexByteUtils.toUnsignedInt(data[start+8]);
                        int status = HexByteUtils.toUnsignedInt(data[start+9]);
                        // A change of status or page resets waitCount, so the timeout below only
                        // fires while the printer shows no progress.
                        if (status != lastStatus){
                            lastStatus = status;
                            waitCount = 0;
                        }
                        if (page != lastPage){
                            waitCount=0;
                            PrintLog.info(TAG, "waitProgress", "page:"+page+"   lastPage:"+lastPage+" byte："+HexByteUtils.bytesToHexDebugString(data));
                            int count = (page - lastPage);
                            lastPage = page;
                            PrintLog.info(TAG, "waitProgress", "   设置lastPage:"+lastPage);
                            if (pagePrintTask != null) {
                                for (int i = 0; i < count; i++) {
                                    pagePrintTask.decrementRemain();
                                    totalPrintCount--;
                                    PrintLog.info(TAG, "waitProgress", "pagePrintTask:"+pagePrintTask.toString());
                                    SystemClock.sleep(10);

                                    HashMap<String, Object> extra= new HashMap<>();
                                    extra.put("time", 0);

                                    if (isRfidWriteEnabled() && pageCount > 11) {
                                        // In this layout the RFID length is at start+15 and its
                                        // bytes start at start+17.
                                        int rfidlength = data[start + 15];
                                        if (rfidlength > 0 && data.length > start+17+rfidlength) {
                                            String rfid = HexByteUtils.bytesToHex(Arrays.copyOfRange(data, start + 17, start + 17 + rfidlength));
                                            PrintLog.info(TAG, "waitProgress", "   rfids:" + rfid);
                                            if (!TextUtils.isEmpty(rfid)) {
                                                extra.put("rfid", rfid);
                                                extra.put("carbonUsed", ((PageData) pagePrintTask.tag).heightMm);
                                            }
                                        }
                                    }

                                    fillPageInfo(extra, data, start, pageCount);
                                    notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(),extra);
                                    if (isCarbonEnabled()) {
                                        PageData pd = (PageData) pagePrintTask.tag;
                                        notifyProgress((pd.orientation != 90 && pd.orientation != 270? pd.heightMm:pd.widthMm));
                                    }
                                    if (pagePrintTask.isComplete()) {
                                        // The queue switch happens under stateLock, so code
                                        // synchronized on that lock sees the removal and the new
                                        // current task together.
                                        synchronized (stateLock) {
                                            pendingTasks.remove(pagePrintTask);
                                            if (pendingTasks.size() > 0) {
                                                pagePrintTask = pendingTasks.get(0);
                                            } else {
                                                pagePrintTask = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (data.length >= start+14) {
                        // This pause flag is what waitWhilePaused checks against 0x02.
                        receivedState = data[start+14]; //暂停状态
                    }
                    if (data.length >= start+13) {
                        byte error = data[start+13]; //error
                        if (error > 0) {
                            // A positive error byte is mapped through
                            // PaperSizeTable.lengthForCode; an unmapped code (0) is reported as
                            // 0xFF00, and the call returns -1.
                            int mappedCode = PaperSizeTable.lengthForCode(error);
                            handleException(new JCPrinter.PrinterException(mappedCode == 0 ? 0xFF00 : mappedCode));
                            return -1;
                        }
                    }
                }

                // This runs whenever the reply signature was found, even if the header check above
                // failed. The packet number echoed at start+4 and start+5 must equal j: for j =
                // 300 that is 1 and 44. Only then is the status byte at start+6 returned.
                byte high = (byte) (j / 256);
                byte low = (byte) (j % 256);
                if (data[start+4] == high && data[start+5] == low) {
                    int pos = start+6;
                    retryStatus = data[pos];
                }
            }
        } catch (IndexOutOfBoundsException  e) {

        }

        // 返回数据最后判断 是否发生错误
        int index = ByteArrayMatcher.indexOfSubarray(data, PrinterConstants.ERROR_RESPONSE);
        // The whole reply is also scanned for a separate error response; its code at index+4 is
        // mapped the same way as above.
        if (index != -1) {
            if (data.length > index + 4) {
                if (data[index] == 0x55 && data[index + 1] == 0x55 && data[index + 2] == (byte) 0xDB) {
                    int error = PaperSizeTable.lengthForCode(data[index + 4]);
                    handleException(new JCPrinter.PrinterException(error == 0 ? 0xFF00 : error));
                    return -1;
                }
            }
        }

        // Each call made while printing and sending counts towards the stall limit. Once waitCount
        // exceeds defaultChunkSize, exception 5644 is thrown instead of being routed through
        // handleException.
        if (printState.get() == 1 && isSend) {
            waitCount ++;
        }
        if (waitCount > defaultChunkSize) {
            PrintLog.debug(TAG, "waitProgressAlways", "超时抛出异常：");
            PrinterConstants.communicationError = true;
            throw new JCPrinter.PrinterException(5644);
        }

        PrintLog.info(TAG, "sendCompressData", "retryStatus:"+retryStatus);

        // 0 when no packet status matched, which sendCompressData treats as a reason to poll
        // again.
        return retryStatus;
    }

    @Override
    public PageData buildPageData(byte[] data, int offset, int len,boolean isPrintBloom, boolean isRfid) {
        // With the sleeve flag '1' and printMode 0 or 2, pages are built by PageDataFactory, which
        // supplies the rowBuffers that sendCompressData packs as long packets.
        if (printerConfig.sleeveSupport.charAt(0) == '1' && (printMode == 0 || printMode == 2)) {
            return PageDataFactory.createPage(data, offset, len, isPrintBloom);
        }
        return super.buildPageData(data,offset,len,isPrintBloom,isRfid);
    }
}
