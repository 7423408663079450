/*
 * Drives a print job for one printer over a pair of byte streams, turning each page's JSON
 * description into margin-adjusted image data, encoded strips and a fixed series of command
 * frames. buildPage validates and fills in margins, then printPage trims blank rows, queues start,
 * page and progress tasks on the shared taskQueue and drains them on the calling thread.
 * waitProgressResponse re-queues itself until the printer's reported page count completes the page
 * task, so the drain loop keeps running until then. cancelJob and pauseWaitPage either act
 * directly or append a task that the drain loop runs next. printState tells each step which phase
 * the job is in: 1 once job parameters are sent, 2 on pause, 3 on cancel or bad page JSON, 4 on
 * errors.
 */
package app.p1print;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder;
import com.melbebex.www.jcprintersdk.printer.PrintTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import callback.PrintCallback;
import app.config.PrintLog;
import printer.constants.PrinterConstants;
import app.logging.HexByteUtils;
import app.logging.RowLayout;
import app.printer.session.PrintSession;
import heartbeat.FeatureSwitch;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;
import printer.protocol.SimpleCommandFrames;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P1PrintTask2 extends PrintSession {

    public int bitmapCount = 0;
    public final List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Set only through setTotalCopies; printPage rejects a page with error 24737 while it is zero
     * or negative.
     */
    public int copies;

    /**
     * Counts of blank rows trimmed from the top and bottom of the current page image, recomputed
     * by printPage; leadingOffset is sent to the printer by sendPrintStart.
     */
    public int leadingOffset, trailingOffset;
    /**
     * Rows left after trimming both blank runs; sent by sendPageHeight, bounds the ready checks in
     * sendPageData and is converted to millimetres for progress reports.
     */
    public int printableWidth;
    public boolean resetPending;

    /**
     * volatile so that getInstance's double-checked locking publishes a fully constructed object.
     */
    public static volatile P1PrintTask2 instance;
    /**
     * Reset to 0 in startCommit and advanced on each progress report.
     */
    public int pageIndex;
    public int bitmapIndex = 0;

    public final boolean supportsPause;
    public boolean supportsCancel;
    public boolean supportsResume;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static P1PrintTask2 getInstance() {
        if (instance == null) {
            synchronized (P1PrintTask2.class) {
                if (instance == null) {
                    instance = new P1PrintTask2();
                }
            }
        }
        return instance;
    }

    public P1PrintTask2() {
        supportsPause = true;
        supportsCancel = true;
        supportsResume = true;
    }

    @Override
    public int getPrintDensity() {
        // Passed to the page encoder and to the row padding calculation in buildMarginSizes and
        // applyMargins.
        return 664;
    }

    @Override
    public float getScale() {
        // Same factor that toPixels and convertCarbonUsed use between millimetres and dots.
        return 11.81f;
    }

    @Override
    public void setTotalCopies(int totalCopies) {
        this.copies = totalCopies;
    }

    @Override
    public void startCommit(PrintCallback printCallback, InputStream inputStream, OutputStream outputStream) {
        super.startCommit(printCallback, inputStream, outputStream);
        // Clears leftovers from an earlier job, so tasks queued by a cancelled or failed run do
        // not run in the next drain.
        resetPending = false;
        taskQueue.clear();
        pageIndex = 0;
    }

    @Override
    public int toPixels(double mmVal) {
        // Example: 10 mm is 118.1 dots and returns 119; a product with a fraction below 1e-10,
        // such as 0, is kept as a whole number.
        double dots = mmVal * 11.81;
        // Any fractional part rounds up to the next whole dot
        return (int) (dots - Math.floor(dots) >= 1e-10 ? (int) dots + 1 : dots);
    }

    @Override
    public com.melbebex.www.jcprintersdk.printer.PageData buildPageData(byte[] image, int width, int height, boolean isEncryption, boolean isFirstPage) {
        // The fixed 200 and the print density go to the encoder unchanged; the encryption and
        // first-page flags are passed through.
        return PrintDataEncoder.createPageData(image, width, height, 200, getPrintDensity(), isEncryption, isFirstPage);
    }

    @Override
    public void saveFinishedCount() {
    }

    @Override
    public HashSet<Integer> ignoredErrorCodes() {
        // No error codes are ignored; a new empty set is returned on each call.
        return new HashSet<>();
    }

    @Override
    public int[] buildMarginSizes(int seqNum, int orientation, double rawWidth, double rawHeight) {
        // Width and height are truncated to whole numbers first; a negative padding is clamped to
        // 0 and applied to the second and fourth entries only.
        int padding = RowLayout.computeRowPadding(orientation, (int) rawWidth,
                (int) rawHeight, RowLayout.ROW_FULL, getPrintDensity());
        padding = padding > 0 ? padding : 0;
        return new int[]{0, padding, 0, padding};
    }

    /**
     * Finds the quantity header and reads the bytes at offsets 4 and 5 after it as a big-endian
     * count. For example, 0x01 then 0x2C gives 300. The index is -1 when the header is absent or
     * the buffer ends before offset 5.
     */
    public final ProgressResponse parsePrintQuantity(byte[] data) {
        int offset, printCount;
        PrintLog.info("P1PrintTask", "checkPrintQuantity", "SDK-功能测试-解析页码数据-数据为:" + HexByteUtils.bytesToHexDebugString(data));
        offset = indexOfBytes(data, PrinterConstants.PRINT_QUANTITY_HEADER, 0, data.length);
        printCount = -1;
        if (offset != -1) {
            final int endIdx = offset + 5;
            if (endIdx < data.length) {
                printCount = HexByteUtils.toUnsignedInt(data[offset + 4]) * 256 + HexByteUtils.toUnsignedInt(data[endIdx]);
            }
        }
        PrintLog.info("P1PrintTask", "checkPrintQuantity", "SDK-功能测试-解析页码数据-解析完成页码为:" + printCount);
        return new ProgressResponse(printCount, new byte[0]);
    }

    @Override
    public ProgressResponse readProgress(boolean isContinue) {
        try {
            // Blocks until bytes arrive or polling gives up, then reads whatever is buffered; an
            // empty buffer gives index -1.
            waitPrintQuantityResponse(0, 0, isContinue);
            byte[] buffer = new byte[inputStream.available()];
            DataSend.readAvailable(inputStream, buffer);
            ProgressResponse progressResponse = parsePrintQuantity(buffer);
            PrintLog.debug(P1PrintTask2.class.getSimpleName(), "waitPrintQuantityResponse", "progress is null " + (progressResponse.index == -1));
            // Records a set-mode frame for modes 1 to 8 anywhere in the reply; if several match,
            // the highest mode wins. waitProgressResponse treats a nonzero quantity as a printer
            // error.
            int i = 1;
            while (i <= 8) {
                byte[] modeFramePattern = SimpleCommandFrames.buildSetModeFrame(i);
                if (PrinterParser.containsSequence(buffer, modeFramePattern)) {
                    progressResponse.quantity = i;
                }
                i++;
            }
            if (progressResponse.index != -1) {
                PrintLog.log("P1PrintTask", "P1S打印进度: " + progressResponse.toString());
                return progressResponse;
            }
            // With no page count but a mode frame present, the lowest matching mode shifted left 8
            // bits becomes the error code, so mode 3 gives 768.
            for (int mode = 1; mode <= 8; ++mode) {
                final byte[] pattern = SimpleCommandFrames.buildSetModeFrame(mode);
                if (PrinterParser.containsSequence(buffer, pattern)) {
                    PrinterConstants.sawPrinterError = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(mode << 8);
                }
            }
        } catch (IOException e) {
            // A stream failure ends the job with error 5632.
            printState.set(4);
            throw new JCPrinter.PrinterException(5632);
        }
        PrintLog.debug(P1PrintTask2.class.getSimpleName(), "waitPrintQuantityResponse", "progress return null");
        // Returned when the reply holds neither a count nor a mode frame; waitProgressResponse
        // treats it like index -1.
        return null;
    }

    /**
     * Polls available() every 40 ms and gives up after 500 empty sleeps, about 20 seconds. The
     * timeout raises 5644 only in state 1; otherwise the method returns with nothing buffered. An
     * interrupt sets state 4 and restores the thread's interrupt flag.
     */
    public void waitPrintQuantityResponse(int waitCount, int available, boolean isContinue) throws IOException {
        PrintLog.debug(P1PrintTask2.class.getSimpleName(), "waitPrintQuantityResponse", "begin");
        while (available == 0) {
            available = inputStream.available();
            ++waitCount;
            try {
                if (waitCount <= 500) {
                    Thread.sleep(40L);
                    // continue re-tests the loop condition with the new available value, so the
                    // loop ends as soon as any byte is buffered.
                    continue;
                }
                PrintLog.debug(P1PrintTask2.class.getSimpleName(), "waitPrintQuantityResponse", "timeout");
                if (printState.get() == 1) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(5644);
                }
            } catch (InterruptedException e) {
                printState.set(4);
                PrintLog.debug(P1PrintTask2.class.getSimpleName(), "waitPrintQuantityResponse", "InterruptedException");
                Thread.currentThread().interrupt();
            }
            break;
        }
    }

    @Override
    public void waitProgressResponse(boolean isContinue) {
        PrintLog.debug(P1PrintTask2.class.getSimpleName(), "waitProgress", "beginisContinue:" + isContinue + "   finishedPrintCount:" + finishedCount);
        if (null == pagePrintTask) {
            PrintLog.debug(P1PrintTask2.class.getSimpleName(), "waitProgress", "null == pagePrintTask");
            return;
        }

        // With isContinue, progress is read only in state 1, so a pause or cancel stops the
        // self-requeueing chain here.
        if (printState.get() != 1 && isContinue) {
            return;
        }
        ProgressResponse progress = readProgress(isContinue);
        if (progress == null || -1 == progress.index) {
            return;
        }
        // A count beyond the task's quantity only decrements the remaining total. Otherwise the
        // printed count is the reported index minus pages finished earlier: index 5 with 2
        // finished gives 3.
        if (progress.index > pagePrintTask.quantity) {
            pagePrintTask.decrementRemain();
        } else {
            pagePrintTask.setPrintedCount(progress.index - finishedCount);
        }
        HashMap<String, Object> extras = new HashMap<>(1);
        // Reports the printed length in millimetres, derived from the trimmed row count.
        extras.put("carbonUsed", convertCarbonUsed(printableWidth));
        notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), extras);
        notifyProgress(convertCarbonUsed(printableWidth));
        pageIndex++;
        // A completed page task ends the chain without queuing another read.
        if (pagePrintTask.isComplete()) {
            updateFinishedCount();
            return;
        }

        if (!isContinue) {
            return;
        }
        // A mode frame seen alongside a valid count still fails the job, with the mode shifted
        // left 8 bits as the code.
        if (0 != progress.quantity) {
            PrinterConstants.sawPrinterError = true;
            printState.set(4);
            throw new JCPrinter.PrinterException(progress.quantity << 8);
        }
        // Queues another read so that printPage's drain loop keeps polling until the page task
        // completes.
        taskQueue.add(new QueuedTask("wait_progress") {
            @Override
            public void run() {
                waitProgressResponse(true);
            }
        });
    }

    @Override
    public boolean sendEndJob() {
        boolean acknowledged = false;
        try {
            if (PrinterParser.exchangeWithPrinter(0x0F, outputStream, inputStream, callback) == 0) {
                acknowledged = true;
            }
            // The queue is cleared whether or not the printer acknowledged the end of job.
            taskQueue.clear();
            if (!acknowledged && null != callback) {
                callback.notifyError(5632, 3);
            }
        } finally {
            // Re-enables the feature switch that printPage turns off, even when the exchange
            // throws.
            FeatureSwitch.getInstance().setEnabled(true);
        }

        return acknowledged;
    }

    @Override
    public Object buildPage(String printDataType, String dataJson, int paperType) {
        String jsonInfo;
        try {
            JSONObject json = new JSONObject(dataJson);
            JSONObject job = json.getJSONObject("printerImageProcessingInfo");
            bitmapCount = job.getInt("printQuantity");
            double width = job.getDouble("width");
            double height = job.getDouble("height");
            // Orientation defaults to 0 when the key is absent.
            int rot = job.has("orientation") ? job.getInt("orientation") : 0;
            applyMargins(rot, job, width, height);
            json.put("printerImageProcessingInfo", job);
            jsonInfo = json.toString();
        } catch (Exception e) {
            // Any failure here, including missing keys and the 0x1500 margin errors from
            // applyMargins, sets state 3, reports 0x1A00 and yields null instead of a page.
            printState.set(3);
            callback.onErrorCode(0x1A00);
            return null;
        }

        // The superclass receives the JSON with the adjusted margin array.
        return super.buildPage(printDataType, jsonInfo, paperType);
    }

    /**
     * Margins are in millimetres. Entries 0 and 2 are checked against the height and 1 and 3
     * against the width, after the two are swapped for 90 and 270 degrees. A count other than
     * four, any negative entry, or margins that use up a whole axis fail with 0x1500.
     */
    public void applyMargins(int orientation, JSONObject job, double mmWidth, double mmHeight) throws JSONException {
        if (job.has("margin")) {
            JSONArray marginArray = job.getJSONArray("margin");
            if (marginArray.length() != 4) {
                throw new JCPrinter.PrinterException(0x1500);
            }
            for (int j = 0; j < marginArray.length(); j++) {
                if (marginArray.getDouble(j) < 0) {
                    throw new JCPrinter.PrinterException(0x1500);
                }
            }

            // Padding uses the unswapped dimensions in dots and only selects which of the two
            // branches below runs.
            int pad = RowLayout.computeRowPadding(
                    orientation, toPixels(mmWidth), toPixels(mmHeight), RowLayout.ROW_FULL, getPrintDensity());
            if (orientation == 90 || orientation == 270) {
                double tmp = mmWidth;
                mmWidth = mmHeight;
                mmHeight = tmp;
            }
            // Example: a 30 mm tall page with 15 mm at top and bottom is rejected because no
            // printable height remains.
            if (mmHeight <= marginArray.getDouble(0) + marginArray.getDouble(2)
                    || mmWidth <= marginArray.getDouble(1) + marginArray.getDouble(3)) {
                throw new JCPrinter.PrinterException(0x1500);
            }

            // Both branches raise entries 0 and 2 to at least 2 mm and keep 1 and 3 as given, so
            // [1, 3, 0.5, 3] becomes [2, 3, 2, 3].
            if (pad <= 0) {
                for (int i = 0; i < marginArray.length(); i++) {
                    double marginSide = marginArray.getDouble(i);
                    if (marginSide < 2 && i % 2 == 0) {
                        marginSide = 2;
                    }
                    marginArray.put(i, marginSide);
                }
            } else {
                marginArray.put(0, Math.max(marginArray.getDouble(0), 2))
                        .put(1, marginArray.getDouble(1))
                        .put(2, Math.max(marginArray.getDouble(2), 2))
                        .put(3, marginArray.getDouble(3));
            }
        } else {
            // Without a margin array, the job gets 2 mm on entries 0 and 2 and none on 1 and 3.
            JSONArray marginArray = new JSONArray();
            int minMargin = 2;
            marginArray.put(minMargin).put(0).put(minMargin).put(0);
            job.put("margin", marginArray);
        }
    }

    /**
     * Divides dots by 11.81 and floors to two decimals, so 320 dots gives 27.09.
     */
    public double convertCarbonUsed(double widthDots) {
        BigDecimal bigDecimal = new BigDecimal(widthDots / 11.81);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR);
        return bigDecimal.doubleValue();
    }

    /**
     * printPage passes the page task's remaining count; a nonzero status sets state 4 and becomes
     * the exception's code.
     */
    public void sendPageEnd(int pageNumber) {
        int statusCode = DataSend.queryWithCode(pageNumber, outputStream, inputStream, callback);
        if (0 != statusCode) {
            printState.set(4);
            throw new JCPrinter.PrinterException(statusCode);
        }
    }

    public void sendPrintStart(int offset) {
        // Sends the leading blank row count; a nonzero status fails the job.
        int status = DataSend.sendSpeed(offset, outputStream, inputStream, callback);
        if (0 != status) {
            printState.set(4);
            throw new JCPrinter.PrinterException(status);
        }
    }

    public void sendJobParams(int width, int orientation) {
        // Runs only before the job reaches state 1, so only the first page sends these parameters.
        // Success sets state 1, which also makes later startJob calls skip.
        if (printState.get() != 1) {
            int statusCode;
            statusCode = DataSend.sendSizeCommand(width, orientation, outputStream, inputStream, callback);
            if (0 != statusCode) {
                printState.set(4);
                throw new JCPrinter.PrinterException(statusCode);
            }
            printState.set(1);
        }
    }

    @Override
    public void sendPageHeight(com.melbebex.www.jcprintersdk.printer.PageData taskData) {
        // Sends the trimmed row count together with the page width.
        int status = DataSend.sendSizeParams(printableWidth, taskData.pageWidth, outputStream, inputStream, callback);
        if (0 != status) {
            printState.set(4);
            throw new JCPrinter.PrinterException(status);
        }
    }

    @Override
    public void sendPageData(com.melbebex.www.jcprintersdk.printer.PageData taskData) {
        // sliceCount numbers each ready check. remaining counts down the trimmed rows, so a page
        // group gets a ready check only while at least one full strip height of rows remains.
        int sliceCount = 1;
        int remaining = printableWidth;
        for (com.melbebex.www.jcprintersdk.printer.PageData.Page page : taskData.pages) {
            for (com.melbebex.www.jcprintersdk.printer.PageData.Strip strip : page.strips) {
                sendStripData(strip);
            }
            if (remaining >= PrintTask.stripHeight) {
                // The last argument is true only while printState is 0.
                boolean present = PrinterParser.waitForReady(outputStream, inputStream, sliceCount++, printState.get() == 0);
                remaining -= PrintTask.stripHeight;
                if (!present) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }

    @Override
    public void sendEndPage() {
        // A nonzero reply becomes error 5638 without touching printState; printPage's catch sets
        // state 4.
        int status = PrinterParser.exchangeWithPrinterAlt(20, outputStream, inputStream, callback);
        PrintLog.info(PrintTask.class.getCanonicalName(), "sendEndPage", "receive response");
        if (status != 0) {
            throw new JCPrinter.PrinterException(5638);
        }
    }

    @Override
    public void printPage() {
        byte[] indicator = new byte[0];
        // Resets the seen-code table with an empty array and disables the feature switch until
        // sendEndJob, cancel or pause turns it back on.
        PaperSizeTable.setSeenCodes(indicator);
        FeatureSwitch.getInstance().setEnabled(false);
        com.melbebex.www.jcprintersdk.printer.PageData pageData = this.pageData;
        byte[] bitmapData = pageData.bitmapData;
        this.leadingOffset = PrintDataEncoder.countBlankRows(bitmapData, pageData.pageWidth);
        int trailingMargin = PrintDataEncoder.countTrailingBlankRows(bitmapData, this.pageData.pageWidth);
        this.trailingOffset = trailingMargin;
        int pageHeight = this.pageData.pageHeight;
        // Example: a 400-row page with 50 blank rows on top and 30 below leaves 320 printable
        // rows.
        this.printableWidth = pageHeight - this.leadingOffset - trailingMargin;
        com.melbebex.www.jcprintersdk.printer.PageData fromPage;
        // Equal values mean every row was counted as trailing blank.
        if (pageHeight == trailingMargin) {
            // Blank page: send a single empty 60-dot row instead
            List<List<List<Byte>>> rows = new ArrayList<>();
            List<List<Byte>> row = new ArrayList<>();
            this.printableWidth = 60;
            row.add(PrintDataEncoder.buildEmptyLinePacket(this.printableWidth, (byte) 0, (byte) 0));
            rows.add(row);
            fromPage = PrintDataEncoder.toPageData(rows);
            // Width 30 and leading offset 30 are the fixed values sent for this synthetic page.
            fromPage.pageWidth = 30;
            fromPage.pageHeight = 60;
            this.leadingOffset = 30;
        } else {
            PrintLog.debug(P1PrintTask2.class.getSimpleName(), "printPage", "重新组装打印数据开始");
            com.melbebex.www.jcprintersdk.printer.PageData pageData2 = this.pageData;
            // Re-encodes the full image as a first page with encryption on.
            fromPage = buildPageData(bitmapData, pageData2.pageWidth, pageData2.pageHeight, true, true);
            PrintLog.debug(P1PrintTask2.class.getSimpleName(), "printPage", "重新组装打印数据结束");
        }
        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
        // These checks sit outside the try below. Errors 6145 and 24737 reach the caller without
        // handleException, and the queue is not cleared. copies starts at 0, so setTotalCopies needs
        // a positive value before the first page.
        if (this.leadingOffset > this.pageData.pageHeight || this.trailingOffset > this.pageData.pageHeight || this.printableWidth <= 0) {
            throw new JCPrinter.PrinterException(6145);
        }
        if (this.copies <= 0) {
            throw new JCPrinter.PrinterException(24737);
        }
        try {
            // A pause before the job starts returns without queuing anything.
            if (this.printState.get() == 2) {
                PrintLog.debug(P1PrintTask2.class.getSimpleName(), "printPage", "开始任务之前点击了暂停");
                return;
            }
            // On pages after the first, state is already 1 and this task sends nothing.
            taskQueue.add(new QueuedTask("print_start") {
                @Override
                public void run() {
                    PrintLog.debug(P1PrintTask2.class.getSimpleName(), "printPage", "print_start Queue :" + printState);
                    P1PrintTask2.this.startJob();
                    P1PrintTask2.this.sendJobParams(P1PrintTask2.this.pageIndex, P1PrintTask2.this.copies);
                }
            });

            final com.melbebex.www.jcprintersdk.printer.PageData pageToSend = fromPage;
            // Sends the page frames in a fixed order: page start, leading offset, height,
            // remaining count, strip data, then page end.
            taskQueue.add(new QueuedTask("print_page") {
                @Override
                public void run() {
                    PrintLog.debug(P1PrintTask2.class.getSimpleName(), "printPage", "sendPageStart Queue :" + printState);
                    P1PrintTask2.this.sendPageStart();
                    P1PrintTask2.this.sendPrintStart(P1PrintTask2.this.leadingOffset);
                    P1PrintTask2.this.sendPageHeight(pageToSend);
                    P1PrintTask2.this.sendPageEnd(P1PrintTask2.this.pagePrintTask.remain);
                    P1PrintTask2.this.sendPageData(pageToSend);
                    P1PrintTask2.this.sendEndPage();
                }
            });
            taskQueue.add(new QueuedTask("wait_progress") {
                @Override
                public void run() {
                    PrintLog.debug(P1PrintTask2.class.getSimpleName(), "printPage", "wait_progress Queue :" + printState);
                    P1PrintTask2.this.waitProgressResponse(true);
                }
            });
            // Drains on the calling thread; tasks that waitProgressResponse, cancelJob or
            // pauseWaitPage add in the meantime run here in arrival order.
            while (!taskQueue.isEmpty()) {
                PrintLog.debug(P1PrintTask2.class.getSimpleName(), "printPage", "printState :" + printState);
                taskQueue.poll().run();
            }
        } catch (JCPrinter.PrinterException e) {
            printState.set(4);
            taskQueue.clear();
            handleException(e);
        }
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        try {
            // sendEndJob reports a missing acknowledgement through the callback; only an exception
            // reaches handleException and returns false.
            sendEndJob();
            FeatureSwitch.getInstance().setEnabled(true);
            return true;
        } catch (JCPrinter.PrinterException prolonged) {
            handleException(prolonged);
            return false;
        }
    }

    @Override
    public void startJob() {
        // Skips the default command once the job is in state 1.
        if (printState.get() != 1) {
            if (DataSend.sendDefaultCommand(outputStream, inputStream) != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
            PrintLog.log("PrintCache", "总开始成功");
        }
    }

    @Override
    public boolean cancelPrint() {
        boolean success = false;
        try {
            // True only when the status check returns 0; any exception is printed and counts as
            // failure.
            if (DataSend.checkStatus(outputStream, inputStream) == 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        boolean sawError = false;
        PrintLog.debug(PrintSession.class.getSimpleName(), "cancelJob", "begin---printState:" + printState);
        try {
            synchronized (cancelLock) {
                // Under cancelLock, a paused job is only reset to state 0 and reported as
                // cancelled.
                if (printState.get() == 2) {
                    printState.set(0);
                    return true;
                }
            }
            // After an error, cancel only ends the job and resets the state, returning endJob's
            // result.
            if (printState.get() == 4) {
                sawError = endJob(outputStream, inputStream, callback);
                printState.set(0);
                FeatureSwitch.getInstance().setEnabled(true);
                return sawError;
            }
            // State 3 makes waitProgressResponse stop re-queueing itself, so the cancel task soon
            // reaches the front of the drain loop.
            printState.set(3);
            DataSend.running = true;
            final AtomicBoolean success = new AtomicBoolean();
            final CountDownLatch latch = new CountDownLatch(1);
            taskQueue.add(new QueuedTask("cancel_job") {
                @Override
                public void run() {
                    if (P1PrintTask2.this.cancelPrint()) {
                        // State goes back to 1 so that a final non-continuing progress read can
                        // record pages already printed; errors from that read are ignored.
                        P1PrintTask2.this.printState.set(1);
                        if (P1PrintTask2.this.pagePrintTask == null || P1PrintTask2.this.pagePrintTask.isComplete()) {
                            // skip
                        } else {
                            try {
                                P1PrintTask2.this.waitProgressResponse(false);
                            } catch (JCPrinter.PrinterException e) {

                            }
                        }
                        // Then ends the job, clears finished counts, the page task and the queue,
                        // and resets to state 0.
                        P1PrintTask2.this.endJob(outputStream, inputStream, callback);
                        FeatureSwitch.getInstance().setEnabled(true);
                        P1PrintTask2.this.clearFinished();
                        P1PrintTask2.this.pagePrintTask = null;
                        P1PrintTask2.this.taskQueue.clear();
                        P1PrintTask2.this.printState.set(0);
                        success.set(true);
                    } else {
                        success.set(false);
                    }
                    latch.countDown();
                }
            });
            // A cancel task alone in the queue runs here on the calling thread. Otherwise this
            // thread waits up to 5 seconds for another thread's drain loop to run it.
            if (taskQueue.size() == 1) {
                taskQueue.poll().run();
            } else {
                try {
                    latch.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            PrintLog.debug(PrintSession.class.getSimpleName(), "cancelJob", "end");
            // False if the task's status check failed or the task did not finish within the wait.
            return success.get();
        } finally {
            FeatureSwitch.getInstance().setEnabled(true);
        }
    }

    @Override
    public void pauseWaitPage(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug("P1PrintTask", "pause", "finishedPrintCount:" + finishedCount);
        // With an empty queue, the pause runs directly on this thread; otherwise it is queued
        // behind the pending tasks.
        if (taskQueue.isEmpty()) {
            PrintLog.debug(P1PrintTask2.class.getSimpleName(), "pause", "isEmpty true");

            // After an error, pause only ends the job, sets state 2 and reports success.
            if (printState.get() == 4) {
                sendEndJob();
                FeatureSwitch.getInstance().setEnabled(true);
                saveFinishedCount();
                taskQueue.clear();
                printState.set(2);
                if (null != callback) {
                    PrintLog.debug(P1PrintTask2.class.getSimpleName(), "pause", "success");
                    FeatureSwitch.getInstance().setEnabled(true);
                    callback.notifyFinish(true);
                }
            } else {
                synchronized (cancelLock) {
                    printState.set(2);
                    try {
                        // Only error 1280 from the status check aborts the pause through
                        // handleException; any other failure is ignored.
                        DataSend.checkStatus(outputStream, inputStream);
                    } catch (Exception e) {
                        if (e instanceof JCPrinter.PrinterException) {
                            if (((JCPrinter.PrinterException) e).errorCode == 1280) {
                                handleException((JCPrinter.PrinterException) e);
                                return;
                            }
                        }
                    }
                    // A final non-continuing progress read records pages printed before the pause.
                    if (printState.get() != 4) {
                        try {
                            waitProgressResponse(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendEndJob();
                    FeatureSwitch.getInstance().setEnabled(true);
                    saveFinishedCount();
                    taskQueue.clear();
                    if (null != callback) {
                        PrintLog.debug(P1PrintTask2.class.getSimpleName(), "pause", "success");
                        callback.notifyFinish(true);
                    }
                }
            }
        } else {
            PrintLog.debug(P1PrintTask2.class.getSimpleName(), "pause", "isEmpty false");
            // Runs from the drain loop after earlier tasks; state 2 is set under cancelLock, the
            // same lock that cancelJob takes before checking for a paused job.
            taskQueue.add(new QueuedTask("print_pause") {
                @Override
                public void run() {
                    if (cancelPrint()) {
                        if (P1PrintTask2.this.printState.get() != 4) {
                            try {
                                waitProgressResponse(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        synchronized (P1PrintTask2.this.cancelLock) {
                            P1PrintTask2.this.printState.set(2);
                            sendEndJob();
                            FeatureSwitch.getInstance().setEnabled(true);
                            saveFinishedCount();
                            P1PrintTask2.this.taskQueue.clear();
                            if (null != P1PrintTask2.this.callback) {
                                PrintLog.debug(P1PrintTask2.class.getSimpleName(), "pause", "success");
                                P1PrintTask2.this.callback.notifyFinish(true);
                            }
                        }
                    } else {
                        // A failed status check leaves printState unchanged and reports the pause
                        // as failed.
                        P1PrintTask2.this.callback.notifyFinish(false);
                        PrintLog.debug(P1PrintTask2.class.getSimpleName(), "pause", "fail");
                    }
                }
            });
        }
        PrintLog.debug("P1PrintTask", "pause", "finishedPrintCount:" + finishedCount);
    }
}
