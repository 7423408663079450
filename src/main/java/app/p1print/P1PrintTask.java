/*
 * Drives one printer job over a request/response stream protocol. printPage measures the page
 * bitmap's blank top and bottom rows, then sends start, size, height, width, strip data and
 * end-page commands in that order, and polls the printer's page-number replies until the page task
 * reports completion. A shared singleton holds the job state: printState, guarded by stateLock,
 * moves to 1 once the size command succeeds and to 4 on most failures, while pauseWaitPage and
 * cancelJob move it to 2, 3 or 6 and send end commands. The dataSent and cancelled flags tell
 * pause and cancel whether the printer is already mid-page and whether errors raised while waiting
 * should be swallowed.
 */
package app.p1print;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder;
import com.melbebex.www.jcprintersdk.printer.PrintTask;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;

import app.config.PrintLog;
import app.logging.HexByteUtils;
import app.logging.RowLayout;
import app.printer.session.B32PrintTask;
import heartbeat.FeatureSwitch;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class P1PrintTask extends ProtocolV2PrinterTask {

    /**
     * Volatile so that the unsynchronized first null check in getInstance never sees a partly
     * constructed object.
     */
    public static volatile P1PrintTask instance;

    /**
     * Double-checked locking: only the first caller pays for the class lock, and the inner check
     * stops two racing threads from each creating an instance.
     */
    public static P1PrintTask getInstance() {
        if (instance == null)
            synchronized (P1PrintTask.class) {
                if (instance == null)
                    instance = new P1PrintTask();
            }
        return instance;
    }

    /**
     * True from the end of sendEndPage until the page task completes or an error arrives; pause
     * and cancel use it to decide whether an end-job exchange is needed.
     */
    public boolean dataSent;
    /**
     * Only setTotalCopies writes this, and printPage rejects zero or negative values with error
     * 24737 before any command is sent.
     */
    public int copies;
    /**
     * Row counts in dots for the current page; pageCount is reset per commit by startCommit, grows
     * by one per printed page in waitProgress, and is passed to beginPage.
     */
    public int headerLength, bodyLength, tailLength, pageCount = 0;
    public boolean cancelled = false;

    /**
     * Sends each page's strips, then blocks for a ready reply while the remaining body height
     * still covers a full strip. For example, with bodyLength 600 and stripHeight 200, it waits
     * after the first three pages (600, 400 and 200 are all at least 200) but not after the
     * fourth.
     */
    @Override
    public void sendPageData(PageData data) {
        int height = bodyLength;
        int count = 1;
        for (PageData.Page page : data.pages) {
            for (PageData.Strip strip : page.strips) {
                sendStripData(strip);
            }
            if (height >= PrintTask.stripHeight) {
                // The last argument is true only while the job is still in its initial state 0,
                // and count numbers each ready wait starting from 1.
                boolean res = PrinterParser.waitForReady(outputStream, inputStream, count++, printState.get() == 0);
                height -= PrintTask.stripHeight;
                if (!res) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }

    /**
     * Skipped when state is already 1, so the default command goes out once per job rather than
     * once per page.
     */
    @Override
    public void startJob() {
        if (printState.get() != 1) {
            if (DataSend.sendDefaultCommand(outputStream, inputStream) != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
            PrintLog.info("PrintCache", "总开始成功");
        }
    }

    /**
     * Polls page-number replies at 100 ms intervals for up to 300 tries, which is at least about
     * 30 seconds, before failing with 5644. It returns true as soon as the reported page changes
     * and false if pause or cancel moved the state to 2 or 3. A reply that shows no new page just
     * triggers another poll.
     */
    @Override
    public boolean waitProgress() {
        int retryCount = 0;
        while (retryCount < 300) {
            byte[] bytes = DataSend.readWaitPageNumber(outputStream, inputStream);
            if (bytes == null) {
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
            // Checked after the read so that a pause arriving mid-read stops the loop without
            // treating the reply as an error.
            if (printState.get() == 2 || printState.get() == 3) {
                return false;
            }

            int errorHead = indexOfBytes(bytes, PrinterConstants.ERROR_RESPONSE);
            if (errorHead != -1) {
                // Both reply kinds are accepted only when the matched position starts with the
                // expected three fixed header bytes; the code byte sits four bytes past that
                // position.
                if (bytes[errorHead] == (byte) 0x55 && bytes[errorHead + 1] == (byte) 0x55 && bytes[errorHead + 2] == (byte) 0xDB) {
                    PrinterConstants.errorFlag = true;
                    printState.set(4);
                    int idx = errorHead + 4;
                    if (idx >= bytes.length) {
                        dataSent = false;
                        throw new JCPrinter.PrinterException(5644);
                    }
                    // 转换打印机返回的错误码
                    byte cmd = bytes[idx];
                    // Three printer codes are remapped before being shifted into the high byte.
                    // For example, 0x0F becomes 0x0C and is thrown as 0x0C << 8 = 3072.
                    switch (cmd) {
                        case 0x0E:
                            bytes[idx] = 0x0d;
                            break;
                        case 0x0F:
                            bytes[idx] = 0x0c;
                            break;
                        case 0x0A:
                            bytes[idx] = 0x14;
                            break;
                    }
                    dataSent = false;
                    throw new JCPrinter.PrinterException(((bytes[idx]) << 8));
                }
            } else {
                int progressHead = indexOfBytes(bytes, PrinterConstants.WAIT_PAGE_NUMBER_REPLY);
                if (progressHead != -1 && bytes[progressHead] == (byte) 0x55 && bytes[progressHead + 1] == (byte) 0x55 && bytes[progressHead + 2] == (byte) 0xB3) {
                    if (bytes.length > progressHead + 5) {
                        // The page number is big-endian: the high byte is shifted without masking
                        // and the low byte is read unsigned. For example, bytes 0x01, 0x2C give
                        // 256 + 44 = 300.
                        int page = (bytes[progressHead + 4] << 8) + HexByteUtils.toUnsignedInt(bytes[progressHead + 5]);

                        if (page != lastPage) {
                            PrintLog.info("P1NewPrintTask", "waitProgress", "page:" + page + "   lastPage:" + lastPage);
                            // A jump of several pages is reported page by page. For example, going
                            // from lastPage 2 to page 5 runs the loop three times, each
                            // decrementing the remaining count and sending one status and one
                            // progress notification.
                            int diff = page - lastPage;
                            lastPage = page;
                            for (int i = 0; i < diff; i++) {
                                pageCount++;
                                pagePrintTask.decrementRemain();
                                HashMap<String, Object> extral = new HashMap<>(1);
                                extral.put("carbonUsed", dotsToMm(bodyLength));
                                notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), extral);
                                notifyProgress(dotsToMm(bodyLength));
                            }
                            if (pagePrintTask.isComplete()) {
                                dataSent = false;
                            }
                            try {
                                stateLock.wait(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                }
            }

            try {
                stateLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retryCount++;
        }

        PrinterConstants.errorFlag = true;
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }

    /**
     * Converts a dot count to millimetres at 11.81 dots per mm, rounded up to two decimals. For
     * example, 60 dots gives 5.0804..., which becomes 5.09.
     */
    public double dotsToMm(double height) {
        // 点数换算为长度
        BigDecimal bigHeights = new BigDecimal(height / 11.81);
        // 向上取整
        return bigHeights.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
    }

    /**
     * Sends the header (top blank) length in dots; on a non-zero result it marks the job failed
     * and throws that result as the error code.
     */
    public void sendPageHeight(int height) {
        int result = DataSend.sendSpeed(height, outputStream, inputStream, callback);
        if (result != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(result);
        }
    }

    public void sendPageWidth(int bytesPerRow) {
        int result = DataSend.queryWithCode(bytesPerRow, outputStream, inputStream, callback);
        if (result != 0) {
            this.printState.set(4);
            throw new JCPrinter.PrinterException(result);
        }
    }

    /**
     * Runs only outside state 1. A successful size command is what moves the job into state 1,
     * which printPage requires before it sends page data.
     */
    public void beginPage(int pages, int copyCount) {
        if (printState.get() != 1) {
            int result = DataSend.sendSizeCommand(pages, copyCount, outputStream, inputStream, callback);
            if (result != 0) {
                printState.set(4);
                throw new JCPrinter.PrinterException(result);
            } else {
                this.printState.set(1);
            }
        }
    }


    /**
     * Keeps calling waitProgress until the page task completes or the state leaves 1. Since every
     * failure in waitProgress first sets state 4, the loop also exits after a swallowed error
     * during a cancel.
     */
    public final void waitForProgress() {
        PrintLog.debug("P1NewPrintTask", "waitProgressResponse", "begin");
        while (pagePrintTask != null && !pagePrintTask.isComplete() && printState.get() == 1) {
            try {
                this.waitProgress();
            } catch (JCPrinter.PrinterException e) {
                //如果是手动取消，抛出的异常直接吞掉
                if (!cancelled) {
                    throw e;
                }
            } catch (Exception e) {
                //如果是手动取消，抛出的异常直接吞掉
                if (!cancelled) {
                    throw e;
                }
            }
        }
        PrintLog.debug("P1NewPrintTask", "waitProgressResponse", "end");
    }

    /**
     * If the job already failed (state 4), it only sends the end command 15 and reports finish.
     * While printing, it either sends 15 at once when no page data is out yet, or checks status,
     * waits briefly and sends the end-job command. Either path ends in state 6 and re-enables the
     * feature switch, except on error 1280, which returns early through handleException without
     * reporting finish.
     */
    @Override
    public void pauseWaitPage(InputStream ipIn, OutputStream ipOut) {
        PrintLog.debug(PrintTask.class.getSimpleName(), "pause", "begin, state:" + printState.get());
        if (printState.get() == 4) {
            synchronized (stateLock) {
                try {
                    printState.set(2);
                    PrinterParser.exchangeWithPrinter(15, ipOut, ipIn, callback);
                } catch (Exception ignore) {
                }
            }
            FeatureSwitch.getInstance().setEnabled(true);
            callback.notifyFinish(true);
            return;
        }
        synchronized (stateLock) {
            if (printState.get() == 1) {
                cancelled = true;
                // Before the page data is fully sent, the printer is not yet reporting page
                // numbers, so the end command alone stops the job.
                if (!dataSent) {
                    try {
                        PrintLog.debug("P1NewPrintTask", "pause", "未等页码时点暂停直接发总结束");
                        printState.set(2);
                        PrinterParser.exchangeWithPrinter(15, ipOut, ipIn, callback);
                    } catch (Exception ignore) {
                    }
                } else {
                    try {
                        DataSend.checkStatus(ipOut, ipIn);
                    } catch (Exception e) {
                        PrintLog.info("P1NewPrintTask", "pause", "取消异常cancel");
                        if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException) e).errorCode == 1280) {
                            handleException((JCPrinter.PrinterException) e);
                            return;
                        }
                    }
                    try {
                        stateLock.wait(10L);
                    } catch (Exception e) {
                    }
                    try {
                        printState.set(2);
                        sendEndJob();
                        this.printState.set(6);
                    } catch (Exception e) {
                        PrintLog.info("P1NewPrintTask", "pause", "取消异常EndJob");
                        if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException) e).errorCode == 1280) {
                            handleException((JCPrinter.PrinterException) e);
                            return;
                        }
                    }
                }
            }
            this.printState.set(6);
        }
        FeatureSwitch.getInstance().setEnabled(true);
        callback.notifyFinish(true);
        PrintLog.debug(PrintTask.class.getSimpleName(), "pause", "end, state:" + printState.get());
    }

    @Override
    public void setTotalCopies(int totalCopies) {
        copies = totalCopies;
    }

    @Override
    public void startCommit(PrintCallback callback, InputStream in, OutputStream out) {
        super.startCommit(callback, in, out);
        pageCount = 0;
    }

    /**
     * When pause has already ended the job (state 2 or 6), only command 15 is sent and the method
     * returns early without touching the feature switch. Otherwise it sends the end-job command,
     * with a status check first if page data is already out, and leaves the state at 3.
     */
    @Override
    public boolean cancelJob(OutputStream ipOut, InputStream ipIn, PrintCallback callback) {
        PrintLog.debug("P1NewPrintTask", "cancelJob", " begin");
        cancelled = true;
        synchronized (stateLock) {
            if (printState.get() == 2 || printState.get() == 6) {
                PrinterParser.exchangeWithPrinter(15, ipOut, ipIn, callback);
                return true;
            }
        }
        synchronized (stateLock) {
            if (printState.get() == 1 && dataSent) {
                DataSend.checkStatus(ipOut, ipIn);
                try {
                    stateLock.wait(10);
                    printState.set(3);
                } catch (Exception ignore) {
                }
            }
            sendEndJob();
            printState.set(3);
        }
        FeatureSwitch.getInstance().setEnabled(true);
        PrintLog.debug("P1NewPrintTask", "cancelJob", " end");
        return true;
    }

    @Override
    public PageData buildPageData(byte[] bitmapData, int pageWidth, int height, boolean fromTop, boolean fromRight) {
        return PrintDataEncoder.createPageData(bitmapData, pageWidth, height, 200, getPrintDensity(), fromTop, fromRight);
    }

    /**
     * A fresh empty set on each call, so no error code is ignored.
     */
    @Override
    public HashSet<Integer> ignoredErrorCodes() {
        return new HashSet<>();
    }

    /**
     * Returns left/top/right/bottom style margins with only the second and fourth entries set to
     * the computed row padding; a negative padding is clamped to 0.
     */
    @Override
    public int[] buildMarginSizes(int index, int dim, double horizontalSections, double verticalSections) {
        int padding = RowLayout.computeRowPadding(dim, (int) horizontalSections, (int) verticalSections, RowLayout.ROW_FULL, getPrintDensity());
        if (padding <= 0) {
            padding = 0;
        }
        return new int[]{0, padding, 0, padding};
    }

    /**
     * Converts millimetres to dots at 11.81 per mm and rounds up any fractional part above 1e-10.
     * For example, 10 mm gives 118.1, which becomes 119.
     */
    @Override
    public int toPixels(double height) {
        // 按 11.81 换算为点数，有小数部分时向上取整
        height = height * 11.81;
        return (int) (height - Math.floor(height) >= 1e-10 ? (int) height + 1 : height);
    }

    /**
     * The same 11.81 dots per mm factor used by toPixels and dotsToMm.
     */
    @Override
    public float getScale() {
        return 11.81F;
    }

    /**
     * Resets the per-page flags and disables the feature switch; pause and cancel switch it back
     * on.
     */
    @Override
    public void printPage() {
        cancelled = false;
        dataSent = false;
        PaperSizeTable.setSeenCodes(new byte[0]);
        FeatureSwitch.getInstance().setEnabled(false);
        // The body length is the height minus its blank top and bottom rows. For example, a
        // 400-row page with 50 blank rows on top and 30 at the bottom has a body of 320.
        headerLength = PrintDataEncoder.countBlankRows(pageData.bitmapData, pageData.pageWidth);
        tailLength = PrintDataEncoder.countTrailingBlankRows(pageData.bitmapData, pageData.pageWidth);
        bodyLength = pageData.pageHeight - headerLength - tailLength;
        PageData data;
        // When every row is blank, the trailing blank count equals the height, so a 60-row empty
        // packet with width 30 and a 30-row header is sent in place of the bitmap, keeping
        // bodyLength positive.
        if (pageData.pageHeight == tailLength) {
            List<List<List<Byte>>> rowData = new ArrayList<>();
            bodyLength = 60;
            List<List<Byte>> bytes = new ArrayList<>();
            bytes.add(PrintDataEncoder.buildEmptyLinePacket(bodyLength, (byte) 0, (byte) 0));
            rowData.add(bytes);
            data = PrintDataEncoder.toPageData(rowData);
            data.pageHeight = 60;
            data.pageWidth = 30;
            headerLength = 30;
        } else {
            data = buildPageData(this.pageData.bitmapData, this.pageData.pageWidth, this.pageData.pageHeight, true, true);
        }
        // Rejected with 6145 before any command goes out, so an unmeasurable page leaves the job
        // state untouched.
        if (headerLength > pageData.pageHeight || tailLength > pageData.pageHeight
                || bodyLength <= 0) {
            throw new JCPrinter.PrinterException(6145);
        }

        // copies is set only through setTotalCopies and must be positive before any command is
        // sent.
        if (copies <= 0) {
            throw new JCPrinter.PrinterException(24737);
        }

        try {
            synchronized (stateLock) {
                PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "sendPageStart Queue :" + printState);
                // Job start and the size command happen only from state 0, so later pages of the
                // same job skip straight to the page commands.
                if (printState.get() == 0) {
                    startJob();
                    this.beginPage(pageCount, copies);
                }
                if (printState.get() == 1) {
                    sendPageStart();
                    this.sendPageHeight(headerLength);
                    this.sendPageHeight(data);
                    // Passes the page task's remain value as this command's argument.
                    this.sendPageWidth(pagePrintTask.remain);
                    this.sendPageData(data);
                    this.sendEndPage();
                    try {
                        // Set before waiting so that a pause or cancel arriving from here on takes
                        // the end-job path instead of only sending command 15.
                        dataSent = true;
                        stateLock.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.waitForProgress();
                } else {
                    PrintLog.error(B32PrintTask.class.getSimpleName(), "printPage", "failed to send page data cause of wrong state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException e) {
            // Any printer error during the sequence marks the job failed before handleException
            // deals with it.
            printState.set(4);
            handleException(e);
        }
    }

    /**
     * Sends request 20 and accepts only a zero result; any other result fails the page with 5638.
     */
    @Override
    public void sendEndPage() {
        int result = PrinterParser.exchangeWithPrinterAlt(20, outputStream, inputStream, callback);
        PrintLog.info(PrintTask.class.getCanonicalName(), "sendEndPage", "receive response");
        if (result != 0) {
            throw new JCPrinter.PrinterException(5638);
        }
    }

    /**
     * Sends the body length computed by printPage, not data.pageHeight, together with the encoded
     * page width.
     */
    @Override
    public void sendPageHeight(PageData data) {
        int result = DataSend.sendSizeParams(bodyLength, data.pageWidth, outputStream, inputStream, callback);
        if (result != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(result);
        }
    }

    /**
     * Fixed value, used both by buildPageData when encoding strips and by buildMarginSizes for the
     * row padding.
     */
    @Override
    public int getPrintDensity() {
        return 672;
    }
}
