/*
 * Drives page printing over a stream pair, coordinating the printing thread with pause and cancel
 * calls through printState, the progressLock monitor and the counters pageCursor and pauseMark.
 * printPage sends one page and then polls the input stream for quantity reports, decrementing the
 * page task's remaining count once per report. pauseWaitPage and cancelJob change printState under
 * progressLock, which the polling loops release every 10 ms through wait. Incoming buffers are
 * scanned for set-mode frames 1 to 8, and a match sets printState to 4 and throws. cancelJob
 * undoes the seen codes, feature switch and counters that printPage sets up.
 */
package printer.task;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.config.PrintLog;
import app.rfid.printer.D11PrintTask;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import heartbeat.FeatureSwitch;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;
import printer.protocol.SimpleCommandFrames;

public class D110PrintTask extends D11PrintTask {
    /**
     * Lazily creates the inherited static instance with double-checked locking on the class
     * monitor, and returns it typed as the parent class.
     */
    public static D11PrintTask getInstance() {
        if (instance == null) {
            synchronized (D110PrintTask.class) {
                if (instance == null) {
                    instance = new D110PrintTask();
                }
            }
        }
        return instance;
    }

    @Override
    public void pauseWaitPage(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(D110PrintTask.class.getSimpleName() ,"pause","begin");
        // State 4 is what a printer error or a detected mode frame leaves behind; pausing then
        // only switches to 2 and reports success without contacting the printer.
        if (printState.get() == 4) {
            printState.set(2);
            FeatureSwitch.getInstance().setEnabled(true);
            callback.notifyPause(true);
        } else {
            // The mark is taken before the already-paused check, so a repeated pause also moves
            // it; waitForQuantity stops once a later page is reported.
            pauseMark = pageCursor;
            if (printState.get() == 2)
                return;
            printState.set(2);
            // Holding progressLock keeps printPage and cancelJob out while progress is drained and
            // the end-job command goes out; success is reported, and the switch re-enabled, only
            // if the device is ready and sendEndJob succeeds.
            synchronized (progressLock) {
                waitForLastProgress();
                if (!isDeviceReady()) {
                    callback.notifyPause(false);
                } else {
                    if (!sendEndJob()) {
                        callback.notifyPause(false);
                    } else {
                        callback.notifyPause(true);
                        FeatureSwitch.getInstance().setEnabled(true);
                    }
                }
            }
        }
        PrintLog.debug(D110PrintTask.class.getSimpleName() ,"pause","end");
    }

