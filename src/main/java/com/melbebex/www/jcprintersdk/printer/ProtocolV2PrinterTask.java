/*
 * Drives a print job over what the class calls protocol V2: printPage holds stateLock, starts the
 * job once, and then sends each page as a page start, the size, the strip data and a page end.
 * sendPageData runs a ready handshake after each page's strips, and sendPageWithRetry resends the
 * strips when the printer asks for them. After each page, waitProgress polls the printer for
 * page-number replies and advances lastPage and pagePrintTask. Failures set printState to 4 and
 * throw PrinterException codes, which printPage catches and passes to handleException. startCommit
 * resets lastPage before a job, so page counts start from 0.
 */
package com.melbebex.www.jcprintersdk.printer;

import app.config.PrintLog;
import app.logging.HexByteUtils;
import heartbeat.FeatureSwitch;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;
import printer.protocol.PaperSizeTable;
import printer.constants.PrinterConstants;
import callback.PrintCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class ProtocolV2PrinterTask extends PrintTask {
    /**
     * Last page number the printer reported. The difference between it and each new report is how
     * many pages finished in between. It is reset to 0 in startCommit and when printPage starts a
     * fresh job.
     */
    public int lastPage = 0;
    /** Empty progress replies in a row (the subclasses fail the job at 5). */
    public int emptyCount = 0;
    /**
     * All-zero replies in a row inside waitProgress. It is reset at the start of each call and by
     * any non-zero reply, and the fifth empty reply in a row fails the job.
     */
    public int emptyReadCount = 0;

    // 查找pattern在data中的位置，未找到返回-1
    public static int indexOfBytes(byte[] data, byte[] pattern) {
        // Null or empty input gives -1. A match may end on the last byte.
        if (data == null || pattern == null || data.length == 0 || pattern.length == 0) {
            return -1;
        }
        int data_len = data.length;
        for (int i = 0; i < data_len; i++) {
            if (data[i] == pattern[0] && i + pattern.length <= data_len) {
                boolean found = true;
                for (int j = 1; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 发送打印数据
     *
     * @param pageData 页面纸条数据
     */
    @Override
    public void sendPageData(PageData pageData) {
        // Sends every strip of each page and then runs the ready handshake for that page. Page i
        // passes i * 200 as the height (page 3 passes 600) until the remaining height drops below
        // one strip; after that, pageData.pageHeight is passed. The remaining height shrinks by
        // stripHeight only when the handshake returns 1.
        int pageHeight = pageData.pageHeight;
        PrintLog.debug(PrintTask.class.getSimpleName(), "sendPrintData", "pageHeight is " + pageHeight);

        //开始发送每条纸条数据
        int i = 1;
        for (PageData.Page page : pageData.pages) {
            for (PageData.Strip strip : page.strips) {
                sendStripData(strip);
            }
            //如果pageHeight小于1个纸条的长度，说明是最后一个包
            int result = sendPageWithRetry(pageHeight < stripHeight ? pageData.pageHeight : i * 200, page);
            // 成功则扣减剩余高度
            if (result == 1) {
                pageHeight -= stripHeight;
            }
            i++;
        }
    }

    /**
     * 发送页面数据并实现重试机制
     *
     * @param pageHeight 当前页面高度
     * @param page       页面数据
     * @return 发送状态
     */
    public final int sendPageWithRetry(int pageHeight, PageData.Page page) {
        // Tries the handshake up to 10 times. Result 1 returns at once, result 3 resends all
        // strips of the page before the next try, and any other result just tries again. Ten tries
        // without a 1 throw 1539, so the method only ever returns 1. The last argument is true
        // only while printState is 0.
        for (int j = 0; j < 10; j++) {
            int result = PrinterParser.waitForReadyResult(outputStream, inputStream, pageHeight, printState.get() == 0);
            PrintLog.info("ProtocolV2PrinterTask", "sendPrintData", "result:" + result);
            if (result == 1) {
                return 1; // 成功则返回
            } else if (result == 3) {
                // 重试发送数据
                for (PageData.Strip strip : page.strips) {
                    sendStripData(strip);
                }
            }
        }
        throw new JCPrinter.PrinterException(1539);
    }

    /**
     * 等待打印进度
     *
     * @return 是否继续打印
     */
    public boolean waitProgress() {
        // The caller must hold stateLock, as printPage does, because this method waits on that
        // monitor; each wait releases the lock so other threads can change printState meanwhile.
        // It returns true after the printer reports a new page and false when printState becomes 2
        // or 3. It throws 5644 after 300 polls with neither.
        emptyReadCount = 0;

        for (int attempts = 0; attempts < 300; attempts++) {
            byte[] response = DataSend.readWaitPageNumber(outputStream, inputStream);
            if (response == null) {
                PrinterConstants.hasError = true;
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }

            // A reply made only of zero bytes counts as empty. The continue skips the 100 ms wait,
            // so five empty reads come back to back and then fail the job.
            if (Arrays.equals(response, new byte[response.length])) {
                emptyReadCount++;
                if (emptyReadCount == 5) {
                    PrinterConstants.hasError = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(5644);
                }
                continue;
            }
            emptyReadCount = 0;

            // The stop check runs only after a non-empty reply, so a stop request is noticed on
            // the next real reply.
            if (printState.get() == 2 || printState.get() == 3) {
                return false;
            }
            // An error frame starting 0x55 0x55 0xdb takes priority over the page reply. Its byte
            // 4, shifted left by 8, becomes the error code, so 0x02 gives 512; a frame too short
            // to have byte 4 gives 5644.
            int index = indexOfBytes(response, PrinterConstants.ERROR_HEADER);
            if (index != -1) {
                if (response[index] == 0x55 && response[index + 1] == 0x55 && response[index + 2] == (byte) 0xdb) {
                    PrinterConstants.hasError = true;
                    printState.set(4);
                    if (index + 4 < response.length) {
                        throw new JCPrinter.PrinterException(response[index + 4] << 8);
                    }
                    throw new JCPrinter.PrinterException(5644);
                }
            } else {
                index = indexOfBytes(response, PrinterConstants.WAIT_PAGE_NUMBER_REPLY);
                if (index != -1 && response[index] == 0x55 && response[index + 1] == 0x55 && response[index + 2] == (byte) 0xb3 && response.length >= index + 6) {
                    // The page number is byte 4 as the high byte plus byte 5 read unsigned, so
                    // 0x01 0x2C gives 256 + 44 = 300.
                    int currentPage = (response[index + 4] << 8) + HexByteUtils.toUnsignedInt(response[index + 5]);
                    if (currentPage != lastPage) {
                        PrintLog.info("ProtocolV2PrinterTask", "waitProgress", "page:" + currentPage + "   lastPage:" + lastPage);
                        // A jump of several pages, for example lastPage 2 to page 5, decrements
                        // the task three times and sends one status notice for each.
                        int elapsedPages = currentPage - lastPage;
                        lastPage = currentPage;

                        for (int i = 0; i < elapsedPages; i++) {
                            pagePrintTask.decrementRemain();
                            notifyStatus(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                        }
                        try {
                            stateLock.wait(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }
            // No new page yet, so it waits up to 100 ms with stateLock released before polling
            // again.
            try {
                stateLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        PrinterConstants.hasError = true;
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }

    /**
     * 开始打印
     *
     * @param printCallback 打印回调
     * @param readCallback  输入流
     * @param writeCallback 输出流
     */
    @Override
    public void startCommit(PrintCallback printCallback, InputStream readCallback, OutputStream writeCallback) {
        // Reset before the base class runs, so the first page reply of the new job is counted from
        // 0.
        lastPage = 0;
        PrintLog.debug("ProtocolV2PrinterTask", "sendPrintData", "lastPage =" + lastPage);
        super.startCommit(printCallback, readCallback, writeCallback);
    }

    /**
     * 打印页面
     */
    @Override
    public void printPage() {
        try {
            PaperSizeTable.setSeenCodes(new byte[0]);

            if (supportsPreparation()) {
                FeatureSwitch.getInstance().setEnabled(false);
            }

            synchronized (stateLock) {
                // Only a job in state 0 sends the start command. The loop below runs only while
                // printState is 1, so if the start does not reach that state, no pages are sent.
                if (printState.get() == 0) {
                    startJob();
                    lastPage = 0;
                }

                // Each pass sends one full page and then blocks in waitProgress until the printer
                // reports progress. The return value of waitProgress is not used; the loop stops
                // when the task is complete or printState leaves 1.
                while (!pagePrintTask.isComplete() && printState.get() == 1) {
                    PrintLog.debug("ProtocolV2PrinterTask", "printPage", "send PageData begin");

                    sendPageStart();
                    sendPageHeight(pageData);
                    sendPageData(pageData);
                    sendEndPage();

                    waitProgress();
                    PrintLog.debug("ProtocolV2PrinterTask", "printPage", "send PageData end, state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException e) {
            // Any PrinterException from the steps above, including those from waitProgress, marks
            // the job failed (state 4) before handleException reports it.
            printState.set(4);
            handleException(e);
        } finally {
            try {
                stateLock.wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        PrintLog.debug("ProtocolV2PrinterTask", "printPage", "end state:" + printState);
    }

    /**
     * 发送页面高度
     *
     * @param pageData 页面数据
     */
    @Override
    public void sendPageHeight(PageData pageData) {
        // sendSizeParams must return 0; any other value aborts the page with 5642.
        int result = DataSend.sendSizeParams(pageData.pageHeight, pageData.pageWidth, outputStream, inputStream, callback);
        if (result != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

    /**
     * The total copy count is not kept.
     */
    @Override
    public void setTotalCopies(int totalCopies) {

    }
}
