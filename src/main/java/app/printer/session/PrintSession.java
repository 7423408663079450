/*
 * Runs a printer session as a singleton PrintTask. printPage opens a job when idle, then sends
 * page start, an optional RFID payload, the size, the remaining copies, the bitmap and end-page,
 * and then waits outside the lock for progress replies. Progress frames are parsed by
 * parseResponse, and the printed count for the current page task is the printer's index minus
 * finishedCount. The inherited printState changes under cancelLock, so pause, cancel and printPage
 * see each other's transitions. cancelPrint, sendEndPage and sendEndJob share one loop: send a
 * command, pass error frames to checkErrors, which sets state 4 and throws, pass progress frames
 * on, and wait for an acknowledgement byte of 1.
 */
package app.printer.session;

import android.os.SystemClock;
import android.text.TextUtils;

import app.config.PrintLog;
import app.logging.HexByteUtils;
import app.logging.RowLayout;
import app.p1print.P1PrintTask2;
import app.packet.BinaryPacket;
import app.packet.PageTask;
import com.melbebex.www.jcprintersdk.printer.PrintTask;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import heartbeat.FeatureSwitch;
import printer.protocol.DataSend;
import printer.protocol.Frame;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;
import printer.protocol.SimpleCommandFrames;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

// 打印状态: 0 空闲, 1 打印中, 2 暂停中, 3 取消, 4 打印失败, 5 完成, 6 已暂停
public class PrintSession extends PrintTask {
    /**
     * Volatile so that a thread that sees a non-null value in getInstance also sees the writes
     * made by the constructor.
     */
    public static volatile PrintSession instance;

    /**
     * Returned by getPrintDensity, which passes it to RowLayout as the density.
     */
    public final int pageWidth = 856;

    // region 打印状态管理
    public final HashSet<PageTask> finishedTasks = new HashSet<>();
    /**
     * Subtracted from each progress index. With 3 here and an index of 5, the current task gets 2
     * printed. saveFinishedCount can make it negative.
     */
    public int finishedCount = 0;
    // endregion

    // region 异步任务管理
    public LinkedBlockingDeque<QueuedTask> taskQueue = new LinkedBlockingDeque<>();
    // endregion

    public abstract static class QueuedTask implements Runnable {
        // 任务描述
        public String name;

        public QueuedTask(String name) {
            this.name = name;
        }
    }