    /**
     * Drains reports still in flight after a pause. Example: pauseMark is 3 and the device reports
     * 4, so pageCursor becomes 4 and remain drops by one; the next poll sees 4 > 3, returns -1 and
     * the loop ends. Any PrinterException, including the timeout, ends the wait quietly and the
     * pause goes on to the readiness check.
     */
    private void waitForLastProgress() {
        PrintLog.debug(D110PrintTask.class.getSimpleName() ,"waitLastProgressResponse","begin");
        try {
            while (pagePrintTask != null && !pagePrintTask.isComplete()) {
                synchronized (progressLock) {
                    int current = pollPrintQuantity(inputStream);
                    if (current > 0) {
                        pagePrintTask.decrementRemain();
                        PrintLog.debug(D110PrintTask.class.getSimpleName() ,"waitLastProgressResponse","onProgress:" + pagePrintTask.getPrinted());
                        notifyStatus(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                        try {
                            // wait releases progressLock fully even though the caller also holds
                            // it, giving the printing thread up to 10 ms between reports.
                            progressLock.wait(10L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (JCPrinter.PrinterException e) {
        }
        PrintLog.debug(D110PrintTask.class.getSimpleName() ,"waitLastProgressResponse","end");
    }


    /**
     * Polls every 100 ms until readStatus yields a non-negative quantity, which becomes pageCursor
     * and is returned. It returns -1 on state 4 or once pageCursor is past pauseMark. It throws
     * 5644 on the 101st pass, about 10 s in.
     */
    private int waitForQuantity(InputStream inputStream, int iteration, int available) throws IOException {
        PrintLog.debug(D110PrintTask.class.getSimpleName() ,"waitPrintQuantityResponse","begin");
        while (available == 0) {
            if (printState.get() == 4)
                break;
            PrintLog.debug(D110PrintTask.class.getSimpleName() ,"waitPrintQuantityResponse","pageCursor:" + pageCursor + "  pauseMark:" + pauseMark);
            if (pageCursor > 0 && pageCursor > pauseMark)
                return -1;
            available = inputStream.available();
            iteration++;
            try {
                if (iteration > 100)
                    throw new JCPrinter.PrinterException(5644);
                Thread.sleep(100L);
                int current = readStatus(inputStream);
                if(current<0){
                    available = 0;
                }else {
                    pageCursor = current;
                    PrintLog.debug(D110PrintTask.class.getSimpleName() ,"waitPrintQuantityResponse","end");
                    return current;
                }
            } catch (InterruptedException e) {
                throw new JCPrinter.PrinterException(5632);
            }
        }
        PrintLog.debug(D110PrintTask.class.getSimpleName() ,"waitPrintQuantityResponse","end");
        return -1;
    }

    /**
     * Reads the buffered bytes and checks them for set-mode frames before counting; a match for
     * mode 3 sets the global stop flag and raises 3 << 8 = 768.
     */
    private int readStatus(InputStream inputStream) {
        try {
            byte[] data = new byte[inputStream.available()];
            DataSend.readAvailable(inputStream, data);
            for (int mode = 1; mode <= 8; mode++) {
                byte[] pattern = SimpleCommandFrames.buildSetModeFrame(mode);
                if (PrinterParser.containsSequence(data, pattern)) {
                    PrinterConstants.stopFlag = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(mode << 8);
                }
            }
            return checkPrintQuantity(data);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    @Override
    public int pollPrintQuantity(InputStream inputStream) {
        try {
            return waitForQuantity(inputStream, 0, 0);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * Sends one page in a fixed order (result check, page start, height, settings with the
     * remaining count, data, end page) and only then polls progress. State 0 first starts the job,
     * and the page goes out only if the state is then 1.
     */
    @Override
    public void printPage() {
        PrintLog.debug(D11PrintTask.class.getSimpleName() ,"printPage" ,"begin");
        try {
            // These settings hold for the whole job; pauseWaitPage and cancelJob turn the switch
            // back on, and cancelJob clears the seen codes.
            FeatureSwitch.getInstance().setEnabled(false);
            PaperSizeTable.setSeenCodes(new byte[]{10});
            if (printState.get() == 0)
                startJob();
            if (printState.get() == 1)
                synchronized (progressLock) {
                    checkPrintResult();
                    sendPageStart();
                    sendPageHeight(pageData);
                    sendPrintSettings(pagePrintTask.remain);
                    sendPageData(pageData);
                    sendEndPage();
                    waitForProgress();
                    if (printState.get() == 2 ||
                            printState.get() == 3)
                        try {
                            progressLock.wait(10L);
                        } catch (Exception exception) {
                        }
                }
        } catch (JCPrinter.PrinterException e) {
            // State 4 makes the polling loops stop and lets a later pause succeed without device
            // I/O.
            printState.set(4);
            handleException(e);
        } finally {
            synchronized (progressLock) {
                progressLock.notifyAll();
            }
            PrintLog.debug(D11PrintTask.class.getSimpleName() ,"printPage" ,"end");
        }
    }
    /**
     * Polls while the page task is incomplete and state stays 1. Each positive report updates
     * pageCursor, decrements remain and notifies progress. The 10 ms wait lets a pending pause or
     * cancel take progressLock, and their state change ends the loop.
     */
    private void waitForProgress() {
        PrintLog.debug(D11PrintTask.class.getSimpleName() ,"waitProgressResponse" ,"begin");
        while (pagePrintTask != null && !pagePrintTask.isComplete() &&
                printState.get() == 1) {
            synchronized (progressLock) {
                int printProgress = waitAndCheckPrintQuantity(inputStream);
                if (printProgress > 0) {
                    pageCursor = printProgress;
                    PrintLog.debug(D110PrintTask.class.getSimpleName() ,"waitProgressResponse" ,"收到页码后，剩余张数：" + pagePrintTask.remain);
                    pagePrintTask.decrementRemain();
                    PrintLog.debug(D11PrintTask.class.getSimpleName() ,"waitProgressResponse" ,"onProgress:" + pagePrintTask.getPrinted());
                    notifyStatus(this.pagePrintTask.getPageIndex(), this.pagePrintTask.getPrinted());
                }
                try {
                    progressLock.wait(10L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        PrintLog.debug(D11PrintTask.class.getSimpleName() ,"waitProgressResponse" ,""+(pagePrintTask == null ? "" : pagePrintTask.remain)+""+printQuantity+""+printSequence);
        PrintLog.debug(D11PrintTask.class.getSimpleName() ,"waitProgressResponse" ,"end");
    }

    /**
     * Spins in 10 ms steps until input is buffered. It stops quietly on state 4, or on state 2
     * when nothing is buffered, and throws 5644 after 1000 passes, about 10 s. An interrupted
     * sleep just starts the next pass.
     */
    private void waitForAvailable(InputStream inputStream, int iteration, int available) throws IOException {
        while (available == 0) {
            int state = printState.get();
            if (state == 4)
                break;
            available = inputStream.available();
            if (available == 0 && state == 2)
                break;
            iteration++;
            try {
                if (iteration > 1000)
                    throw new JCPrinter.PrinterException(5644);
                Thread.sleep(10L);
            } catch (InterruptedException interruptedException) {
            }
        }
    }

    /**
     * Unlike readStatus it first blocks in waitForAvailable, so the buffer read here may still be
     * empty if that wait ended on state 2 or 4.
     */
    @Override
    public int waitAndCheckPrintQuantity(InputStream inputStream) {
        try {
            waitForAvailable(inputStream, 0, 0);
            byte[] data = new byte[inputStream.available()];
            DataSend.readAvailable(inputStream, data);
            for (int mode = 1; mode <= 8; mode++) {
                byte[] pattern = SimpleCommandFrames.buildSetModeFrame(mode);
                if (PrinterParser.containsSequence(data, pattern)) {
                    PrinterConstants.stopFlag = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(mode << 8);
                }
            }
            return checkPrintQuantity(data);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * Sets state 3 under progressLock so the polling loop exits, ends the job through
     * endPrintWaitPage and returns its result, turning any failure into 5632. The outer finally
     * undoes printPage's setup even when cancelling fails.
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback mCallback) {
        PrintLog.debug(D11PrintTask.class.getSimpleName() ,"cancelJob" ,"begin");
        try {
            synchronized (progressLock) {
                printState.set(3);
                DataSend.running = true;
                boolean isBreakPrint;
                try {
                    isBreakPrint = endPrintWaitPage(outputStream, inputStream);
                } catch (Exception e) {
                    PrintLog.debug("D110PrintTask","cancelJob","取消任务结束和等待页码抛出异常Constant.ErrorCode.COMMUNICATION_EXCEPTION");
                    throw new JCPrinter.PrinterException(5632);
                } finally {
                    progressLock.notify();
                }
                // Back at state 0, the next printPage starts a new job.
                printState.set(0);
                pauseMark = 0;
                pageCursor = 0;
                return isBreakPrint;
            }
        } finally {
            PaperSizeTable.setSeenCodes(new byte[0]);
            pagePrintTask = null;
            FeatureSwitch.getInstance().setEnabled(true);
            pauseMark = 0;
            pageCursor = 0;
            PrintLog.debug(D11PrintTask.class.getSimpleName() ,"cancelJob" ,"end");
        }
    }
}
