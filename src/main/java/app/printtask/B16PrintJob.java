/*
 * Prints label pages one at a time. printPage sends the job and page commands while holding
 * stateLock, then polls for page-number replies until the page task's remaining count reaches zero
 * or printState leaves 1. pauseWaitPage and cancelJob also lock stateLock, so they only get in
 * while the polling thread sits in stateLock.wait. They raise stopRequested, so an error thrown
 * during the stop is dropped instead of reported. State 4 marks failure; failure also sets
 * PrinterConstants.failed and raises 5644 or a code taken from the reply.
 */
package app.printtask;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PrintTask;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import callback.PrintCallback;
import printer.constants.PrinterConstants;
import heartbeat.FeatureSwitch;
import app.config.PrintLog;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;
import app.logging.HexByteUtils;
import app.logging.RowLayout;

/**
 * B16 标签打印任务，按打印机回传的页码等待打印进度。
 */
public class B16PrintJob extends ProtocolV2PrinterTask {

    public static volatile B16PrintJob instance;

    /**
     * The same double-checked locking idiom as the other singletons: the volatile field plus the
     * class lock make concurrent first calls share one instance.
     */
    public static B16PrintJob getInstance() {
        if (instance == null) {
            synchronized (B16PrintJob.class) {
                if (instance == null) {
                    instance = new B16PrintJob();
                }
            }
        }
        return instance;
    }

    /**
     * 页数据已发送、正在等待页码回传
     */
    public boolean progressPending;

    /**
     * 取消停止标志，用于区分用户取消与异常
     */
    public boolean stopRequested = false;

    /**
     * Returns DataSend's status code unchanged; startJob treats -1 and -3 as failure.
     */
    public int transmit(String mac, OutputStream out, InputStream in, PrintCallback cb) {
        return DataSend.sendFixedCommand(out, in, cb);
    }


