/*
 * Runs a print job in which one thread feeds pages to the printer and a commit thread polls for
 * progress. printPage resets the job and starts a fresh commitExecutor, which runs startJob, asks
 * the queue for a page and then loops in waitProgressLoop. Each page from the queue enters
 * sendPageData(PageTask). From there it goes to pendingTasks and is sent as page start, header,
 * chunked strip data and page end. Progress frames update sparePacket, lastPage, receivedState and
 * error handling; pause, cancel and errors set printState to 2, 3 and 4. Every loop and send
 * checks printState, and stateLock and DataSend.lock keep state changes and printer exchanges from
 * interleaving.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import callback.PrintCallback;
import callback.PrintQueueListener;
import printer.constants.PrinterConstants;
import heartbeat.FeatureSwitch;
import app.config.PrintLog;
import app.packet.PageTask;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;
import app.logging.ByteArrayMatcher;
import app.logging.ExecutorFactory;
import app.logging.HexByteUtils;

/**
 * Abstract V3 print task. One thread sends page data in packets while the commit thread polls the
 * printer's progress frames. Those frames report spare buffer, pages printed and errors, and each
 * printed page decrements the current task and totalPrintCount.
 */
public abstract class ProtocolV3PrinterTask extends PrintTask {

    /**
     * 是否通知打印进度
     */
    public boolean notifyEnabled = false;
    /**
     * Tasks accepted by sendPageData(PageTask), in arrival order. Once pagePrintTask completes,
     * the head of this list becomes the task that printed pages count against. printPage clears
     * it, and an error pause reports all of it to onPageError.
     */
    public ArrayList<PageTask> pendingTasks = new ArrayList<>();
    /**
     * 为 false 时表示正在发送页数据，进度轮询暂缓
     */
    public boolean sendingData = true;
    /**
     * Counts polls with no page or status change while printState is 1. waitProgress resets it
     * when either one changes, and waitProgressLoop resets it on entry. Both compare it with
     * maxWaitCount.
     */
    public int waitCount = 0;
    /**
     * Last page number the printer reported. The difference from a new report gives how many pages
     * printed since then. printPage and startCommit reset it to 0.
     */
    public volatile int lastPage = 0;
    public volatile int lastStatus = 0; // 最后一次的包的status
    /**
     * 是否能发送下一组页数据
     */
    public boolean canSendData = true;
    /**
     * Counts all-zero replies in a row. Five of them fail the job with 5632, and any reply with
     * data resets it.
     */
    public int emptyCount = 0;
    public int receivedState = 0; // 打印机返回的状态，2 为暂停
    /**
     * Amount taken from sparePacket for each page sent. It also scales the count passed to
     * checkLine and is handed to buildPageData.
     */
    public int packetSize = 200;
    /**
     * Copies still to print. setTotalCopies sets it, startJob sends it, and each printed page
     * decrements it. When it reaches 0, waitProgressLoop ends and sendPageData stops sending.
     */
    public int totalPrintCount;
    /**
     * Printer buffer capacity set by setPacketLimits. printPage seeds sparePacket from it, and it
     * is the page height at or above which copies are sent one at a time.
     */
    public int maxPacket = 0;
    public int packetLimit = 0;
    public int unitCount = 0;
    public int printCount = 0;
    /**
     * Free buffer space. The polling thread writes it from progress frames, and the sending thread
     * decrements it by packetSize per page. It is volatile so the sender sees the poller's latest
     * figure.
     */
    public volatile int sparePacket;
    public int chunkSize = 1024;//切片大小
    public int chunkDelayMs = 1;//发送延迟
    /** Progress polls (50 ms apart) without a page or status change before the job fails with 5644: 30 s. */
    public int maxWaitCount = 600;
    public PrintQueueListener printCallback;

    /**
     * Runs startJob and the progress loop. printPage replaces it for each job, and cancelJob stops
     * it with shutdownNow, which interrupts a sleeping poll.
     */
    public ThreadPoolExecutor commitExecutor;

