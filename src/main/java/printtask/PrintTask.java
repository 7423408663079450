/*
 * Drives a paged print job over the printer's input and output streams, pacing strip data to the
 * free-packet counts the printer reports. Page tasks enter through sendPageData(PageTask), which
 * queues them in pendingTasks and sends each one through sendPageInfo: page start, header, strip
 * data, then end page. Before each packet of strips, sendPageData(PageData) polls waitProgress
 * until enough packets are free, and waitProgress also counts printed pages against pagePrintTask
 * and moves on to the next queued task. The shared printState (1 after startJob, 2 after a pause,
 * 3 after a cancel, and 0, 3 or 4 stopping all sending) and stateLock coordinate these loops with
 * pauseWaitPage and cancelJob.
 */
package printtask;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder;
import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;

import callback.PrintCallback;
import printer.constants.PrinterConstants;
import heartbeat.FeatureSwitch;
import app.config.PrintLog;
import app.packet.PageTask;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;
import app.logging.ByteArrayMatcher;
import app.logging.HexByteUtils;
import app.logging.RowLayout;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class PrintTask extends ProtocolV3PrinterTask {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile PrintTask instance;

    public final double ratio = 1.0;

    public static PrintTask getInstance() {
        if (instance == null) {
            synchronized (PrintTask.class) {
                if (instance == null) {
                    instance = new PrintTask();
                }
            }
        }
        return instance;
    }

    @Override
    public float getScale() {
        return 8.0f;
    }

    @Override
    public void sendPageData(PageData pageData) {

        // Local copy of the height still to send. It shrinks by packetSize after each confirmed
        // packet and picks the height reported to the printer below.
        int pageHeight = pageData.pageHeight;
        PrintLog.debug("B21C2BZXPrintTask", "sendPrintData", "pageHeight is " + pageHeight);
        // One-based index of the packet being sent; each element of pageData.pages is one packet,
        // and packetSize * pageNumber is the height sent so far.
        int pageNumber = 1;
        for (PageData.Page page : pageData.pages) {
            // An interrupted wait starts waiting for the same page again
            while (true) {
                try {
                    while (true) {
                        // The space check ends at once in a stop state or when canSendData has
                        // been set, so that page is sent without asking the printer.
                        if (printState.get() == 0 || printState.get() == 3|| printState.get() == 4) {
                            break;
                        }

                        if (canSendData) {
                            break;
                        }

                        // While paused, this keeps sendingData set and re-checks about every 105
                        // ms without querying the printer.
                        if (printState.get() == 2) {
                            sendingData = true;
                            Thread.sleep(100);
                            synchronized(stateLock){
                                stateLock.wait(5);
                            }
                            continue;
                        }

                        if (printState.get() == 0
                                || printState.get() == 3
                                || printState.get() == 4) {
                            break;
                        }
                        // Refreshes sparePacket from the printer's progress reply; a reply error
                        // is passed to handleException here.
                        waitProgress(true);

                        // Sending goes on only when the free count is strictly above the strip
                        // count, packetSize or the page height. For example, with packetSize 100,
                        // 100 strips and page height 400, a count of 100 waits and 101 sends; a
                        // wait lasts about 155 ms before polling again.
                        if( sparePacket> page.strips.length  || sparePacket > packetSize || sparePacket  > pageData.pageHeight){
                            break;
                        }
                        // 空间不足
                        PrintLog.debug("B21C2BZXPrintTask", "sendPrintData", "空间不足 " + sparePacket);
                        Thread.sleep(100);
                        synchronized(stateLock){
                            stateLock.wait(5);
                        }
                        Thread.sleep(50);
                    }
                    // Leaves the retry loop once the space check ends normally; only an
                    // interrupted sleep or wait goes round again.
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A cancel can arrive during the space wait, so the state is checked again before any
            // data goes out.
            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug("B21C2BZXPrintTask", "sendPrintData", "state： " + printState.get());
                return;
            }
            // A pause can start after space was found, so sending holds here until the state
            // leaves 2.
            while (printState.get() == 2) {
                try {
                    sendingData = true;
                    Thread.sleep(100);
                    synchronized(stateLock){
                        stateLock.wait(5);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PrintLog.debug("B21C2BZXPrintTask", "sendPrintData", "暂停等待中： " + printState.get());
            }

            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug("B21C2BZXPrintTask", "sendPrintData", "state： " + printState.get());
                return;
            }
            // Both flags are cleared so the next packet must pass the space check again instead of
            // reusing this pass.
            sendingData = false;
            canSendData = false;
            for (PageData.Strip strip : page.strips) {
                sendStripData(strip);
            }
            // Cumulative height for the printer to confirm. With pageHeight 250 and packetSize
            // 100: packet 1 sends 100 and pageHeight becomes 150; packet 2 sends 200 and leaves
            // 50; packet 3 has 50 < 100, so it sends the full 250.
            int sendHeight = 0;
            if (pageHeight < packetSize) {
                sendHeight = pageData.pageHeight;
            } else {
                sendHeight = packetSize * pageNumber;
            }
            // Charges the packet against the free count at once, so later checks use the reduced
            // value until a new progress reply overwrites it.
            sparePacket = sparePacket - packetSize;
            PrintLog.debug("B21C2BZXPrintTask", "sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize + "   maxPacket:" + maxPacket);
            // sendPacket returns 1 or throws, so the height is always reduced after it returns.
            int end = sendPacket(sendHeight, page);
            if (end == 1) {
                pageHeight = pageHeight - packetSize;
            }
            pageNumber++;
        }

    }





    @Override
    public void startJob() {

        // The quantity (totalPrintCount) is sent only when the job is not already in state 1; any
        // nonzero reply throws before the state changes.
        if (printState.get() != 1) {

            int result = DataSend.sendQuantity(outputStream, inputStream, totalPrintCount);
            if (result != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
        }

        PrintLog.info("B21C2BZXPrintTask", "sendPrintStart", "设置为PRINT_STATE_START");
        printState.set(1);


    }




    @Override
    public void sendPageData(PageTask printTask) {
        // The first task becomes pagePrintTask, which progress replies count against. In state 4
        // the task is handed back through onPageError and not queued.
        synchronized (stateLock) {
            if (pagePrintTask == null) {
                pagePrintTask = printTask;
            }

            if (printTask == null) {
                PrintLog.debug("B21C2BZXPrintTask", "sendPageData", "无数据");
                return;
            }
            // The task's tag must be a PageData; every later step casts it.
            PrintLog.debug("B21C2BZXPrintTask", "sendPageData", "printTask:" + printTask.toString() + " page_height:" + ((PageData) printTask.tag).pageHeight + "   maxPacket:" + maxPacket);

            if (printState.get() == 4) {
                ArrayList<PageTask> list = new ArrayList<>();
                list.add(printTask);
                // In state 4 the task is reported as failed in a fresh list, and nothing is sent.
                printCallback.onPageError(new ArrayList<>(list));
                return;
            } else {
                pendingTasks.add(printTask);
            }
        }

        // This check runs outside stateLock, after the task has already been queued.
        if (printState.get() == 0 || printState.get() == 3|| printState.get() == 4) {
            return;
        }
        sendingData = false;
        try {
            // A page at least maxPacket tall is sent once per copy, and its header carries remain
            // 1. A shorter page is sent once, and its header carries the task's remain count.
            if (((PageData) printTask.tag).pageHeight >= maxPacket) {

                for (int i = 0; i < printTask.quantity; i++) {
                    if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                        return;
                    }
                    sendPageInfo(printTask);
                }
            } else {
                sendPageInfo(printTask);
            }

            // After a page is sent, sendingData is set and, unless the job has stopped, onNeedPage
            // asks the caller for the next page.
            sendingData = true;

            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                return;
            }

            printCallback.onNeedPage();

        } catch (JCPrinter.PrinterException e) {

            // Printer errors raised while sending go to handleException instead of reaching the
            // caller.
            handleException(e);
        }
    }

    @Override
    public void sendPageInfo(PageTask task) {

        // Page start and header go out under stateLock so a pause or cancel cannot come between
        // them. wait(10) briefly releases the lock while the job is paused, but Thread.sleep does
        // not.
        synchronized (stateLock) {
            PrintLog.debug("B21C2BZXPrintTask", "sendPageInfo", "获得printLock锁");

            while (printState.get() == 2) {
                sendingData = true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    stateLock.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (printState.get() == 0|| printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug("B21C2BZXPrintTask", "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendPageStart();
            sendPageHeader(task);
        }

        // Strip data is sent outside stateLock, so pauseWaitPage and cancelJob can take the lock
        // partway through a page.
        PageData pageData = (PageData) task.tag;
        sendPageData(pageData);
        synchronized (stateLock) {
            // The end-of-page command is skipped when the job stopped during the strip data.
            if (printState.get() == 0|| printState.get() == 3|| printState.get() == 4) {
                PrintLog.debug("B21C2BZXPrintTask", "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendEndPage();
        }
    }

    @Override
    public void sendPageHeader(PageTask task) {
        int result;
        PageData pageData = (PageData) task.tag;
        int remain = task.remain;

        // Tall pages are sent once per copy by sendPageData, so each header asks for a single
        // print.
        if (pageData.pageHeight >= maxPacket) {
            remain = 1;
        }


        // DataSend.lock keeps this exchange from interleaving with other commands on the same
        // streams; a nonzero result throws.
        synchronized(DataSend.lock) {
            result = DataSend.sendPositionParams(pageData.pageHeight, pageData.pageWidth, remain, outputStream, inputStream, callback);
            if (result != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }

    }

    /**
     * Returns true when the job is already stopped or a reply error has been handled, and false
     * otherwise. It is synchronized on the task so only one progress read runs at a time.
     */
    @Override
    public synchronized boolean waitProgress(boolean isSendingPage) {


        if (printState.get() == 3 || printState.get() == 4 || printState.get() == 0) {
            return true;
        }

        PrintLog.debug("B21C2BZXPrintTask", "waitProgress", "开始发送数据a3");

        // No reply counts as a communication failure.
        byte[] bytes = DataSend.readWaitPageNumber(outputStream, inputStream);
        if (bytes == null) {

            PrinterConstants.communicationError = true;
            handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(bytes, new byte[bytes.length])) {
            emptyCount++;
            PrintLog.debug("B21C2BZXPrintTask", "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) {
                PrinterConstants.communicationError = true;
                handleException(new JCPrinter.PrinterException(5632));
                return true;
            }
        } else {
            emptyCount = 0;
        }
        // If the state is a stop state by now, the reply is not parsed.
        if (printState.get() == 3 || printState.get() == 4 || printState.get() == 0) {
            return false;
        }
        int idx1 = ByteArrayMatcher.indexOfSubarray(bytes, PrinterConstants.PROGRESS_RESPONSE);
        // 0x55 0x55 0xB3: free packet count, printed page count and error code
        if (idx1 != -1 && bytes[idx1] == 0x55 && bytes[idx1 + 1] == 0x55 && bytes[idx1 + 2] == (byte) 0xb3) {

            if (bytes.length >= idx1 + 10) {
                // The free-packet count is big-endian in bytes 8 and 9 after the marker. For
                // example, 0x01 0x2C gives 256 + 44 = 300.
                sparePacket = (bytes[idx1 + 8]) << 8;
                sparePacket = sparePacket + HexByteUtils.toUnsignedInt(bytes[idx1 + 9]);
                PrintLog.debug("B21C2BZXPrintTask", "waitProgress", "sparePacket is " + sparePacket);
            }

            if (bytes.length >= idx1 + 6) {
                // The printed-page count is big-endian in bytes 4 and 5. A change resets
                // waitCount, and each page of difference, for example two when lastPage 3 becomes
                // 5, takes one off the current task's remain and off totalPrintCount and reports
                // status.
                int packet = (bytes[idx1 + 4] << 8) + HexByteUtils.toUnsignedInt(bytes[idx1 + 5]);
                if (packet != lastPage) {
                    waitCount = 0;
                    PrintLog.info("B21C2BZXPrintTask", "waitProgress", "page:" + packet + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(bytes));

                    int difference = packet - lastPage;
                    lastPage = packet;
                    PrintLog.info("B21C2BZXPrintTask", "waitProgress", "   设置lastPage:" + lastPage);
                    if (pagePrintTask != null) {
                        for (int i = 0; i < difference; i++) {

                            pagePrintTask.decrementRemain();
                            totalPrintCount--;
                            PrintLog.info("B21C2BZXPrintTask", "waitProgress", "pagePrintTask:" + pagePrintTask.toString());

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            notifyStatus(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                            // A finished task leaves the queue, and the oldest remaining task
                            // becomes the one counted; with none left, pagePrintTask becomes null.
                            if (pagePrintTask.isComplete()) {

                                pendingTasks.remove(pagePrintTask);
                                if (pendingTasks.size() > 0) {
                                    pagePrintTask = pendingTasks.get(0);
                                } else {
                                    synchronized (stateLock) {
                                        if (pagePrintTask != null) {
                                            pagePrintTask = null;
                                        }
                                        if (pendingTasks.size() > 0) {
                                            pagePrintTask = pendingTasks.get(0);
                                        }
                                    }

                                }
                            }

                        }
                    }

                }
            }
            // A positive byte 10 is an error code, passed on shifted left by 8.
            if (bytes.length > idx1 + 10 && bytes[idx1 + 10] > 0) {

                handleException(new JCPrinter.PrinterException(bytes[idx1 + 10] << 8));
                return true;
            }

        }

        int idx2 = ByteArrayMatcher.indexOfSubarray(bytes, PrinterConstants.ERROR_RESPONSE);
        // A separate 0x55 0x55 0xDB reply carries an error code in byte 4, shifted the same way.
        if (idx2 != -1 && bytes[idx2] == 0x55 && bytes[idx2 + 1] == 0x55 && bytes[idx2 + 2] == (byte) 0xdb) {
            handleException(new JCPrinter.PrinterException((bytes[idx2 + 4]) << 8));
            return true;
        }
        // waitCount counts polls made while printing and sending a page, and it resets only when
        // the printed count changes. Past 200, this throws directly instead of calling
        // handleException.
        if (printState.get() == 1 && isSendingPage) {
            waitCount++;
        }
        if (waitCount > 200) {

            PrinterConstants.communicationError = true;
            throw new JCPrinter.PrinterException(5644);

        }
        return false;
    }


    /**
     * Waits until the printer accepts the sent data, resending the strips of the page
     * when it answers 3; throws after 10 attempts.
     *
     * @param result 已发送的页高
     * @param page 当前发送的数据
     * @return 1
     */
    public int sendPacket(int result, PageData.Page page) {
        int end = 0;

        for (int i = 0; i < 10; i++) {
            synchronized(DataSend.lock) {
                // The printer is asked to confirm the cumulative height sent; the flag tells it
                // whether the state is 0.
                end = PrinterParser.waitForReadyResult(outputStream, inputStream, result, printState.get() == 0);
            }

            PrintLog.info("B21C2BZXPrintTask", "sendPrintData", "result:" + end);
            if (end == 1) break;
            // A reply of 3 resends every strip of the page before trying again; any other reply
            // other than 1 just retries.
            if (end == 3) {
                for (PageData.Strip strip : page.strips) {
                    sendStripData(strip);
                }
            }
        }
        if (end != 1) {
            throw new JCPrinter.PrinterException(1539);
        }
        return end;
    }


    @Override
    public void pauseWaitPage(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug("B21C2BZXPrintTask", "pause", "begin");

        // In state 4, all pending tasks are reported as failed, and command 15 is sent with its
        // failure ignored. FeatureSwitch is then re-enabled and the pause is reported without
        // setting state 2.
        if (printState.get() == 4) {
            pauseWaitPage();
            printCallback.onPageError(pendingTasks);
            try {
                PrinterParser.exchangeWithPrinter(15, outputStream, inputStream, callback);
            } catch (Exception e) {
                // ignore
            }
            FeatureSwitch.getInstance().setEnabled(true);
            if (callback != null) {
                callback.notifyPause(true);
            }

            PrintLog.debug("B21C2BZXPrintTask", "pause", "end, state:" + printState.get());
        } else {
            synchronized(stateLock) {
                PrintLog.debug("B21C2BZXPrintTask", "pause", "获得printLock锁");
                // State 2 is set under stateLock, and the lock is held through the direction
                // command and the one-second sleep. Sending loops that need the lock therefore
                // stay blocked until the pause settles.
                printState.set(2);

                try {
                    DataSend.sendDirection(true, outputStream, inputStream, callback);
                    pauseWaitPage();
                    sendingData = true;
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.notifyPause(true);
                }
                PrintLog.debug("B21C2BZXPrintTask", "pause", "end, state:" + printState.get());
            }
        }
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        PrintLog.debug("B21C2BZXPrintTask", "cancelJob", "call method");
        // State 3 is set before the lock is taken, so loops that only read the state stop at once.
        // The end-of-job command then waits for any sender holding stateLock.
        DataSend.running = true;
        printState.set(3);
        synchronized(stateLock) {
            PrintLog.debug("B21C2BZXPrintTask", "cancelJob", "获得printLock锁");

            try {
                sendEndJob();
                if (commitExecutor != null) {

                    // shutdownNow interrupts running commit work. An exception here or in
                    // sendEndJob is only printed, and the cancel still ends with true and a
                    // cleared pagePrintTask.
                    commitExecutor.shutdownNow();
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrintLog.debug("B21C2BZXPrintTask", "cancelJob", "end " + printState);
            FeatureSwitch.getInstance().setEnabled(true);
            pagePrintTask = null;
            return true;
        }

    }

    @Override
    public int[] buildMarginSizes(int width, int height, double top, double bottom) {
        // Same layout as PaperConfig: ratio 1 only for width 2, and the result is ordered {0,
        // padding, pixels of ratio, padding}, with zero padding when the computed value is not
        // positive.
        double ratio = getRatio(width);
        int padding = RowLayout.computeRowPadding(height, (int) top, (int) bottom,RowLayout.ROW_FULL,getPrintDensity());
        if(padding>0){
            return new int[]{0,padding,toPixels(ratio),padding};
        }
        return new int[]{0, 0, toPixels(ratio), 0};
    }
    public double getRatio(int width) {
        if (width == 2) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getPrintDensity() {
        return 384;
    }

    @Override
    public PageData buildPageData(byte[] pixels, int widthPx, int heightPx, boolean rotate180, boolean splitByMaxBytes) {
        // Splits the pixels into pages and strips using packetSize and density 384; these are the
        // packets that sendPageData(PageData) sends one at a time.
        return PrintDataEncoder.createPageData(pixels, widthPx, heightPx, packetSize, getPrintDensity(), rotate180, splitByMaxBytes);
    }
}