    /**
     * Polls up to 300 times and returns true as soon as the reported page advances. It returns
     * false if pause or cancel moved the state to 2 or 3. Every other outcome marks failure and
     * throws. It calls stateLock.wait, so the caller must hold stateLock, as printPage does.
     */
    @Override
    public boolean waitProgress(){
        // emptyCount counts consecutive all-zero replies within this call; any non-zero reply
        // resets it.
        emptyCount = 0;
        int loop = 0;
        while( loop < 300) {
            byte[] data = DataSend.readWaitPageNumber(outputStream, inputStream);
            if (data == null) {
                PrinterConstants.failed = true;
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
            // A reply of all zero bytes, or of length zero, counts as empty, and the fifth in a
            // row fails the job. Empty replies skip the 100 ms wait, so five can arrive back to
            // back.
            if (Arrays.equals(data, new byte[data.length])) {
                this.emptyCount++;
                if (emptyCount == 5) {
                    PrinterConstants.failed = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(5644);
                } else {
                    loop++;
                    continue;
                }
            } else {
                this.emptyCount = 0;
                // Pause and cancel set state 2 or 3 while this thread waits, so the next real
                // reply ends polling with false.
                if (printState.get() == 2 || printState.get() == 3) {
                    // 等待的过程中主动发送总结束
                    return false;
                }
            }
            int errorTag = ProtocolV2PrinterTask.indexOfBytes(data, PrinterConstants.errorPattern);
            if (errorTag != -1) {
                // Only a marker starting 0x55 0x55 0xdb fails the job; a match without that header
                // falls through to the normal wait.
                if (data[errorTag] == (byte) 0x55 && data[errorTag + 1] == (byte) 0x55 && data[errorTag + 2] == (byte) 0xdb) {
                    PrinterConstants.failed = true;
                    printState.set(4);
                    int index = errorTag + 4;
                    if (index < data.length) {
                        // The code is the byte four past the marker, shifted left by 8, so 0x05
                        // gives 1280. If the reply ends before that byte, 5644 is used.
                        throw new JCPrinter.PrinterException(data[index] << 8);
                    } else {
                        throw new JCPrinter.PrinterException(5644);
                    }
                }
            } else {
                int offset = ProtocolV2PrinterTask.indexOfBytes(data, PrinterConstants.progressPattern);
                // A progress reply needs the 0x55 0x55 0xb3 header and six bytes from its start,
                // so both page bytes at offset+4 and offset+5 exist.
                if (offset != -1 && data.length >= offset + 6 && data[offset] == (byte) 0x55 && data[offset + 1] == (byte) 0x55 && data[offset + 2] == (byte) 0xb3) {
                    int pageHigh = data[offset + 4] << 8;
                    // The page is high byte then unsigned low byte: 0x01 0x02 gives 258.
                    int page = pageHigh + HexByteUtils.toUnsignedInt(data[offset + 4 + 1]);
                    if (page != lastPage) {
                        PrintLog.info("B16NewPrintTask", "waitProgress", "page:" + page + "   lastPage:" + lastPage);
                        // Several pages can be reported at once; lastPage 3 and page 5 give remain
                        // 2, so the task is decremented and reported twice.
                        int remain = page - lastPage;
                        lastPage = page;
                        for (int i = 0; i < remain; i++) {
                            this.pagePrintTask.decrementRemain();
                            this.notifyStatus(this.pagePrintTask.getPageIndex(), this.pagePrintTask.getPrinted());
                            // Clearing progressPending once the last page is counted makes a later
                            // pause send 0x0f directly.
                            if (pagePrintTask.isComplete()){
                                // 打印完成的标志置为false
                                progressPending = false;
                            }
                        }
                        // wait releases stateLock for 10 ms. This lets pause or cancelJob, which
                        // block on that lock, run between pages.
                        try {
                            stateLock.wait(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }
            loop++;
            try {
                // Waiting on stateLock releases the lock so pause and cancel can run; a notifyAll
                // can end the 100 ms early.
                stateLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached after 300 polls without progress, about 30 s when every poll waits the full 100
        // ms.
        PrinterConstants.failed = true;
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }

    /**
     * Any transmit result other than -1 or -3 counts as success.
     */
    public void startJob() {
        int ret = transmit(deviceAddress,outputStream, inputStream, callback);
        if(ret == -3 ||ret == -1){
            throw new  JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 等待 B16 打印进度响应并驱动状态机转换
     */
    public final void waitForProgress() {
        PrintLog.debug("B16NewPrintTask", "waitProgressResponse", "begin");
        // Each waitProgress call returns after one page advance, so this loop repeats until the
        // task completes or the state leaves 1.
        while (pagePrintTask != null && !pagePrintTask.isComplete()
                && printState.get() == 1) {
            try {
                waitProgress();
            } catch (JCPrinter.PrinterException ex) {
                // Once stopRequested is set, errors are dropped and the loop re-checks the state
                // that pause or cancel change.
                if (stopRequested) {
                    continue;
                }
                progressPending = false;
                throw ex;
            } catch (Exception ex) {
                if (stopRequested) {
                    continue;
                }
                progressPending = false;
                throw ex;
            }
        }
        progressPending = false;
        PrintLog.debug("B16NewPrintTask", "waitProgressResponse", "end");
    }

    /**
     * Picks one of three stop paths from printState and progressPending. It leaves state 6, or 2
     * after a failure, then re-enables FeatureSwitch and reports finish. Error 1280 instead ends
     * early through handleException without reporting finish.
     */
    @Override
    public void pauseWaitPage(InputStream in, OutputStream out) {
        PrintLog.debug(PrintTask.class.getSimpleName(), "pause", "begin, state:" + printState.get());
        // After a failure, only command 0x0f is sent and its errors are ignored.
        if (printState.get() == 4) {
            synchronized (stateLock) {
                try {
                    printState.set(2);
                    PrinterParser.exchangeWithPrinter(0x0f, out, in, callback);
                } catch (Exception ex) {
                }
            }
            FeatureSwitch.getInstance().setEnabled(true);
            callback.notifyFinish(true);
            return;
        }
        synchronized (stateLock) {
            if (printState.get() == 1) {
                stopRequested = true;
                // No page is awaiting its number, so 0x0f is sent at once instead of the
                // status-check and end-job sequence.
                if (!progressPending) {
                    try {
                        PrintLog.debug("B16NewPrintTask", "pause", "未等页码时点暂停直接发总结束");
                        printState.set(2);
                        PrinterParser.exchangeWithPrinter(0x0f, out, in, callback);
                    } catch (Exception ex) {
                    }
                } else {
                    // 等页码
                    try {
                        // A page is still awaiting its number, so the status is checked first;
                        // error 1280 here hands off to handleException and returns.
                        DataSend.checkStatus(out, in);
                    } catch (Exception ex) {
                        PrintLog.info("B16NewPrintTask", "pause", "取消异常cancel");
                        if (ex instanceof JCPrinter.PrinterException &&
                                ((JCPrinter.PrinterException) ex).errorCode
                                        == 1280) {
                            handleException((JCPrinter.PrinterException) ex);
                            return;
                        }
                    }
                    try {
                        // Releasing the lock for 10 ms lets the polling thread run before end-job
                        // is sent.
                        stateLock.wait(10);
                    } catch (Exception ex) {
                    }
                    try {
                        printState.set(2);
                        sendEndJob();
                        printState.set(6);
                    } catch (Exception ex) {
                        PrintLog.info("B16NewPrintTask", "pause", "取消异常EndJob");
                        if (ex instanceof JCPrinter.PrinterException &&
                                ((JCPrinter.PrinterException) ex).errorCode
                                        == 1280) {
                            handleException((JCPrinter.PrinterException) ex);
                            return;
                        }
                    }
                }
            }
            // Any state other than 4 ends here at 6, including states other than 1.
            printState.set(6);
        }
        FeatureSwitch.getInstance().setEnabled(true);
        callback.notifyFinish(true);
        PrintLog.debug(PrintTask.class.getSimpleName(), "pause", "end, state:" + printState.get());
    }

    /**
     * Sets stopRequested before taking the lock, so a poller that fails meanwhile drops its error.
     * From state 2 or 6 only command 15 is sent, and it returns with state 3. Otherwise a running
     * job gets a status check and 10 ms for the poller, then end-job, also leaving state 3. Send
     * errors propagate; any normal return is true.
     */
    @Override
    public boolean cancelJob(OutputStream out, InputStream in, PrintCallback cb) {
        PrintLog.debug("B16NewPrintTask", "cancelJob", " begin");
        stopRequested = true;
        synchronized (stateLock) {
            if (printState.get() == 2 || printState.get() == 6) {
                PrinterParser.exchangeWithPrinter(15, out, in, cb);
                printState.set(3);
                return true;
            }
        }
        synchronized (stateLock) {
            if (printState.get() == 1) {
                DataSend.checkStatus(out, in);
                try {
                    stateLock.wait(10L);
                    printState.set(3);
                } catch (Exception e) {

                }

            }
            sendEndJob();
            printState.set(3);
        }
        FeatureSwitch.getInstance().setEnabled(true);
        PrintLog.debug("B16NewPrintTask", "cancelJob", " end");
        return true;
    }

    /**
     * When RowLayout's padding at density 96 is positive, it fills the second and fourth entries;
     * otherwise all four are zero. widthMm and scaleFactor are truncated, so 48.9 is passed as 48.
     */
    @Override
    public int[] buildMarginSizes(int rows, int widthPx, double widthMm,double scaleFactor) {

        int marginPx = RowLayout.computeRowPadding(widthPx, (int) widthMm,
                        (int) scaleFactor, RowLayout.ROW_FULL, getPrintDensity());
        if (marginPx > 0){
        return new int[]{0, marginPx, 0, marginPx};
    }
        return new int[]{0,0,0,0};
    }

    /**
     * Holds stateLock for the whole send-and-poll sequence. State 0 resets lastPage and starts the
     * job, only state 1 sends the page, and any other state sends nothing. FeatureSwitch is turned
     * off here and turned back on by pause and cancel.
     */
    @Override
    public void printPage() {
        PrintLog.debug("B16NewPrintTask", "printPage", "begin");
        try {
            // Both flags reset per page, so a stop from an earlier page cannot swallow this page's
            // errors.
            stopRequested = false;
            progressPending = false;
            FeatureSwitch.getInstance().setEnabled(false);
            PaperSizeTable.setSeenCodes(new byte[]{0x0A});
            synchronized (stateLock) {
                if (printState.get() == 0) {
                    lastPage = 0;
                    startJob();
                }
                // 开始进入批量打印
                if (printState.get() == 1) {
                    startJob();
                    sendPageStart();
                    sendPageHeight(pageData);
                    sendPrintSettings(pagePrintTask.remain);
                    sendPageData(pageData);
                    sendEndPage();
                    // 设置进度期望标志
                    progressPending = true;
                    waitForProgress();
                }
            }
        } catch (JCPrinter.PrinterException e) {
            // Any printer error marks failure with state 4 before handleException runs.
            printState.set(4);
            handleException(e);
        } finally {
            synchronized (stateLock) {
                // Wakes every thread waiting on stateLock, whether the page ended normally or by
                // error.
                stateLock.notifyAll();
            }
            PrintLog.debug("B16NewPrintTask", "printPage", "end");
        }
    }

    @Override
    public void sendPageHeight(PageData pageData) {
        super.sendPageHeight(pageData);
    }


    /**
     * 96 is the density that buildMarginSizes passes to the padding calculation.
     */
    @Override
    public int getPrintDensity() {
        return 96;
    }

    @Override
    public float getScale() {
        return 8.0F;
    }
}