    @Override
    public void sendPageData(PageData pageData) {
        int pageMMHeight = pageData.pageHeight;
        PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "pageHeight is " + pageMMHeight);
        byte[] allData;
        PageData.Page[] pages = pageData.pages;
        int pageNumber = 1;
        for (PageData.Page page : pages) {
            while (true) {
                try {
                    // 状态为 0、3、4 或没有剩余份数时停止发送
                    if (printState.get() == 0
                            || printState.get() == 3
                            || printState.get() == 4 ||
                            totalPrintCount == 0) {
                        PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "state： " + printState.get());
                        return;
                    }
                    // True only for the first page after printPage, because it is cleared just
                    // before each send. After that, every page must pass the buffer-room check
                    // below.
                    if (canSendData) { //可以发送正常数据
                        break;
                    } else if (printState.get() != 0
                            && printState.get() != 3
                            && printState.get() != 4) {
                        PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "剩余空间 " + sparePacket);
                        // Polls directly, counting toward the timeout, so sparePacket holds the
                        // printer's latest report. Room is enough when sparePacket exceeds the
                        // page's strip count, packetSize or the page height. For example, 250
                        // passes with packetSize 200.
                        waitProgress(true);
                        if (sparePacket > page.strips.length || sparePacket > packetSize) {//剩余空间大于发送数据
                            break;
                        } else if (sparePacket > pageData.pageHeight) {
                            break;
                        } else {
                            PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "空间不足 " + sparePacket);
                            // Not enough room, so it backs off about 155 ms (100, up to 5, then
                            // 50) and polls again. An interruption is only logged, and the loop
                            // repeats.
                            Thread.sleep(100L);
                            synchronized (stateLock) {
                                stateLock.wait(5L);
                            }
                            Thread.sleep(50);
                        }
                    } else {
                        PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "state： " + printState.get());
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Holds the page while the job is paused (state 2) and the printer confirms the pause
            // (receivedState 2), checking again about every 105 ms. Any change, or no copies left,
            // releases it.
            while (true) {
                if (receivedState != 2 ||
                        printState.get() != 2 ||
                        totalPrintCount == 0) {
                    break;
                }
                try {
                    Thread.sleep(100L);
                    synchronized (stateLock) {
                        stateLock.wait(5L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "暂停等待中： " + printState.get());
            }

            if (printState.get() != 0
                    && printState.get() != 3
                    && printState.get() != 4) {
                // Setting sendingData false makes waitProgressLoop skip polling while the stream
                // carries page bytes. Setting canSendData false makes the next page wait for room.
                sendingData = false;
                canSendData = false;
                // Holding DataSend.lock keeps the header, page start, page end and pauseWaitPage
                // exchanges from interleaving with these bytes.
                synchronized (DataSend.lock) {
                    try {
                        PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "生成包数据前： ");
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        PageData.Strip[] strips = page.strips;
                        for (PageData.Strip strip : strips) {
                            outputStream.write(strip.rowData);
                        }
                        PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "生成包数据后： ");
                        allData = outputStream.toByteArray();
                        PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    allData length:" + allData.length + "     " + String.format("SDK测试-send data %s", HexByteUtils.bytesToHexDebugString(allData)));

                        // A delay of 0 writes the page in one piece. Otherwise the page is cut
                        // into chunkSize pieces with chunkDelayMs after each. For example, 2500
                        // bytes with chunkSize 1024 gives ceil(2.44)=3 writes covering 0–1024,
                        // 1024–2048 and 2048–2500.
                        if (chunkDelayMs == 0) {
                            this.outputStream.write(allData);
                        } else {
                            if (chunkSize == 0) {
                                chunkSize = 200;
                            }
                            int sendTimes = (int) Math.ceil((float) allData.length / chunkSize);
                            for (int count = 0; count < sendTimes; count++) {
                                int start = chunkSize * count;
                                int end = chunkSize * (count + 1);
                                if (end > allData.length) {
                                    end = allData.length;
                                }
                                byte[] sendData = Arrays.copyOfRange(allData, start, end);
                                PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "start:" + start + "  end:" + end + "    sendData. length:" + sendData.length + "     " + String.format("SDK测试-send data %s", HexByteUtils.bytesToHexDebugString(sendData)));
                                this.outputStream.write(sendData);
                                SystemClock.sleep(this.chunkDelayMs);
                            }
                        }
                        // The local outputStream shadows the field, so printer writes go through
                        // this.outputStream. This close touches only the in-memory buffer.
                        outputStream.close();
                        int i;
                        // The count passed to checkLine is the page height when it is below
                        // packetSize, else packetSize times pageNumber. With packetSize 200, a
                        // height of 150 gives 150, and a height of 500 on the second page gives
                        // 400.
                        if (pageMMHeight < packetSize) {
                            i = pageData.pageHeight;
                        } else {
                            i = packetSize * pageNumber;
                        }

                        // Space is reserved locally until the next progress frame overwrites
                        // sparePacket with the printer's own figure.
                        sparePacket -= packetSize;
                        PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize + "   maxPacket:" + maxPacket);
                        // checkLine only returns 1 and throws after ten failed checks, so
                        // pageMMHeight shrinks by packetSize for each confirmed page.
                        int currentIndex = checkLine(i, allData);
                        if (currentIndex == 1) {
                            pageMMHeight -= packetSize;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                pageNumber++;
            } else {
                PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "state： " + printState.get());
                return;
            }
        }
    }

    @Override
    public void startJob() {
        // State 1 means the start was already sent, so the copy count goes out once per job. A
        // non-zero reply throws 2306.
        if (printState.get() != 1) { //未发送开始命令
            int sendQuantityResult = DataSend.sendQuantity(outputStream, inputStream, totalPrintCount);
            if (sendQuantityResult != 0) { // 0 表示正常，
                throw new JCPrinter.PrinterException(2306);
            }
        }
        PrintLog.info("ProtocolV3PrinterTask", "startJob", "设置为PRINT_STATE_START");
        printState.set(1);
    }

    /**
     * Checks readiness with PrinterParser.waitForReadyResult up to ten times, passing true as the
     * last argument when printState is 0. Result 1 returns 1. Result 3 resends all of dataSend,
     * chunked the same way as sendPageData. Any other result just retries, and ten rounds without
     * a 1 throw 1539.
     */
    public int checkLine(int dataCount, byte[] dataSend) {
        for (int count = 0; count < 10; count++) {
            int rc = PrinterParser.waitForReadyResult(this.outputStream, this.inputStream, dataCount, printState.get() == 0);
            PrintLog.info("ProtocolV3PrinterTask", "checkLine", "result:" + rc);
            if (rc == 1) {
                return 1;
            } else if (rc == 3) {
                // 重发本页数据
                try {

                    if (chunkDelayMs == 0) {
                        OutputStream outputStream = this.outputStream;
                        outputStream.write(dataSend);
                        PrintLog.debug(DataSend.class.getSimpleName(), "writeData 重发", "    allData length:" + dataSend.length + "     " + String.format("SDK测试-send data %s", HexByteUtils.bytesToHexDebugString(dataSend)));
                    } else {
                        if (chunkSize == 0) {
                            chunkSize = 200;
                        }

                        int sendTimes = (int) Math.ceil((float) dataSend.length / chunkSize);
                        for (int start = 0; start < sendTimes; start++) {
                            int begin = start * chunkSize;
                            int end = (start + 1) * chunkSize;
                            if (end > dataSend.length) {
                                end = dataSend.length;
                            }
                            byte[] sendData = Arrays.copyOfRange(dataSend, begin, end);
                            PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    sendData length:" + sendData.length + "     " + String.format("SDK测试-send data %s", HexByteUtils.bytesToHexDebugString(sendData)));
                            outputStream.write(sendData);
                            SystemClock.sleep(chunkDelayMs);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        throw new JCPrinter.PrinterException(1539);
    }

    /**
     * 暂停后，仍然去读打印机，处理出纸等消息
     */
    public void pauseWaitPage() {
        // Reads one progress frame under DataSend.lock and applies page advances the way
        // waitProgress does. It skips space, status and error handling. It returns early when
        // there is no current task, no reply header, a short frame or a bad trailer.
        if (pagePrintTask == null) return;
        /**
         * 进入独占模式
         */
        synchronized (DataSend.lock) {
            /**
             * 读队列
             */
            byte[] result = DataSend.readWaitPageNumber(this.outputStream, this.inputStream);
            /**
             * 查找包头
             */
            int index = ByteArrayMatcher.indexOfSubarray(result, PrinterConstants.WAIT_PAGE_NUMBER_REPLY);
            if (index == -1) return;

            try {
                /**
                 * 容错：数据长度异常
                 */
                if (result.length < index + 6) return;

                // The page number is big-endian in the two bytes after the length byte. For
                // example, 0x00 then 0x05 gives page 5.
                int page = result[index + 4] * 0x100 + HexByteUtils.toUnsignedInt(result[index + 5]);
                byte len = result[index + 3];
                /**
                 * 容错：包尾检查
                 */
                if (result[index + len + 5] != (byte) 0xAA || result[index + len + 6] != (byte) 0xAA) {
                    return;
                }
                if (page != lastPage) {
                    PrintLog.info("ProtocolV3PrinterTask", "pauseWaitPage", "page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(result));
                    // Example: lastPage 3 and a reported page 5 give futureSize 2. Two pages are
                    // then taken off the current task and off totalPrintCount, with a notification
                    // for each.
                    int futureSize = page - lastPage;
                    lastPage = page;
                    PrintLog.info("ProtocolV3PrinterTask", "pauseWaitPage", "   设置lastPage:" + lastPage);
                    for (int count = 0; count < futureSize; count++) {
                        pagePrintTask.decrementRemain();
                        totalPrintCount--;
                        PrintLog.info("ProtocolV3PrinterTask", "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        /**
                         * 状态心跳
                         */
                        HashMap<String, Object> extras = new HashMap<>();
                        extras.put("time", 0);
                        fillPageInfo(extras, result, index, len);
                        notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), extras);

                        /**
                         * 通知进度
                         */
                        if (notifyEnabled) {
                            double height = ((PageData) pagePrintTask.tag).orientation == 90 || ((PageData) pagePrintTask.tag).orientation == 270
                                    ? ((PageData) pagePrintTask.tag).widthMm
                                    : ((PageData) pagePrintTask.tag).heightMm;
                            notifyProgress(height);
                        }

                        /**
                         * 页面完成检查
                         */
                        if (pagePrintTask.isComplete()) {
                            // When the current task finishes, further advances go to the next
                            // pending task. With none left, the loop stops and any remaining
                            // advances are dropped.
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
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Entry point from the queue. Under stateLock it adopts the task as current if there is none,
     * rejects it through onPageError when the job has failed, and otherwise appends it to
     * pendingTasks. It then sends the task outside the lock and calls onNeedPage for the next one
     * unless the job stopped. Any PrinterException goes to handleException.
     */
    public void sendPageData(PageTask pagePrintTask) {
        synchronized (stateLock) {
            if (this.pagePrintTask == null) {
                this.pagePrintTask = pagePrintTask;
            }
            if (pagePrintTask == null) {
                PrintLog.debug("ProtocolV3PrinterTask", "sendPageData", "无数据");
                return;
            } else {
                PrintLog.debug("ProtocolV3PrinterTask", "sendPageData", "printTask:" + pagePrintTask.toString() + " page_height:" + ((PageData) pagePrintTask.tag).pageHeight + "   maxPacket:" + maxPacket);
            }

            if (printState.get() == 4) {
                ArrayList<PageTask> error = new ArrayList<>();
                error.add(pagePrintTask);
                printCallback.onPageError(new ArrayList<>(error));
                return;
            }
            pendingTasks.add(pagePrintTask);

        }
        if (printState.get() == 0
                || printState.get() == 3
                || printState.get() == 4) {
            return;
        }
        try {
            sendingData = false;
            // Tall pages, with height at least maxPacket, are sent once per remaining copy with a
            // header count of 1. Shorter pages go once with the full count. With maxPacket 200 and
            // remain 3, height 300 sends three times and height 100 sends once with count 3.
            if (((PageData) pagePrintTask.tag).pageHeight >= maxPacket) {//逐页发送
                // remain is read once up front because progress frames can decrement this task on
                // the polling thread while it is being sent.
                int remain = pagePrintTask.remain;
                for (int i = 0; i < remain; i++) {
                    if (printState.get() == 0
                            || printState.get() == 3
                            || printState.get() == 4) {
                        return;
                    }
                    sendPageInfo(pagePrintTask);
                }
            } else {
                sendPageInfo(pagePrintTask);
            }
            // Polling resumes only after every send for this task has finished.
            sendingData = true;
            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                return;
            }
            printCallback.onNeedPage();//把串口空闲传递给队列
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
        }

    }

    /**
     * Sends in a fixed order: page start and header under stateLock, then page data outside it so
     * pause and cancel can take the lock mid-page. Page end follows under the lock, only if the
     * job is still running.
     */
    public void sendPageInfo(PageTask pagePrintTask) {
        synchronized (stateLock) {
            PrintLog.debug("ProtocolV3PrinterTask", "sendPageInfo", "获得printLock锁");
            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug("ProtocolV3PrinterTask", "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendPageStart();
            sendPageHeader(pagePrintTask);
        }

        sendPageData((PageData) pagePrintTask.tag);

        synchronized (stateLock) {
            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug("ProtocolV3PrinterTask", "sendPageInfo", "state： " + printState.get());
                return;
            } else {
                sendEndPage();
            }

        }
    }

    /**
     * The header carries height, width and copy count. The count is forced to 1 for tall pages to
     * match the per-copy sends in sendPageData(PageTask). A non-zero reply throws 5642.
     */
    public void sendPageHeader(PageTask pageData) {

        PageData tag = (PageData) pageData.tag;
        int currentHeight = tag.pageHeight;
        int currentRemain = tag.pageHeight >= maxPacket ? 1 : pageData.remain;

        synchronized (DataSend.lock) {
            int sendResult = DataSend.sendPositionParams(currentHeight, tag.pageWidth, currentRemain, this.outputStream, this.inputStream, callback);
            if (sendResult != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    public void setPrintCallback(PrintQueueListener printCallback) {
        this.printCallback = printCallback;
    }

    /**
     * 设置传输参数
     */
    public void setChunkConfig(int size, int dealyTime) {
        // A size of 0 becomes 200. A delay of 0 makes every page and every resend go out as a
        // single write.
        this.chunkSize = size == 0 ? 200 : size;
        this.chunkDelayMs = dealyTime;
    }

    /**
     * packetLimit also becomes maxPacket. Call this before printPage, because printPage seeds
     * sparePacket from maxPacket.
     */
    public void setPacketLimits(int packetLimit, int packetSize) {
        this.packetSize = packetSize;
        this.packetLimit = packetLimit;
        this.maxPacket = packetLimit;
    }

    /**
     * One progress poll. It is synchronized on the task, so calls from the sending and polling
     * threads never overlap. It returns true when the job has already stopped or this call handled
     * a failure, and false otherwise. It throws 5644 on timeout, and increaseWaitCount lets the
     * caller count the poll toward that timeout.
     */
    public synchronized boolean waitProgress(boolean increaseWaitCount) {
        if (printState.get() == 0
                || printState.get() == 3
                || printState.get() == 4) {
            return true;
        }

        PrintLog.debug("ProtocolV3PrinterTask", "waitProgress", "开始发送数据a3：" + printState.get());
        byte[] bytes = DataSend.readWaitPageNumber(outputStream, inputStream);
        // A null reply fails the job with 5632. handleException leaves the state at 3 or 4, so the
        // check below returns false.
        if (bytes == null) {
            PrinterConstants.abortFlag = true;
            this.handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(bytes, new byte[bytes.length])) {
            //全部返回0 空包
            emptyCount++;
            PrintLog.debug("ProtocolV3PrinterTask", "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) {//连续返回5次空包
                PrinterConstants.abortFlag = true;
                this.handleException(new JCPrinter.PrinterException(5632));
                return true;
            }
        } else {
            //有数据
            emptyCount = 0;
        }
        if (printState.get() == 0
                || printState.get() == 3
                || printState.get() == 4) {
            return false;
        }
        int index = ByteArrayMatcher.indexOfSubarray(bytes, PrinterConstants.WAIT_PAGE_NUMBER_REPLY);
        /**
         * 默认错误码
         */
        int errCode = 0xFF00;
        if (index != -1) {
            try {
                // Frame layout as read here: bytes 0x55, 0x55, 0xB3, then len at +3, page at
                // +4/+5, status at +6, free space at +8/+9, error at +10, printer pause state at
                // +11, and two 0xAA bytes at +len+5 and +len+6.
                if (bytes[index] == 0x55 && bytes[index + 1] == 0x55 && bytes[index + 2] == (byte) 0xB3) {
                    byte len = bytes[index + 3];

                    // An incomplete frame still counts toward the timeout while printing and
                    // returns false without using any of its fields.
                    if (bytes[index + len + 5] != (byte) 0xAA || bytes[index + len + 6] != (byte) 0xAA) {
                        /**
                         *没有包尾，数据包不完整，不解析数据。
                         */
                        PrintLog.debug("ProtocolV3PrinterTask", "waitProgress", "包不完整：" + HexByteUtils.bytesToHexDebugString(bytes));
                        if (printState.get() == 1) {
                            if (increaseWaitCount) waitCount++;
                        }
                        return false;
                    }
                    //返回剩余空间
                    if (bytes.length >= index + 8) {
                        // Free space is high byte times 256 plus low byte. For example, 0x01 and
                        // 0x2C give 256+44=300.
                        sparePacket = HexByteUtils.toUnsignedInt(bytes[index + 8]) * 256;
                        sparePacket += HexByteUtils.toUnsignedInt(bytes[index + 9]);
                        PrintLog.debug("ProtocolV3PrinterTask", "waitProgress", "sparePacket is " + sparePacket);
                    }

                    if (bytes.length >= index + 6) {
                        int page = bytes[index + 4] * 0x100 + HexByteUtils.toUnsignedInt(bytes[index + 5]);
                        int status = HexByteUtils.toUnsignedInt(bytes[index + 6]);
                        // Any change of status or page counts as activity and restarts the timeout
                        // count.
                        if (status != lastStatus) {
                            lastStatus = status;
                            waitCount = 0;
                        }
                        if (page != lastPage) {
                            waitCount = 0;
                            PrintLog.info("ProtocolV3PrinterTask", "waitProgress", "page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(bytes));
                            int futureSize = page - lastPage;
                            lastPage = page;
                            PrintLog.info("ProtocolV3PrinterTask", "waitProgress", "   设置lastPage:" + lastPage);
                            if (pagePrintTask != null) {
                                for (int count = 0; count < futureSize; count++) {
                                    pagePrintTask.decrementRemain();
                                    totalPrintCount--;

                                    PrintLog.info("ProtocolV3PrinterTask", "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                    // 稍作延时再通知进度
                                    try {
                                        Thread.sleep(10L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    HashMap<String, Object> infos = new HashMap<>();
                                    infos.put("time", 0);
                                    fillPageInfo(infos, bytes, index, len);
                                    notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), infos);
                                    if (notifyEnabled) {
                                        double h = ((PageData) pagePrintTask.tag).orientation == 90 || ((PageData) pagePrintTask.tag).orientation == 270 ? ((PageData) pagePrintTask.tag).widthMm : ((PageData) pagePrintTask.tag).heightMm;
                                        notifyProgress(h);
                                    }
                                    if (pagePrintTask.isComplete()) {
                                        // The switch to the next task happens under stateLock
                                        // because sendPageData(PageTask) appends to pendingTasks
                                        // under the same lock.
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

                    if (bytes.length > index + 11) {
                        // A value of 2 here is what the sender's hold loop and the pause wait look
                        // for.
                        receivedState = bytes[index + 11];
                    }
                    // A positive error byte is mapped through PaperSizeTable.lengthForCode and
                    // fails the job, and the method returns true.
                    if (bytes.length >= index + 10 && bytes[index + 10] > 0) {

                        int errorCode = PaperSizeTable.lengthForCode(bytes[index + 10]);
                        if (errorCode == 0) {
                            errorCode = 0xFF00;
                        }
                        errCode = errorCode;
                        handleException(new JCPrinter.PrinterException(errCode));
                        return true;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // 数据不完整时忽略本次结果
            }
        }
        // A separate error frame (0x55, 0x55, 0xDB, code at +4) is checked even when no progress
        // frame was found, using the same code mapping.
        index = ByteArrayMatcher.indexOfSubarray(bytes, PrinterConstants.ERROR_RESPONSE);
        if (index != -1) {
            if (bytes.length > index + 4
                    && bytes[index] == 0x55
                    && bytes[index + 1] == 0x55
                    && bytes[index + 2] == (byte) 0xDB) {
                errCode = PaperSizeTable.lengthForCode(bytes[index + 4]);
                if (errCode == 0) {
                    errCode = 0xFF00;
                }
                handleException(new JCPrinter.PrinterException(errCode));
                return true;
            }
        }


        // 打印中累加等待次数，用于超时判断
        if (printState.get() == 1) {
            if (increaseWaitCount) waitCount++;
        }
        if (waitCount > maxWaitCount) {
            PrintLog.debug("ProtocolV3PrinterTask", "waitProgressAlways", "超时抛出异常：");
            PrinterConstants.abortFlag = true;
            throw new JCPrinter.PrinterException(5644);
        }


        return false;
    }

    /**
     * Runs on the commit executor until printState is 0, 3 or 4 or no copies remain. While a page
     * is being sent it only sleeps in 30 ms steps. Otherwise it polls, then waits about 50 ms, or
     * 1000 ms in state 2, or 2000 ms when paused is set. On timeout it sets state 4 and throws
     * 5644 to the runnable in printPage.
     */
    public void waitProgressLoop() {
        waitCount = 0;
        emptyCount = 0;
        while (printState.get() != 0
                && printState.get() != 3
                && printState.get() != 4
                && totalPrintCount != 0) {
            if (!sendingData) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt here, such as from shutdownNow, ends the loop through a
                    // RuntimeException, which the runnable in printPage only logs.
                    throw new RuntimeException(e);
                }
                continue;
            }
            waitProgress(true);
            try {
                int timeout = 50;
                if (printState.get() == 2) {
                    timeout = 1000; //暂停间隔1秒
                } else if (paused) {
                    timeout = 2000; //过渡延时
                }
                // wait(5) briefly releases stateLock and returns after at most 5 ms, or sooner on
                // a notify.
                synchronized (stateLock) {
                    stateLock.wait(5); //最大等待5毫秒
                }
                long startTime = System.currentTimeMillis();
                long endTime = 0L;
                // Sleeps in 10 ms steps until the clock shows the timeout has passed. A 50 ms
                // timeout takes about five steps.
                while (endTime < timeout) {
                    endTime = System.currentTimeMillis() - startTime;
                    Thread.sleep(10L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (waitCount > maxWaitCount) {
                PrintLog.debug("ProtocolV3PrinterTask", "waitProgressAlways", "超时抛出异常：");
                PrinterConstants.abortFlag = true;
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
        }
        PrintLog.debug("ProtocolV3PrinterTask", "waitProgress", "waitProgress......... end  totalPrintCount:" + totalPrintCount);
    }

    /**
     * 补充页信息，默认不做处理
     */
    public void fillPageInfo(HashMap extras, byte[] buffData, int headerOffset, int dataLen) {
    }

    @Override
    public void pauseWaitPage(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug("ProtocolV3PrinterTask", "pause", "begin");
        if (printState.get() == 4) { // 打印异常时，读取进度后通知队列中的任务失败
            pauseWaitPage();
            printCallback.onPageError(pendingTasks);// 通知报错，取消队列
            try {
                PrinterParser.exchangeWithPrinter(15, outputStream, inputStream, callback);
            } catch (Exception e) {
            }
            FeatureSwitch.getInstance().setEnabled(true);
            if (callback != null) {
                callback.notifyPause(true);
            }
            String msg = "end, state:" + printState.get();
            PrintLog.debug("ProtocolV3PrinterTask", "pause", msg);
        } else {
            // Holding stateLock for the whole pause wait keeps sendPageInfo from starting or
            // ending a page until the pause settles.
            synchronized (stateLock) {
                PrintLog.debug("ProtocolV3PrinterTask", "pause", "获得printLock锁");
                printState.set(2);
                try {
                    DataSend.sendDirection(true, outputStream, inputStream, this.callback);
                    //串口占用，轮循等待
                    int count = 0;
                    pauseWaitPage(); // 读取暂停前的进度
                    do {
                        if (receivedState != 2 &&
                                printState.get() == 2 &&
                                totalPrintCount != 0) {
                            count++;
                            Thread.sleep(50L);
                            synchronized (stateLock) {
                                stateLock.wait(5); //最大等待5毫秒
                            }
                        } else {
                            break;
                        }
                    } while (count < 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Polling restarts so the loop keeps reading frames during the pause, at 1 s
                // spacing in state 2.
                sendingData = true;
                if (callback != null) {
                    callback.notifyPause(true);
                }
                PrintLog.debug("ProtocolV3PrinterTask", "pause", "end, state:" + printState.get());
            }
        }

    }

    @Override
    public void setTotalCopies(int printCount) {
        this.totalPrintCount = printCount;
    }

    @Override
    public void startCommit(PrintCallback onPrinterCallback, InputStream inputStream, OutputStream outputStream) {
        // Reset so the page number in the first frame of this commit is counted from 0.
        this.lastPage = 0;
        this.lastStatus = 0;
        PrintLog.debug("ProtocolV3PrinterTask", "sendPrintData", "lastPage =" + lastPage);
        super.startCommit(onPrinterCallback, inputStream, outputStream);
        PrintLog.info("ProtocolV3PrinterTask", "waitDataCommitNew", "outputStrem4:" + this.inputStream + "   ");
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback onPrinterCallback) {
        // Dropping the current task means later frames count no pages against it, since
        // waitProgress skips page accounting without a task.
        pagePrintTask = null;
        return super.endJob(outputStream, inputStream, onPrinterCallback);
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback onPrinterCallback) {
        // State 3 is set before taking stateLock, so loops and sends that check the state stop and
        // release the lock. It then sends the end-job command, interrupts the commit thread and
        // waits 300 ms. It always returns true.
        PrintLog.debug("ProtocolV3PrinterTask", "cancelJob", "call method");
        DataSend.running = true;
        receivedState = 0;

        printState.set(3);
        synchronized (stateLock) {
            PrintLog.debug("ProtocolV3PrinterTask", "cancelJob", "获得printLock锁");
            try {
                sendEndJob();
                if (commitExecutor != null) {
                    commitExecutor.shutdownNow();
                }
                Thread.sleep(300L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrintLog.debug("ProtocolV3PrinterTask", "cancelJob", "end " + printState);
            FeatureSwitch.getInstance().setEnabled(true);
            pagePrintTask = null;
            return true;
        }
    }

    @Override
    public PageData buildPageData(byte[] bitData, int bytesPerLine, int yCount, boolean restoreColor, boolean restoreWidth) {
        // Encodes the bitmap using the current packetSize and print density.
        return PrintDataEncoder.createPageData(bitData, bytesPerLine, yCount, packetSize, getPrintDensity(), restoreColor, restoreWidth);
    }

    public long lastErrorTime;

    @Override
    public void handleException(JCPrinter.PrinterException printerException) {
        // Waits a second if lastErrorTime is under 1000 ms old. After a cancel (state 3) errors
        // are ignored. If the job has already failed (state 4), only abortFlag is set. Otherwise
        // state 4 is set before the superclass handler runs, so that handler runs once per failure
        // even when both threads report errors.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastErrorTime < 1000) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (printState.get() == 3) {
            PrintLog.info("ProtocolV3PrinterTask", "handleException", "取消后抛异常return:");
            return;
        }
        PrinterConstants.abortFlag = true;
        if (printState.get() == 4) {
            return;
        }
        printState.set(4);
        super.handleException(printerException);
    }

    @Override
    public void printPage() {
        /**
         * 关闭通知
         */
        notifyEnabled = false;

        if (outputStream == null) {
            SystemClock.sleep(100);
        }
        /**
         * 清理残留任务
         */
        pagePrintTask = null;

        try {
            // The seen-code set is cleared with an empty array. FeatureSwitch is turned off when
            // supportsPreparation is true and turned back on by cancelJob or an error pause.
            PaperSizeTable.setSeenCodes(new byte[0]);
            if (supportsPreparation()) {
                FeatureSwitch.getInstance().setEnabled(false);
            }
            synchronized (stateLock) {
                lastPage = 0;
                lastStatus = 0;
                this.canSendData = true;
                pendingTasks.clear();
                this.sparePacket = maxPacket; // 剩余缓存初始化为最大缓存值

                if (commitExecutor != null) {
                    try {
                        // The previous executor is stopped first so the old job's polling cannot
                        // run beside the new one.
                        commitExecutor.shutdownNow();
                        commitExecutor = null;
                    } catch (Exception ignored) {}
                }
                commitExecutor = ExecutorFactory.create("CommitDataExecutor-" + UUID.randomUUID());
                commitExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startJob();

                            // onNeedPage lets the queue submit the first page before polling begins.
                            printCallback.onStart();
                            printCallback.onNeedPage();

                            waitProgressLoop();
                        } catch (JCPrinter.PrinterException e) {
                            // A PrinterException from startJob or a poll goes to handleException.
                            // Any other exception is only logged and ends the runnable.
                            handleException(e);
                        } catch (Exception ex) {
                            PrintLog.debug("ProtocolV3PrinterTask", "waitProgress", "Exception......... " + ex.getMessage());
                        }
                        PrintLog.debug("ProtocolV3PrinterTask", "waitProgress", "waitProgress......... end");
                    }
                });
            }
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
        }
        PrintLog.debug("ProtocolV3PrinterTask", "printPage", "end state:" + printState);
    }

    @Override
    public void sendEndPage() {
        // Sends exchange 15 through exchangeWithPrinterAlt under DataSend.lock. A non-zero result
        // throws 5638.
        synchronized (DataSend.lock) {
            int result = PrinterParser.exchangeWithPrinterAlt(15, this.outputStream, this.inputStream, this.callback);
            PrintLog.info(PrintTask.class.getSimpleName(), "sendEndPage", "receive response");
            if (result != 0) {
                throw new JCPrinter.PrinterException(5638);
            }
        }
    }

    @Override
    public void sendPageStart() {
        synchronized (DataSend.lock) {
            // A non-zero result from the page-start exchange throws 5637, which aborts the page
            // before its header is sent.
            int size = DataSend.sendDefaultRetry(this.outputStream, this.inputStream, this.callback);
            if (size != 0) {
                throw new JCPrinter.PrinterException(5637);
            }
            PrintLog.info("ProtocolV3PrinterTask", "sendPageStart", "页开始成功");
        }
    }
}