    // region 初始化和单例
    public PrintSession() {
        super();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two waiting
     * threads from both constructing one.
     */
    public static PrintSession getInstance() {
        if (instance == null) {
            synchronized (PrintSession.class) {//多个线程同时访问时排队，等第一个new完后,
                if (instance == null) {
                    instance = new PrintSession();
                }
            }
        }
        return instance;
    }
    // endregion

    // region 回调方法
    @Override
    public void pauseWaitPage(InputStream inputStream, OutputStream outputStream) {
        // A running print is told to cancel and marked 2 inside the lock, so printPage and
        // cancelJob cannot interleave with the change. A PrinterException from cancelPrint
        // propagates out of this method.
        synchronized (cancelLock) {
            if (printState.get() == 1) {
                cancelPrint();
                printState.set(2);
            }
        }

        // States 6, 3 and 0 cannot be paused. In the idle case, state 2 is recorded and success is
        // reported, so the next printPage returns at its early state-2 check.
        int state = printState.get();
        if (state == 6 ||
                state == 3 || state == 0) {
            if (state == 0) {
                if (callback != null) {
                    callback.notifyPause(true);
                }
                printState.set(2);
                return;
            }
            if (callback != null) {
                callback.notifyPause(false);
            }
            // 如果打印任务在当前状态下，则不允许暂停
            PrintLog.error(PrintSession.class.getSimpleName(), "pause", "fail to pause cause of wrong state: state" + state);
        } else {
            // Reads one pending progress reply so copies finished before the cancel are counted.
            // Errors are ignored because the job is ended next anyway.
            if (state == 2 && pagePrintTask != null && !pagePrintTask.isComplete()) {
                try {
                    waitProgressResponse(false);
                } catch (com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException e) {
                    // no op
                }
            }
            PrintLog.debug(PrintSession.class.getSimpleName(), "pause", "send endJob state: state " + state);
            synchronized (cancelLock) {
                if (state == 1) {
                    waitProgressResponse(false);
                }
                // endJob resets the state to 0; the assignment of 6 below then overwrites it.
                endJob(outputStream, inputStream, callback);
                // printPage turns this switch off while sending; the pause, endJob and cancelJob
                // paths turn it back on.
                FeatureSwitch.getInstance().setEnabled(true);
                // Must run before the state becomes 6, while pagePrintTask still holds the copies
                // printed before the pause.
                saveFinishedCount();
                printState.set(6);
                if (callback != null) {
                    callback.notifyPause(true);
                }
                PrintLog.debug(PrintSession.class.getSimpleName(), "pause", "end");
            }
        }
    }

    @Override
    public void startCommit(PrintCallback callback, InputStream inputStream, OutputStream outputStream) {
        // Reset after the superclass commit so a new job subtracts nothing left over from an
        // earlier one.
        super.startCommit(callback, inputStream, outputStream);
        finishedTasks.clear();
        finishedCount = 0;
    }

    @Override
    public PageData buildPageData(byte[] mBits, int pageLen, int printQuantity, boolean heart, boolean isAir) {
        // The heart and isAir arguments are dropped; false is always passed for both.
        return super.buildPageData(mBits, pageLen, printQuantity, false, false);
    }

    /**
     * Returns true at once when idle, without sending anything. Otherwise it sends end-job and
     * sets state 0 even if sendEndJob returns false after 20 unacknowledged rounds. On
     * PrinterException it reports through handleException, returns false and leaves the state
     * unchanged.
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        synchronized (cancelLock) {
            if (printState.get() == 0) {
                return true;
            }
        }
        try {
            sendEndJob();
            printState.set(0);
        } catch (com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException e) {
            handleException(e);
            return false;
        } finally {
            FeatureSwitch.getInstance().setEnabled(true);
        }
        return true;
    }

    /**
     * Sends the page-end command up to 10 times. An empty reply or an IOException throws
     * PrinterException(5632). In each reply, error frames are checked and progress frames handled.
     * A 0xE4 frame whose first byte is 1 ends the method; 0 waits 500 ms and resends. After 10
     * rounds without a 1, the method returns without error.
     */
    @Override
    public void sendEndPage() {
        int retry = 0;
        while (retry < 10) {
            Frame[] frames;
            try {
                frames = DataSend.readPackets(10, outputStream, inputStream, PrinterConstants.PAGE_END_CMD);
                if (frames.length == 0) {
                    throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5632);
                }
            } catch (IOException e) {
                throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5632);
            }

            boolean finished = false;

            for (Frame frame : frames) {
                if (frame.getCommand() == (byte) 0xDB) {
                    checkErrors(frame.toBytes());
                }

                if (frame.getCommand() == (byte) 0xE0) {
                    handleProgress(frame);
                }

                if (frame.getCommand() == (byte) 0xE4) {
                    byte[] data = frame.getPayload();
                    if (data != null) {
                        // The break skips any frames left in this reply, so they are not checked
                        // for errors or progress.
                        if (data[0] == 0) {
                            SystemClock.sleep(500);
                            break;
                        } else if (data[0] == 1) {
                            finished = true;
                        }
                    }
                }
            }

            if (finished) return;

            retry++;
        }
    }


    /**
     * The state is captured inside the lock, and a running print is cancelled there and marked 3.
     * State 6 needs no command, because pauseWaitPage already ended the job. States 4 and 5 end
     * the job. State 3 first drains progress. States 0 and 2 send nothing. Later branches re-read
     * printState, so a cancel made inside the lock reaches the state-3 branch.
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        PrintLog.debug(PrintSession.class.getSimpleName(), "cancelJob", "begin");

        int state;

        synchronized (cancelLock) {
            PrintLog.debug(PrintSession.class.getSimpleName(), "cancelJob", "synchronized begin");
            state = printState.get();

            if (state == 1) {
                cancelPrint();

                printState.set(3);
                PrintLog.debug(PrintSession.class.getSimpleName(), "cancelJob", "set state:PRINT_STATE_CANCEL");
            }
            PrintLog.debug(PrintSession.class.getSimpleName(), "cancelJob", "synchronized end");
        }

        if (state == 6) {
            printState.set(0);
        } else if (printState.get() == 4 || printState.get() == 5) {
            endJob(outputStream, inputStream, callback);
            printState.set(0);
        } else if (printState.get() == 3) {
            // Reads a pending progress reply so the cancelled page reports its last count; a
            // PrinterException is swallowed so the end-job still goes out.
            if (pagePrintTask != null && !pagePrintTask.isComplete()) {
                try {
                    waitProgressResponse(false);
                } catch (com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException e) {
                    //no op
                }
            }
            endJob(outputStream, inputStream, callback);
            printState.set(0);
        }

        // Runs for every state, so the counters, pagePrintTask and queued tasks are always reset and
        // true is always returned.
        clearFinished();

        FeatureSwitch.getInstance().setEnabled(true);

        taskQueue.clear();
        PrintLog.debug(PrintSession.class.getSimpleName(), "cancelJob", "end");
        return true;

    }

    /**
     * Returns the fixed pageWidth.
     */
    @Override
    public int getPrintDensity() {
        return pageWidth;
    }

    @Override
    public HashSet<Integer> ignoredErrorCodes() {
        // A new empty set on every call, so no error code is ignored.
        return new HashSet<>();
    }

    @Override
    public int[] buildMarginSizes(int printType, int orientation, double boxWidth, double boxHeight) {
        // The box size is truncated to int. Negative padding becomes 0 and is used for both
        // positions 1 and 3 of the result. Position 2 is toPixels of lengthFor, so paper type 2
        // gives toPixels(1) and every other type gives toPixels(0).
        int paddingTop = RowLayout.computeRowPadding(orientation, (int) boxWidth, (int) boxHeight, RowLayout.ROW_FULL, getPrintDensity());
        int offsetY = (paddingTop > 0) ? paddingTop : 0;
        int length = lengthFor(printType);
        int pageHeight = toPixels(length);
        return new int[]{0, offsetY, pageHeight, offsetY};
    }

    /** Right-hand crop in mm: 1 mm for paper type 2, otherwise none (as the other 384-dot tasks). */
    public int lengthFor(int paperType) {
        return paperType == 2 ? 1 : 0;
    }

    /** The session counts copies per page task, so the job's total is not kept. */
    @Override
    public void setTotalCopies(int totalCopies) {
    }

    @Override
    public float getScale() {
        return 11.81F;
    }

    // endregion

    // region 打印状态管理方法
    public void saveFinishedCount() {
        PrintLog.debug(PrintSession.class.getSimpleName(), "saveFinishedCount", "begin");
        finishedTasks.clear();
        finishedCount = 0;
        if (pagePrintTask != null && !pagePrintTask.isComplete()) {
            finishedCount = -pagePrintTask.getPrinted();
        }
        PrintLog.debug(PrintSession.class.getSimpleName(), "saveFinishedCount", "finishedPrintCount is" + finishedCount);
        PrintLog.debug(PrintSession.class.getSimpleName(), "saveFinishedCount", "end");
    }

    /**
     * Also drops pagePrintTask, so a later waitProgressResponse returns at once.
     */
    public void clearFinished() {
        finishedTasks.clear();
        finishedCount = 0;
        pagePrintTask = null;
    }

    /**
     * Both handleProgress and waitProgressResponse call this on completion, but the set adds a
     * task's copies only once. Tasks of 2 and 3 copies give 5, and a later index of 6 then counts
     * 1.
     */
    public void updateFinishedCount() {
        if (pagePrintTask != null) {
            if (finishedTasks.add(pagePrintTask)) {
                finishedCount += pagePrintTask.getPrinted();
            }
        }

        PrintLog.debug(PrintSession.class.getSimpleName(), "updateFinishedCount", "finishedPrintCount: " + finishedCount);
    }
    // endregion

    // region 数据读取/解析方法

    public static class ProgressResponse {
        public int quantity = 0;
        public int index = 0;
        public String rfid;

        /**
         * The RFID bytes are kept as hex text from HexByteUtils.
         */
        public ProgressResponse(int index, byte[] rfid) {
            this.index = index;
            this.rfid = HexByteUtils.bytesToHex(rfid);
        }

        @Override
        public String toString() {
            return "index:" + index + "rfid:" + rfid;
        }
    }

    /**
     * Splits the raw bytes into BinaryPackets and returns the first usable progress packet, or
     * null. Packets of type 0xC6 are only logged.
     */
    public final ProgressResponse parseResponse(byte[] source) {
        List<BinaryPacket> dataList = Arrays.asList(BinaryPacket.parse(source));
        for (BinaryPacket data : dataList) {
            // Only the first 0xE0 packet of length 2 or 14 is used; other lengths are skipped, and
            // the 2-byte form needs pagePrintTask to be set.
            if (data.type == (byte) 0xE0) {
                if (data.data.length == 2) {

                    // Returning null here counts as an empty read in waitProgressResponse and is
                    // ignored by handleProgress.
                    if (pagePrintTask.payload != null && pagePrintTask.payload.length > 0 &&
                            (com.melbebex.www.jcprintersdk.printer.JCPrinter.printerType == 0x802 ||
                                    com.melbebex.www.jcprintersdk.printer.JCPrinter.printerType == 0x804)) {
                        return null;// 带 RFID 数据的 0x802/0x804 机型不使用不含 RFID 的进度报文
                    }

                    // Big-endian 16-bit index: bytes 0x01 0x2C give 1*256 + 44 = 300.
                    return new ProgressResponse(
                            (HexByteUtils.toUnsignedInt(data.data[0]) << 8) + (HexByteUtils.toUnsignedInt(data.data[1])),
                            new byte[]{}
                    );
                } else if (data.data.length == 14) {
                    // Bytes 2 to 13 are the 12 RFID bytes reported with this index.
                    return new ProgressResponse(
                            (HexByteUtils.toUnsignedInt(data.data[0]) << 8) + (HexByteUtils.toUnsignedInt(data.data[1])),
                            Arrays.copyOfRange(data.data, 2, 14)
                    );
                }
            } else if (data.type == (byte) 0xC6) {
                PrintLog.debug(PrintSession.class.getSimpleName(), "byteToProgress", "reset timeout");
            }
        }
        return null;
    }
    // endregion

    // region 打印协议方法
    public boolean cancelPrint() {
        PrintLog.info(PrintSession.class.getSimpleName(), "cancelPrint", "call method");
        int retry = 0;
        while (retry < 10) {
            Frame[] frames;
            try {
                frames = DataSend.readPackets(10, outputStream, inputStream, PrinterConstants.CANCEL_CMD);
                if (frames.length == 0) {
                    throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5632);
                }
            } catch (IOException e) {
                throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5632);
            }

            boolean finished = false;

            for (Frame frame : frames) {
                if (frame.getCommand() == (byte) 0xDB) {
                    checkErrors(frame.toBytes());
                }

                if (frame.getCommand() == (byte) 0xE0) {
                    handleProgress(frame);
                }

                if (frame.getCommand() == (byte) 0xD0) {
                    byte[] data = frame.getPayload();
                    if (data != null) {
                        if (data[0] == 0) {
                            SystemClock.sleep(500);
                            break;
                        } else if (data[0] == 1) {
                            finished = true;
                        }
                    }
                }
            }
            if (finished) return true;
            retry++;
        }
        return false;
    }

    /**
     * Same loop with the end-job command and a 0xF4 acknowledgement, but 20 rounds. endJob ignores
     * a false result.
     */
    @Override
    public boolean sendEndJob() {
        int retry = 0;
        while (retry < 20) {
            Frame[] frames;
            try {
                frames = DataSend.readPackets(10, outputStream, inputStream, PrinterConstants.PRINT_END_CMD);
                if (frames.length == 0) {
                    throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5632);
                }
            } catch (IOException e) {
                throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5632);
            }

            boolean finished = false;

            for (Frame frame : frames) {
                if (frame.getCommand() == (byte) 0xDB) {
                    checkErrors(frame.toBytes());
                }

                if (frame.getCommand() == (byte) 0xE0) {
                    handleProgress(frame);
                }

                if (frame.getCommand() == (byte) 0xF4) {
                    byte[] data = frame.getPayload();
                    if (data != null) {
                        if (data[0] == 0) {
                            SystemClock.sleep(500);
                            break;
                        } else if (data[0] == 1) {
                            finished = true;
                        }
                    }
                }
            }
            if (finished) return true;
            retry++;
        }
        return false;
    }

    /**
     * Searches the raw bytes for frames built by buildSetModeFrame. Codes 1 to 8 are tried first:
     * they set state 4 and hasDeviceError and throw i << 8, so code 3 throws 768. Codes 0x0a, 0x0e
     * and 0x0f throw fixed codes without setting hasDeviceError. The first match wins.
     */
    public final void checkErrors(byte[] source) {
        for (int i = 1; i <= 8; i++) {
            if (PrinterParser.containsSequence(source, SimpleCommandFrames.buildSetModeFrame(i))) {
                printState.set(4);
                PrinterConstants.hasDeviceError = true;
                throw new JCPrinter.PrinterException(i << 8);
            }
        }

        if (PrinterParser.containsSequence(source, SimpleCommandFrames.buildSetModeFrame(0x0a))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5120);
        } else if (PrinterParser.containsSequence(source, SimpleCommandFrames.buildSetModeFrame(0x0e))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(3328);
        } else if (PrinterParser.containsSequence(source, SimpleCommandFrames.buildSetModeFrame(0x0f))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(3072);
        }
    }

    /**
     * Called for progress frames seen inside the command loops. It updates the current task's
     * count and notifies listeners. Once the task is complete, its copies move into finishedCount
     * and the state becomes 5.
     */
    public final void handleProgress(Frame frame) {
        ProgressResponse response = parseResponse(frame.toBytes());
        if (response != null) {
            pagePrintTask.setPrintedCount(response.index - finishedCount);


            // The page's width in mm when rotated by 90 or 270 degrees, otherwise its height.
            double carbonUsed = pageData.orientation == 90 || pageData.orientation == 270 ? pageData.widthMm : pageData.heightMm;
            notifyProgress(carbonUsed);

            HashMap<String, Object> extras = new HashMap<>(1);
            if (!TextUtils.isEmpty(response.rfid)) {
                extras.put("rfid", response.rfid);
            }
            extras.put("carbonUsed", carbonUsed);
            notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), extras);

            if (pagePrintTask.isComplete()) {
                updateFinishedCount();
                printState.set(5);
            }
        }
    }

    /**
     * A pause requested before sending (state 2) stops the page. A job starts only from state 0,
     * so a page sent after a completed one (5) reuses the open job, and any other state is
     * refused. Any PrinterException from sending or waiting sets state 4 and goes to
     * handleException.
     */
    @Override
    public void printPage() {
        PrintLog.debug(PrintSession.class.getSimpleName(), "printPage", "method begin");
        PaperSizeTable.setSeenCodes(new byte[0]);
        FeatureSwitch.getInstance().setEnabled(false);
        if (printState.get() == 2) {
            PrintLog.debug(P1PrintTask2.class.getSimpleName(), "printPage", "开始任务之前点击了暂停");
            return;
        }

        try {
            synchronized (cancelLock) {
                PrintLog.debug(PrintSession.class.getSimpleName(), "printPage", "start print begin");
                int state = printState.get();
                if (state != 0 && state != 5) {
                    PrintLog.error(PrintSession.class.getSimpleName(), "printPage", "failed to start print cause of wrong state:" + state);
                    return;
                }

                if (printState.get() == 0) {
                    startJob();
                }

                printState.set(1);
                PrintLog.debug(PrintSession.class.getSimpleName(), "printPage", "send page data begin");
                state = printState.get();
                if (state == 1) {
                    sendPageStart();//发送开始命令

                    if (pagePrintTask.payload != null && pagePrintTask.payload.length > 0 &&
                            (0x802 == com.melbebex.www.jcprintersdk.printer.JCPrinter.printerType ||
                                    0x804 == com.melbebex.www.jcprintersdk.printer.JCPrinter.printerType)) {
                        sendWriteRfid(pagePrintTask.payload);
                    }

                    sendPrintParams(pageData.pageWidth, pageData.pageHeight);//写尺寸

                    sendPrintSettings(pagePrintTask.remain);//写剩余打印数量

                    sendPageData(pageData);//写页面数据

                    sendEndPage();

                    try {
                        // wait releases cancelLock for up to 10 ms, letting a pause or cancel
                        // blocked on the lock run before the progress wait.
                        cancelLock.wait(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    PrintLog.debug(PrintSession.class.getSimpleName(), "printPage", "send page data end");
                } else {
                    PrintLog.error(PrintSession.class.getSimpleName(), "printPage", "failed to send page data cause of wrong state:" + state);
                    taskQueue.clear();
                }
            }

            // Waiting happens outside the lock so pauseWaitPage and cancelJob can change the state
            // while copies print.
            if (printState.get() == 1) {
                waitProgressResponse(true);
            }
        } catch (com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException e) {
            printState.set(4);
            handleException(e);
        }

        PrintLog.debug(PrintSession.class.getSimpleName(), "printPage", "end");
    }

    /**
     * Height goes first to sendSizeParams. A result of -3 becomes PrinterException(6144); any
     * other non-zero result is thrown as its own code.
     */
    public final void sendPrintParams(int width, int height) {
        @SuppressWarnings("UnusedAssignment") int ret = DataSend.sendSizeParams(height, width, outputStream, inputStream, callback);

        if (ret == -3) {
            throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(6144);
        } else if (ret != 0) {
            throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(ret);
        }
    }

    /**
     * Polls available() with up to a 50 ms wait per poll. While paused, cancelled or failed and
     * isContinue is set, it stops after 50 polls. After 150 polls it throws 5644 if still printing
     * and otherwise gives up. A non-zero waited_bytes at entry returns at once.
     */
    public void waitForPrintQuantity(int times, int waited_bytes, boolean isContinue) throws IOException {
        PrintLog.debug(PrintSession.class.getSimpleName(), "waitPrintQuantityResponse", "wait begin, " + "printState: " + printState);

        while (waited_bytes == 0) {
            int state = printState.get();
            if (state == 3 ||
                    state == 2 ||
                    state == 4) {// 已暂停、取消或失败
                if (isContinue && times >= 50) {
                    PrintLog.debug(PrintSession.class.getSimpleName(), "waitPrintQuantityResponse", "wait interrupt, printState: " + printState);
                    break;
                }
            }

            waited_bytes = inputStream.available();
            times++;
            if (times <= 150) {
                synchronized (cancelLock) {
                    try {
                        cancelLock.wait(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            } else if (printState.get() == 1) {
                PrintLog.debug(PrintSession.class.getSimpleName(), "waitPrintQuantityResponse", "wait timeout");
                throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5644);
            } else {
                break;
            }
        }

        PrintLog.debug(PrintSession.class.getSimpleName(), "waitPrintQuantityResponse", "wait end, printState: " + printState);
    }

    /**
     * Errors are checked before parsing, so an error frame throws even if progress is present in
     * the same read. Returns null when nothing arrived. An IOException becomes
     * PrinterException(5632).
     */
    public ProgressResponse readProgress(boolean isContinue) {
        try {
            waitForPrintQuantity(0, 0, isContinue);

            ProgressResponse response = null;
            if (inputStream.available() > 0) {
                byte[] ret = new byte[inputStream.available()];

                DataSend.readAvailable(inputStream, ret);

                checkErrors(ret);

                response = parseResponse(ret);
            }

            return response;
        } catch (IOException e) {
            e.printStackTrace();
            throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5632);
        }
    }

    /**
     * Stops on state 3 or 4 or after 3 empty reads, and applies only the first reply read. With
     * isContinue, it recurses while the state stays 1, one level per reply or per three empty
     * reads. That ends at completion (state 5), at a pause or cancel, or when waitForPrintQuantity
     * throws 5644.
     */
    public void waitProgressResponse(boolean isContinue) {
        PrintLog.debug(PrintSession.class.getSimpleName(), "waitProgressResponse", "begin isContinue:" + isContinue);

        int errorTimes = 0;
        if (pagePrintTask == null) {
            return;
        }

        if (pagePrintTask.isComplete()) {
            updateFinishedCount();
            synchronized (cancelLock) {
                printState.set(5);
            }
            return;
        }

        while (errorTimes < 3 &&
                printState.get() != 3 &&
                printState.get() != 4
        ) {
            //读取当前进度
            ProgressResponse progress = readProgress(isContinue);
            if (progress == null) {
                errorTimes++;
            } else {
                PrintLog.debug(PrintSession.class.getSimpleName(), "waitProgressResponse", "progress:" + progress.toString());

                this.pagePrintTask.setPrintedCount(progress.index - this.finishedCount);

                PrintLog.debug(PrintSession.class.getSimpleName(), "waitProgressResponse", "progress response:" + progress.index + ", task remain quantity:" + pagePrintTask.remain);


                double carbonUsed = pageData.orientation == 90 || pageData.orientation == 270 ? pageData.widthMm : pageData.heightMm;
                notifyProgress(carbonUsed);

                HashMap<String, Object> extras = new HashMap<>(1);
                if (!TextUtils.isEmpty(progress.rfid)) {
                    extras.put("rfid", progress.rfid);
                }
                extras.put("carbonUsed", carbonUsed);
                notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), extras);
                break;
            }
        }

        if (isContinue && printState.get() == 1) {
            waitProgressResponse(true);
        }
    }

    /**
     * -3 throws PrinterException(5120). Any other non-zero code, or an IOException, is only
     * logged, and printPage goes on to send the size.
     */
    public final void sendWriteRfid(byte[] data) {
        PrintLog.debug(PrintSession.class.getSimpleName(), "sendWriteRFID", HexByteUtils.bytesToHexDebugString(data));
        try {
            int code = DataSend.sendPrintData(data, outputStream, inputStream, callback);

            if (code == -3) {
                throw new com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException(5120);
            } else if (code == 0) {

                PrintLog.debug(PrintSession.class.getSimpleName(), "sendWriteRFID", "success");
                return;
            }
        } catch (IOException e) {
            //do nothing
        }

        PrintLog.debug(PrintSession.class.getSimpleName(), "sendWriteRFID", "fail");
    }
    // endregion
}
