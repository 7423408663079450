/*
 * Drives one page of a print job over the V2 protocol for one printer type and keeps one shared
 * instance. printPage holds stateLock while it starts the job if needed, sends a page's commands
 * and data, then loops in awaitProgressResponses and waitProgress. Those read the printer's
 * replies until the reported page count advances or an error frame arrives. pauseWaitPage and
 * cancelJob run from other threads and change the shared printState under the same lock. That lock
 * is free whenever the printing thread is waiting on it, and waitProgress checks the state after
 * every read so it can stop.
 */
package app.printer.session;

import app.config.PrintLog;
import app.logging.HexByteUtils;
import app.logging.RowLayout;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;
import heartbeat.FeatureSwitch;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class B32PrintTask extends ProtocolV2PrinterTask {

    /**
     * Double-checked locking in getInstance relies on this being volatile, so a second thread
     * never sees a partly built instance.
     */
    public volatile static B32PrintTask instance;
    public final double B32_SCALE = 1.0;
    public final int B32_DENSITY = 864;

    /**
     * Set by pause and cancel so that awaitProgressResponses swallows the errors the interrupted
     * wait then raises.
     */
    public boolean cancelled = false;
    /**
     * True while page data has been sent and progress replies are awaited; pauseWaitPage only
     * queries printer status when it is set.
     */
    public boolean printing = false;

    public B32PrintTask() {
    }

    public static B32PrintTask getInstance() {
        if (instance == null) {
            synchronized (B32PrintTask.class) {
                if (instance == null) {
                    instance = new B32PrintTask();
                }
            }
        }
        return instance;
    }

    @Override
    public int getPrintDensity() {
        return B32_DENSITY;
    }

    @Override
    public float getScale() {
        return 11.81f;
    }

    /**
     * Returns 1.0 for mode 2 and 0 for every other mode; buildMarginSizes converts the result to
     * pixels for the third margin entry.
     */
    public double scaleFor(int marginMode) {
        return marginMode == 2 ? 1.0 : 0;
    }

    @Override
    public PageData buildPageData(byte[] imageData, int orientation, int quantity, boolean invertImage, boolean selectedMode) {
        // Ignores the caller's invert and selected flags and always passes false for both.
        return super.buildPageData(imageData, orientation, quantity, false, false);
    }

    @Override
    public int[] buildMarginSizes(int printType, int orientation, double boxWidth, double boxHeight) {
        // Row padding depends on the box size, the orientation and the 864 density; when it is
        // positive it fills the second and fourth entries, otherwise they stay 0.
        int padding = RowLayout.computeRowPadding(orientation, (int) boxWidth, (int) boxHeight, RowLayout.ROW_FULL, getPrintDensity());
        if (padding > 0) { return new int[]{0, padding, toPixels(scaleFor(printType)), padding}; }
        return new int[]{0, 0, toPixels(scaleFor(printType)), 0};
    }

    @Override 
    public boolean waitProgress() {
        printing = true;
        int runCount = 0;
        int pageCount = 0;
        while(true) {

            // polls every 100 ms, at most 300 times
            if (runCount >= 300) {
                break;
            }
            // A null reply means the read failed, so the task moves to state 4 and raises 5644 at
            // once, without waiting for the poll limit.
            byte[] buf = DataSend.readWaitPageNumber(outputStream, inputStream);
            if (buf == null) {
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
            // States 2 and 3 are set by pause and cancel while this thread waits; returning false
            // stops the loop without treating it as an error.
            if (printState.get() == 2 || printState.get() == 3) {
                return false;
            }

            int idx = indexOfBytes(buf, PrinterConstants.ERROR_HEADER);
            if (idx != -1) {
                // An error frame marks the wait as failed and raises an error from the code byte
                // four positions past the header start, or 5644 if the frame ends before that
                // byte.
                if (buf[idx] == 0x55 && buf[idx+1] == 0x55 && buf[idx+2] == (byte)0xDB) {
                    PrinterConstants.waitProgressFailed = true;
                    printState.set(4);
                    idx += 4;
                    if (idx >= buf.length) {
                        throw new JCPrinter.PrinterException(5644);
                    }

                    // Three codes are remapped before shifting; for example 0x0e becomes 0x0d and
                    // is raised as 0x0d << 8 = 3328.
                    if (buf[idx] == 0x0e) {
                        buf[idx] = 0x0d;
                    } else if(buf[idx] == 0x0f) {
                        buf[idx] = 0x0c;
                    } else if(buf[idx] == 0x0a) {
                        buf[idx] = 0x14;
                    }

                    throw new JCPrinter.PrinterException(buf[idx] << 8);
                }
            } else {
                int progressIdx = indexOfBytes(buf, PrinterConstants.STATUS_HEADER);
                if (progressIdx != -1) {
                    // The page count is a big-endian 16-bit value at offsets 4 and 5; bytes 0x01,
                    // 0x02 give 256 + 2 = 258. Only a count different from lastPage ends the
                    // polling.
                    if (buf.length >= progressIdx + 6 && buf[progressIdx] == 0x55 && buf[progressIdx+1] == 0x55 && buf[progressIdx+2] == (byte)0xB3) {
                        pageCount = (buf[progressIdx+4] << 8) + HexByteUtils.toUnsignedInt(buf[progressIdx+5]);
                        if (pageCount != lastPage) {
                            break;
                        }
                    }
                }
            }

            try {
                // Waiting on stateLock releases the monitor, which lets pauseWaitPage and
                // cancelJob take it and change printState between reads.
                stateLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            runCount += 1;
        }

        // The top-of-loop break is the only way runCount reaches 300, so this tells a timeout
        // apart from a page-count change.
        if (runCount >= 300) {
            PrinterConstants.waitProgressFailed = true;
            printState.set(4);
            throw new JCPrinter.PrinterException(5644);
        }

        PrintLog.info("B32NewPrintTask", "waitProgress", "page:" + pageCount + "   lastPage:" + lastPage);
        // Several pages can complete between polls; with lastPage 2 and pageCount 5 the loop runs
        // three times, decrementing the remaining count and reporting one page length each time.
        int count = pageCount - lastPage;
        lastPage = pageCount;
        for (int i=0;i<count;++i) {
            pagePrintTask.decrementRemain();
            notifyStatus(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
            // Rotated pages (90 or 270) report their width in millimetres as the progress length,
            // other orientations their height.
            double mm = pageData.orientation == 90 || pageData.orientation == 270 ? pageData.widthMm : pageData.heightMm;
            notifyProgress(mm);
        }
        try {
            stateLock.wait(10);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    public final void writeRfid(byte[] rfidData)
    {
        PrintLog.debug("B32NewPrintTask", "sendWriteRFID", HexByteUtils.bytesToHexDebugString(rfidData));
        try {
            int result = DataSend.sendPrintData(rfidData, outputStream, inputStream, callback);

            // Only -3 raises an error (5120); any other non-zero result or an IOException is
            // logged as a failure and printing carries on.
            if (result == -3) {
                throw new JCPrinter.PrinterException(5120);
            } else if (result == 0) {
                PrintLog.debug("B32NewPrintTask", "sendWriteRFID", "success");
                return;
            }
        } catch (IOException e) {
        }

        PrintLog.debug("B32NewPrintTask", "sendWriteRFID", "fail");
        return;
    }

    public final void awaitProgressResponses() {
        PrintLog.debug("B32NewPrintTask", "waitProgressResponse", "begin");
        // Loops until the page task reports complete or another thread moves printState off 1.
        // Each waitProgress call consumes one advance of the page counter.
        while((pagePrintTask != null && !pagePrintTask.isComplete()) && printState.get() == 1) {
            try {
                waitProgress();
            } catch (JCPrinter.PrinterException exp) {
                PrintLog.debug("B32NewPrintTask", "waitProgressResponse", "error:" + exp.errorCode);
                printing = false;
                // After a pause or cancel, errors are dropped and the loop re-checks printState,
                // which the failing paths have usually moved off 1.
                if (!cancelled) {
                    throw exp;
                }
            } catch (Exception exp) {
                printing = false;
                PrintLog.debug("B32NewPrintTask", "waitProgressResponse", "error:" + exp.getMessage());
                if (!cancelled) {
                    throw exp;
                }
            }
        }
        printing = false;
        PrintLog.debug("B32NewPrintTask", "waitProgressResponse", "end");
    }

    @Override
    public void pauseWaitPage(InputStream is, OutputStream out) {
        PrintLog.debug("B32NewPrintTask", "pause", "begin, state:" + printState.get());
        // In the error state no job is running, so the printer only gets command 15, failures are
        // ignored, and the pause is reported straight away.
        if (printState.get() == 4) {
            synchronized(stateLock) {
                try {
                    printState.set(2);
                    PrinterParser.exchangeWithPrinter(15, out, is, callback);
                } catch(Exception exp){
                }
            }
            FeatureSwitch.getInstance().setEnabled(true);
            callback.notifyPause(true);
            return;
        }

        synchronized (stateLock) {
            if (printState.get() == 1) {
                if (printing) {
                    try {
                        // Set before the status query so the printing thread, waking from its
                        // wait, treats the resulting error as expected.
                        cancelled = true;
                        DataSend.checkStatus(out, is);
                    } catch (Exception e) {
                        PrintLog.info("B32NewPrintTask", "pause", "取消异常cancel");
                        // Error 1280 returns early, so FeatureSwitch stays disabled and notifyPause
                        // is not called.
                        if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException)e).errorCode == 1280) {
                            handleException((JCPrinter.PrinterException)e);
                            return;
                        }
                    }

                    try {
                        stateLock.wait(10);
                    } catch (Exception e1) {

                    }
                }
                // 暂停结束走EndJob
                try {
                    // State 2 is set before sendEndJob so that a waitProgress still running
                    // returns false instead of reading more pages; state 6 follows once the job
                    // has ended.
                    printState.set(2);
                    sendEndJob();
                    printState.set(6);
                } catch (Exception e) {
                    PrintLog.info("B32NewPrintTask", "pause", "取消异常EndJob");
                    if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException)e).errorCode == 1280) {
                        handleException((JCPrinter.PrinterException)e);
                        return;
                    }
                }
            }

            // Any state other than 1 also ends as 6, so the pause is reported even when nothing
            // was printing.
            printState.set(6);
        }
        FeatureSwitch.getInstance().setEnabled(true);
        callback.notifyPause(true);
        PrintLog.debug("B32NewPrintTask", "pause", "end, state:" + printState.get());
    }

    @Override
    public boolean cancelJob(OutputStream os, InputStream is, PrintCallback cb) {
        PrintLog.debug("B32NewPrintTask", "cancelJob", " begin");
        
        // Set before taking the lock so an in-flight waitProgress error on the printing thread is
        // swallowed.
        cancelled = true;
        
        synchronized (stateLock) {
            // A paused job has already been ended, so only command 15 is sent; FeatureSwitch is
            // left as the pause set it.
            if (printState.get() == 2 || printState.get() == 6) {
                try {
                    PrinterParser.exchangeWithPrinter(15, os, is, cb);
                } catch (Exception e) {
                }
                return true;
            }
        }
        
        synchronized (stateLock) {
            if (printState.get() == 1) {
                DataSend.checkStatus(os, is);

                try {
                    stateLock.wait(10);
                    printState.set(3);
                } catch (Exception e1) {
                }
            }

            // The end-job command is sent whatever the state was, and the state always ends as 3;
            // the method returns true on every path that does not throw.
            sendEndJob();
            printState.set(3);
        }
        FeatureSwitch.getInstance().setEnabled(true);
        PrintLog.debug("B32NewPrintTask", "cancelJob", " end");
        return true;
    }

    @Override
    public void printPage()
    {
        PrintLog.debug("B32NewPrintTask", "printPage", "method begin");
        // Clears the seen paper codes and disables FeatureSwitch for the length of the page; pause
        // and cancel turn it back on.
        PaperSizeTable.setSeenCodes(new byte[]{});
        FeatureSwitch.getInstance().setEnabled(false);
        cancelled = false;
        printing = false;
        try {
            synchronized(stateLock) {
                PrintLog.debug("B32NewPrintTask", "printPage", "start print begin");
                // Only state 0 starts a new job and resets lastPage, so page counts from earlier
                // jobs do not count toward this one.
                if (printState.get() == 0) {
                    lastPage = 0;
                    startJob();
                }
                
                if (printState.get() == 1) {
                    sendPageStart();
                    // The RFID payload is written between the page start and the page height, and
                    // only for printer types 0x802 and 0x804 with a non-empty payload.
                    if (pagePrintTask.payload != null && pagePrintTask.payload.length > 0
                            && ((0x802 == JCPrinter.printerType) || (0x804 == JCPrinter.printerType))) {
                        writeRfid(pagePrintTask.payload);
                    }
                    sendPageHeight(pageData);
                    sendPrintSettings(pagePrintTask.remain);
                    sendPageData(pageData);
                    sendEndPage();
                    try {
                        printing = true;
                        // printing is set before the short wait because the wait releases the
                        // lock, and a pause during it must see that page data is in flight.
                        stateLock.wait(10);
                    } catch (Exception e1) {
                    }
                    
                    awaitProgressResponses();
                } else {
                    PrintLog.error("B32NewPrintTask", "printPage", "failed to send page data cause of wrong state:"+printState.get());
                }
            }
        } catch (JCPrinter.PrinterException exp) {
            // Any printer error from sending or waiting leaves the task in state 4, the state
            // pauseWaitPage treats specially. Other exceptions propagate without changing the
            // state.
            printState.set(4);
            handleException(exp);
        }
        
        PrintLog.debug("B32NewPrintTask", "printPage", "end");
    }
}

// vim:ts=4:expandtab
