/*
 * Abstract base for a label print job that turns a JSON page description into printer data and
 * sends it over the given streams. buildPage renders the page through NBCanvasImageApi, crops it
 * to a one-byte-per-pixel black and white buffer and encodes it into PageData.
 * sendPageData(PageTask, ...) then takes that PageData from the task tag, and printPage sends one
 * copy per loop pass: page start, page height, strip rows, then page end. All of this is driven by
 * printState: 0 idle, 1 started, 2 paused, 3 cancelled, 4 failed, and 6 once a pause has already
 * sent the end-job command. Pausing, cancelling and the page loop are serialised on stateLock.
 * startCommit must run first, because it stores the streams and the callback that every later call
 * uses.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.os.Handler;
import android.os.Looper;

import app.config.PrintLog;
import app.packet.PageTask;
import com.niimbot.canvas.image.NBCanvasImage;
import com.niimbot.canvas.image.NBCanvasImageApi;
import heartbeat.FeatureSwitch;
import printer.base.PageLayout;
import callback.PrintCallback;
import printer.info.MonoBitmap;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PrintTask implements PageLayout
{
    /**
     * sendPageData(PageData) subtracts this value once per page and waits for the printer only
     * while at least this much height remains.
     */
    public static int stripHeight = 200;

    /**
     * Callback notifications are posted here, so they run on the main thread rather than on the
     * sending thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set from the task tag in sendPageData(PageTask, ...), then sent again by printPage for every
     * remaining copy.
     */
    public PageData pageData;

    public InputStream inputStream;

    public OutputStream outputStream;

    public String jobId;

    public String deviceAddress;

    public PrintCallback callback;

    /**
     * Only filled during the busy wait in sendStripData and cleared again right after it.
     */
    public StringBuffer sendBuffer;

    /**
     * Read from printerImageProcessingInfo in buildPage.
     */
    public int printQuantity =0;

    public int pageIndex = -1;

    /**
     * 打印编号
     */
    public int printSequence = 1;

    /**
     * 打印状态：0 空闲，1 已开始，2 暂停，3 取消，4 失败
     */
    public AtomicInteger printState = new AtomicInteger();

    /**
     * 当前打印页任务
     */
    public PageTask pagePrintTask;

    public final Object pauseLock = new Object();

    public final Object cancelLock = new Object();

    /**
     * 暂停记录行数
     */
    public int pauseMark = 0;

    /**
     * Copied into pauseMark when pausing and reset to 0 on cancel.
     */
    public int pageCursor = 0;

    /**
     * 默认分片大小
     */
    public int defaultChunkSize = 200;

    /**
     * printPage holds this lock for its whole loop, but its wait(10) releases it between copies,
     * which is where pauseWaitPage and cancelJob can get in.
     */
    public final Object stateLock = new Object();
    /**
     * 是否暂停了
     */
    public boolean paused = false;



    //*************************************打印分包*********************************************
    public void sendPageData(PageData pageData)
    {
        // Counts down the page height in strip-height steps to decide after which pages to wait
        // for the printer.
        int remainedHeight = pageData.pageHeight;

        PrintLog.debug(PrintTask.class.getSimpleName(), "sendPrintData", "pageHeight is " + remainedHeight);

        // A 1-based sequence number, passed to the printer wait and increased only when a wait
        // actually happens.
        int stripIndex = 1;

        for (PageData.Page page : pageData.pages)
        {
            for (PageData.Strip strip : page.strips)
            {
                sendStripData(strip);
            }

            // Example: with pageHeight 450 and stripHeight 200, the waits happen after the first
            // and second pages (450 to 250 to 50), and after that no more waits occur.
            if (remainedHeight >= stripHeight)
            {
                /** 等待打印机允许发送下一包数据*/
                boolean resFlag = PrinterParser.waitForReady(outputStream, inputStream, stripIndex++, printState.get() == 0);
                // The height is deducted before the result is checked, but a failure throws
                // anyway, so the deduction has no effect then.
                remainedHeight -= stripHeight;//打印一包将发送的分包高度进行扣减
                if (!resFlag)
                {
                    // printPage catches this, sets state 4 and reports the code through
                    // handleException.
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }

    public void startJob()
    {
        // The default command is skipped when the job is already started (state 1). A non-zero
        // reply marks the job failed before throwing.
        if (printState.get() != 1 && DataSend.sendDefaultCommand(outputStream, inputStream) != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(2306);
        }
        PrintLog.info("LabelPrinterTask", "startJob", "设置为PRINT_STATE_START");
        printState.set(1);
    }

    /**
     * 发送打印设置命令
     */
    public void sendPrintSettings(int cmdId) {
        // A reply of -1 is mapped to 5632; any other non-zero reply is itself thrown as the error
        // code.
        int ret = DataSend.queryWithCode(cmdId, outputStream, inputStream, callback);
        if (ret == -1) {
            throw new JCPrinter.PrinterException(5632);
        } else if (ret != 0) {
            throw new JCPrinter.PrinterException(ret);
        }
    }

    /**
     * 根据打印配置渲染并生成打印页数据，失败时返回null
     */
    @Override
    public Object buildPage(String pageData, String printConfig, int printType)
    {
        // Errors are reported through callback.onErrorCode, the state is set to 3 and null is
        // returned. PrinterException keeps its own code; anything else, such as a missing
        // printQuantity, width or height key, becomes 6656.
        try
        {
            JSONObject configJson = new JSONObject(printConfig);

            JSONObject printerImageProcessingInfo = configJson.getJSONObject("printerImageProcessingInfo");

            // The missing-key case is covered by the generic 6656 catch; only the field stores
            // this value.
            printQuantity = printerImageProcessingInfo.getInt("printQuantity");

            double width = printerImageProcessingInfo.getDouble("width");
            double height = printerImageProcessingInfo.getDouble("height");

            // Width and height stay in the config's own unit here; toPixels converts them where
            // pixel sizes are needed.
            if (width <= 0 || height <= 0)
            {
                throw new JCPrinter.PrinterException(6147);
            }

            // Orientation is optional and defaults to 0; only the four right angles pass the next
            // check, and anything else gives 6400.
            int orientation = 0;
            if (printerImageProcessingInfo.has("orientation")){
                orientation = printerImageProcessingInfo.getInt("orientation");
            }

            if (orientation != 0 && orientation != 90 && orientation != 180 && orientation != 270) {
                throw new JCPrinter.PrinterException(6400);
            }

            // The subclass returns the crop for top, left, bottom and right in pixels, computed
            // from the sizes rounded up by toPixels.
            int[] margins  = buildMarginSizes(printType, orientation, toPixels(width), toPixels(height));

            PrintLog.debug(PrintTask.class.getSimpleName(), "generatePageData", "SDK测试-开始生成数据，打印数据为:" + pageData + ",打印机信息数据为:" + configJson.toString());

            //上左下右margin
            float marginTop = 0f;
            float marginLeft = 0f;
            float marginBottom = 0f;
            float marginRight = 0f;

            // The order is top, left, bottom, right, matching the JSON array. Without a margin key
            // all four stay 0.
            float[] margin = new float[]{marginTop, marginLeft, marginBottom, marginRight};

            // When present, the array must have exactly four non-negative numbers, otherwise 5376
            // is thrown.
            if (printerImageProcessingInfo.has("margin")){
                JSONArray jsonArray = printerImageProcessingInfo.getJSONArray("margin");
                if(jsonArray.length() != 4){
                    throw new JCPrinter.PrinterException(5376);
                }
                for (int i=0; i<jsonArray.length(); i++){
                    if(jsonArray.getDouble(i) < 0){
                        throw new JCPrinter.PrinterException(5376);
                    }
                    margin[i] = (float) jsonArray.getDouble(i);
                }
            }

            marginTop = margin[0];
            marginLeft = margin[1];
            marginBottom = margin[2];
            marginRight = margin[3];

            // optInt yields 0 when the key is absent, so the offsets default to none.
            int horizontalOffset = printerImageProcessingInfo.optInt("horizontalOffset");
            int verticalOffset = printerImageProcessingInfo.optInt("verticalOffset");

            //margin过大--报错
            if(marginLeft + marginRight > width || marginTop+marginBottom > height || marginTop < 0 || marginLeft < 0||marginBottom < 0 ||marginRight < 0 ){
                // Margins must fit inside the label. Example: width 40 with left 25 and right 20
                // gives 45 > 40, which throws 5376.
                throw new JCPrinter.PrinterException(5376);
            }
            // Both scale factors come from getScale. Offsets are passed vertical first, then
            // horizontal.
            NBCanvasImage image = NBCanvasImageApi.nPrintDrawMargin(orientation, pageData, getScale(), getScale(), false, new float[]{marginTop, marginLeft, marginBottom, marginRight}, new float[]{verticalOffset, horizontalOffset}, new int[]{});

            // The length check uses the config width and height as given, not pixel sizes, with 4
            // bytes per unit of area.
            if (image == null || image.data == null || image.data.length < 4 * width * height ) {
                throw new JCPrinter.PrinterException(6656);
            }
            if (image.width <= 0 || image.height <= 0) {
                throw new JCPrinter.PrinterException(6147);
            }

            int outWidth = image.width;
            int outHeight = image.height;

            // scriB and scriD are the exclusive right and bottom edges of the kept area. Example:
            // outWidth 400 with a left and right crop of 8 each gives scriB 392 and a kept width
            // of 384.
            int scriB = outWidth - margins[3];
            int scriD = outHeight - margins[2];
            // One byte per kept pixel, sized exactly to the crop box, so the row-major puts below
            // fill it completely.
            ByteBuffer bb = ByteBuffer.allocate((scriB - margins[1]) * (scriD - margins[0]));
            byte[] bbb = image.data;

            // 遍历宽高(3色转1色)
            for (int y = 0; y < outHeight; y++){
                for (int x = 0; x < outWidth; x++){
                    // Only pixels inside the crop box are written, row by row, so the buffer
                    // layout matches monoBitmap's width and height.
                    if(margins[1] <= x && x < scriB && margins[0] <= y && y < scriD){
                        // 打印区域内，落在margin中的像素直接置为空白
                        boolean pick = margins[1] + toPixels(marginLeft) > x || x >= scriB - toPixels(marginRight)
                                || margins[0] + toPixels(marginTop) > y || y >= scriD - toPixels(marginBottom);
                        // pick true means blank. Example: a crop left of 8 and marginLeft 2 at
                        // scale 8 blanks every x below 24.
                        if (!pick) {
                            //计算像素位置，1个像素4个byte，后3个byte全为-1视为空白
                            int index = (y * outWidth + x) * 4;
                            // Byte 0 of each 4-byte pixel is ignored. As a signed byte, -1 is
                            // 0xFF, so only full-value channels count as blank.
                            int index2 = index + 1;
                            int index3 = index + 2;
                            int index4 = index + 3;
                            int i, j, k;
                            try{
                                i = bbb[index2];
                                j = bbb[index3];
                                k = bbb[index4];
                            }catch (Exception e){
                                // 取不到像素值时按空白处理
                                i = -1;
                                j = -1;
                                k = -1;
                            }
                            if(i==-1 && j==-1 && k==-1 ){
                                pick = true;
                            }
                        }
                        // The output uses -1 for blank and 0 for ink, with one byte per pixel.
                        if(pick){
                            bb.put((byte)-1);
                        }else{
                            bb.put((byte)0);
                        }
                    }
                }
            }

            // These sizes equal scriB minus the left crop and scriD minus the top crop, so they
            // agree with the buffer length.
            MonoBitmap monoBitmap = new MonoBitmap();
            monoBitmap.width = image.width - margins[1] - margins[3];
            monoBitmap.height = image.height - margins[0] - margins[2];
            monoBitmap.bitmapData = bb.array();

            // The page is encoded without 180-degree rotation and with splitting by maximum byte
            // count enabled.
            PageData builtPageData = buildPageData(monoBitmap.bitmapData, monoBitmap.width, monoBitmap.height, false, true);
            builtPageData.widthMm = width;
            builtPageData.heightMm = height;
            builtPageData.orientation = orientation;
            // The raw one-byte-per-pixel buffer is kept next to the encoded strips.
            builtPageData.bitmapData = monoBitmap.bitmapData;

            return builtPageData;
        } catch (JCPrinter.PrinterException e){
            printState.set(3);
            callback.onErrorCode(e.errorCode);
            return null;
        } catch (Exception e){
            printState.set(3);
            callback.onErrorCode(6656);
        }
        // This point is reached only after a non-printer exception was caught.
        return null;
    }

    /**
     * Under stateLock, records the row position and sends the end-job command with state 2, then
     * parks in state 6. State 6 makes endJob and cancelJob skip a second end command, and
     * sendPageData refuses new pages. The pause notification is called directly, not through
     * mainHandler.
     */
    @Override
    public void pauseWaitPage(InputStream inputStream, OutputStream outputStream)
    {
        PrintLog.debug(PrintTask.class.getSimpleName(), "pause", "begin, state:" + printState.get());
        synchronized (stateLock) {
            pauseMark = pageCursor;
            printState.set(2);
            sendEndJob();
            printState.set(6);
        }
        FeatureSwitch.getInstance().setEnabled(true);

        callback.notifyPause(true);

        PrintLog.debug(PrintTask.class.getSimpleName(), "pause", "end, state:" + printState.get());
    }

    /**
     * Resets the pause mark and sequence and stores the streams and callback that later commands
     * use. It clears DataSend.running, which cancelJob sets, and leaves the job idle (state 0), so
     * printPage will start it.
     */
    @Override
    public void startCommit(PrintCallback printCallback, InputStream inputStream, OutputStream outputStream)
    {
        pauseMark = 0;
        pauseMark = 0;
        printSequence = 1;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.callback = printCallback;
        PrintLog.info("LabelPrinterTask", "startJob", "inputStream:"+inputStream +"  this:"+this );
        DataSend.running=false;
        try
        {
            FeatureSwitch.getInstance().setEnabled(false);
            printState.set(0);
            PrintLog.info("LabelPrinterTask", "startJob", "设置为PRINT_STATE_IDLE");
        } catch (JCPrinter.PrinterException exp) {
            handleException(exp);
        }
    }

    /**
     * Stored streams win; the arguments are used only when none were kept from startCommit.
     * sendEndJob's boolean result is not checked, so false is returned only when a
     * PrinterException escapes. State always ends at 0, and FeatureSwitch is re-enabled even on
     * failure.
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        boolean success = true;
        try {
            if (this.outputStream == null) {
                this.outputStream = outputStream;
            }
            if (this.inputStream == null) {
                this.inputStream = inputStream;
            }

            int state = printState.get();
            boolean alreadyStoppedOrReady = state == 6 || state == 3;
            if (!alreadyStoppedOrReady) {
                // 发送结束任务指令
                sendEndJob();
            }

            printState.set(0);

        } catch (JCPrinter.PrinterException exp) {
            success = false;
            handleException(exp);
        } finally {
            FeatureSwitch.getInstance().setEnabled(true);
        }

        return success;
    }

    /**
     * Only states 0, 1 and 5 accept a page; others return silently. The task tag must hold a
     * PageData. Exceptions leaving printPage are printed and swallowed here, and printer errors
     * are already reported inside it.
     */
    @Override
    public synchronized void sendPageData(PageTask printTask, String jobId, String deviceAddress)
    {
        int state = printState.get();
        if(!(state == 0 || state == 1 || state == 5)){
            return;
        }
        this.pagePrintTask = printTask;

        PrintLog.debug(PrintTask.class.getSimpleName(), "commitData", "task is " + printTask.toString());

        this.jobId = jobId;
        this.deviceAddress = deviceAddress;

        pageData = (PageData) printTask.tag;

        try {
            printPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to the encoder in buildPageData.
     */
    public abstract int getPrintDensity();

    /**
     * 打印前是否关闭 FeatureSwitch
     */
    public boolean supportsPreparation() {
        // When true, printPage disables FeatureSwitch before sending; subclasses can return false
        // to skip that.
        return true;
    }

    /**
     * If the job is already paused (state 6), only the counters are reset and the state stays 6.
     * Otherwise the end-job command is sent under stateLock and the state becomes 3, which makes
     * isCancelled suppress later error reports. Always returns true.
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        PrintLog.debug(PrintTask.class.getSimpleName(), "cancelJob", "call method");

        DataSend.running=true;

        pagePrintTask = null;

        synchronized (stateLock) {
            if (printState.get() == 6) {
                pauseMark = 0;
                pageCursor = 0;
                return true;
            } else {
                sendEndJob();
            }
        }

        printState.set(3);
        FeatureSwitch.getInstance().setEnabled(true);
        pauseMark = 0;
        pageCursor = 0;

        return true;
    }

    /**
     * 更新打印进度
     *
     * @param progress 进度
     */
    public void notifyProgress(final double progress)
    {
        // callback is read when the posted runnable runs, not when it is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyProgress(progress);
            }
        });
    }



    /**
     * 更新打印任务状态
     *
     * @param currentPage 当前第几页
     * @param printed     已打印张数
     */
    public void notifyStatus(final int currentPage, final int printed){
        // Same as notifyStatusWithExtras with an empty extras map.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyStatusWithExtras(currentPage, printed, new HashMap<>());
            }
        });
    }
    public void notifyStatusWithExtras(final int currentPage, final int printed, final HashMap<String, Object> extras) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyStatusWithExtras(currentPage, printed, extras);
            }
        });
    }


    /**
     * Delegates encoding to PrintDataEncoder with the subclass density; the strip height passed is
     * the literal 200.
     */
    public PageData buildPageData(byte[] pixels, int widthPx, int heightPx, boolean rotate180, boolean splitByMaxBytes){
        return PrintDataEncoder.createPageData(pixels, widthPx, heightPx, 200, getPrintDensity(), rotate180, splitByMaxBytes);
    }

    /** 返回上、左、下、右四个方向需裁掉的像素数*/
    public abstract int[] buildMarginSizes(int printType, int orientation, double boxWidth, double boxHeight);


    /**
     * Multiplier from the config size unit to pixels, used by toPixels and as both canvas scale
     * factors in buildPage.
     */
    public abstract float getScale();

    /**
     * Returns the first index in [start, end) where target begins, or -1. A match may end at end:
     * with end 4 and a 2-byte target, a match at index 2 is found. start is not clamped.
     */
    public int indexOfBytes(byte[] src, byte[] target, int start, int end) {
        // A null or empty source or target gives -1 without searching.
        if (src == null || target == null || src.length == 0 || target.length == 0) {
            return -1;
        }

        if (end > src.length) {
            end = src.length;
        }

        for (int i = start; i < end; i++) {
            int tail = i + target.length;
            if (src[i] == target[0]) {
                // A candidate whose match would run past end is skipped rather than read out of
                // bounds.
                if (tail <= end) {
                    int j;
                    for (j = 1; j < target.length; j++) {
                        if (src[i + j] != target[j]) {
                            break;
                        }
                    }

                    if (j == target.length) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Empty by default, so handleException reports every code; subclasses can return codes to
     * suppress.
     */
    public HashSet<Integer> ignoredErrorCodes() {
        return new HashSet<>();
    }

    /**
     * Always logs. The code reaches the callback only when one is set, the job is not cancelled
     * and the code is not ignored.
     */
    public void handleException(JCPrinter.PrinterException exp) {
        PrintLog.exception(PrintTask.class.getSimpleName(), "handleException", exp);

        if (callback != null && !isCancelled()) {
            if (!ignoredErrorCodes().contains(exp.errorCode)) {
                callback.onErrorCode(exp.errorCode);
            }
        }
    }
    public boolean isCancelled() {
        return printState.get() == 3;
    }

    /**
     * Rounds up unless the result is within 1e-10 above a whole number. Example: 40 at scale 8
     * gives 320, while 40.1 gives 320.8 and so 321.
     */
    public int toPixels(double sizeInMm) {
        double val = sizeInMm * getScale();
        double floored = Math.floor(val);
        if (val - floored < 1e-10) {
            return (int) val;
        } else {
            return (int) val + 1;
        }
    }

    /**
     * 开始打印
     */
    public void printPage() {
        // The task is read once, so a cancelJob that clears pagePrintTask does not stop a loop
        // already running.
        PageTask task = this.pagePrintTask;

        try {

            PaperSizeTable.setSeenCodes(new byte[]{});

            if (supportsPreparation()) {
                FeatureSwitch.getInstance().setEnabled(false);
            }

            synchronized (stateLock) {
                PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "begin state:" + printState.get());

                // Paused or cancelled jobs send nothing. State 5 passes this check but neither
                // starts the job nor enters the loop, which needs state 1.
                if (printState.get() == 2 || printState.get() == 3) {
                    return;
                }

                PrintLog.info("LabelPrinterTask", "startJob", "printPage");
                if (printState.get() == 0) {
                    startJob();
                }

                // Each pass prints one copy of the same pageData and lowers the task's remaining
                // count.
                for (; !task.isComplete() && printState.get() == 1; ) {
                    PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "send PageData begin");

                    sendPageStart();
                    sendPageHeight(pageData);
                    sendPageData(pageData);

                    sendEndPage();
                    task.decrementRemain();
                    //更新打印状态
                    notifyStatus(task.getPageIndex(), task.getPrinted());

                    // Leaves with a log entry when no copies remain and a pause has set state 2.
                    if (task.remain <= 0 && printState.get() == 2) {
                        PrintLog.debug(PrintTask.class.getSimpleName(), "startPrint", "pagePrintTask.remain is" + task.remain + "----print state is " + printState);
                        break;
                    }

                    try {
                        // wait releases stateLock for up to 10 ms so pause or cancel can change
                        // the state before the next copy; an interrupt only restores the thread's
                        // flag.
                        stateLock.wait(10);
                    } catch (InterruptedException exp) {
                        Thread.currentThread().interrupt();
                    }

                    PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "send PageData end, state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException exp) {
            // Any printer error from startJob or a send step ends the job as failed (state 4).
            printState.set(4);
            handleException(exp);
        }

        PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "end state:" + printState);
    }



    /**
     * 发送打印结束指令
     */
    public boolean sendEndJob() {
        // Never throws on a non-zero reply. It reports notifyError(5632, 3) and returns false.
        PrintLog.debug(PrintTask.class.getSimpleName(), "sendEndJob", "begin");
        boolean success = true;
        try {
            // Sends command 15 through the non-Alt exchange; sendEndPage uses the Alt variant with
            // the same code.
            int res = PrinterParser.exchangeWithPrinter(15, outputStream, inputStream, callback);
            if (res != 0) {
                if (callback != null) {
                    callback.notifyError(5632, 3);
                }
                success = false;
            }
        } finally {
            PrintLog.debug(PrintTask.class.getSimpleName(), "sendEndJob", "end");
        }


        return success;
    }

    /**
     * 发送页开始指令
     */
    public void sendPageStart() {
        // A failed page start marks the job failed here before throwing 5637.
        int ret = DataSend.sendDefaultRetry(outputStream, inputStream, callback);
        if (ret != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        } else {
            PrintLog.info("LabelPrinterTask", "sendPageStart", "页开始成功");
        }
    }

    /**
     * 发送单页结束指令
     */
    public void sendEndPage() {
        // A non-zero reply throws 5638, and printPage's catch then sets state 4.
        int res = PrinterParser.exchangeWithPrinterAlt(15, outputStream, inputStream, callback);
        PrintLog.info(PrintTask.class.getSimpleName(), "sendEndPage", "receive response");
        if (res != 0) {
            throw new JCPrinter.PrinterException(5638);
        }
    }

    /**
     * 以行为单位进行发送
     *
     * @param strip 条纹数据
     */
    public void sendStripData(PageData.Strip strip) {
        // After each write, the loop spins for about a millisecond, so consecutive strip writes
        // are spaced at least that far apart. An IOException is turned into error 5632.
        try {
            DataSend.writeData(outputStream, strip.rowData);
            /** 忙等约1毫秒*/
            long current = System.currentTimeMillis();
            sendBuffer = new StringBuffer();
            while (System.currentTimeMillis() - current < 1) {
                sendBuffer.append("1111111111");
            }
            sendBuffer = null;
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 发送所打印数据高度
     */
    public void sendPageHeight(PageData pageData) {
        // Sends the page height in pixels rows before the strip data; a non-zero reply throws
        // 5642.
        int ret = DataSend.sendDensityCommand(pageData.pageHeight, outputStream, inputStream, callback);
        if (ret != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

}
