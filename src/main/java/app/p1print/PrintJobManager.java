/*
 * Drives a printer's page-by-page print job as a singleton subclass of ProtocolV3PrinterTask.
 * buildPage fixes up the margins in the job JSON before handing it to the superclass. sendPageInfo
 * trims blank rows from each page bitmap, then sends the label parameters, the bitmap and the page
 * end. waitProgress and pauseWaitPage poll the printer's status packets and turn page-counter
 * advances into per-page status and progress callbacks while walking the pendingTasks queue. Job
 * state is shared under stateLock and the link under DataSend.lock, and dataLength carries the
 * last sent page's row count into the progress notices.
 */
package app.p1print;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder;
import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;

import app.packet.PageTask;

import app.config.PrintLog;

import app.logging.ByteArrayMatcher;
import app.logging.HexByteUtils;
import app.logging.RowLayout;

import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;

import printer.constants.PrinterConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintJobManager extends ProtocolV3PrinterTask {
    public static final String TAG = "e";

    /**
     * Created lazily by getInstance; volatile so that the double-checked locking there hands other
     * threads a fully built object.
     */
    public static volatile PrintJobManager instance;
    /**
     * Row count of the most recently sent page after blank rows are trimmed, or 36 for a blank
     * page; every progress notice converts it with convertToMm.
     */
    public int dataLength;

    public static PrintJobManager getInstance() {
        if (instance == null) {
            synchronized (PrintJobManager.class) {
                if (instance == null) {
                    instance = new PrintJobManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void pauseWaitPage() {
        // With no page task in flight there is nothing to count down, so the printer is not polled
        // at all.
        if (pagePrintTask == null) {
            return;
        }

        // Holding DataSend.lock keeps this read from interleaving with label-parameter sends on
        // the same streams.
        synchronized (DataSend.lock) {
            byte[] resp = DataSend.readWaitPageNumber(outputStream, inputStream);
            int offset = ByteArrayMatcher.indexOfSubarray(resp, PrinterConstants.STATUS_HEADER);
            if (offset == -1) {
                return;
            }

            try {
                // Bytes 4 and 5 after the header must exist before the page number is read.
                if (resp.length < offset + 6) {
                    return;
                }

                // The page counter is big-endian over bytes 4 and 5, so bytes 0x01, 0x02 give 258.
                int page = (resp[offset + 4] << 8) + HexByteUtils.toUnsignedInt(resp[offset + 5]);
                // Byte 3 is the payload length; with a length of 8, the trailer is checked at
                // offset+13 and offset+14.
                byte packetSize = resp[offset + 3];
                // A complete packet ends with two 0xAA bytes
                if (resp[offset + packetSize + 5] != -86) {
                    return;
                } else if (resp[offset + packetSize + 6] != -86) {
                    return;
                }

                // An unchanged counter means no page finished since the last poll.
                if (page == lastPage) {
                    return;
                }

                PrintLog.info(TAG, "pauseWaitPage", "page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(resp));
                // One loop pass per finished page: lastPage 3 and page 5 run it twice. A lower
                // page gives a negative remain and no passes, but lastPage is still updated.
                int remain = page - lastPage;
                lastPage = page;
                PrintLog.info(TAG, "pauseWaitPage", "   设置lastPage:" + lastPage);
                for (int i = 0; i < remain; i++) {
                    pagePrintTask.decrementRemain();
                    totalPrintCount--;
                    PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each notice carries a time of 0 plus the fields that fillPageInfo copies
                    // from this packet.
                    HashMap<String, Object> result = new HashMap<>();
                    result.put("time", 0);
                    fillPageInfo(result, resp, offset, packetSize);
                    notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), result);
                    notifyProgress(convertToMm(dataLength));
                    // A finished task leaves the queue and the next pending one becomes current;
                    // when none remain the loop stops, since there is no task left to count
                    // against.
                    if (pagePrintTask.isComplete()) {
                        pendingTasks.remove(pagePrintTask);
                        if (pendingTasks.size() > 0) {
                            pagePrintTask = pendingTasks.get(0);
                        } else {
                            pagePrintTask = null;
                            break;
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // Truncated packet; ignore it
            }
        }
    }

    @Override
    public void sendPageInfo(PageTask task) {
        notifyEnabled = true;
        PageData pageData;
        synchronized (stateLock) {
            PrintLog.debug(TAG, "sendPageInfo", "获得printLock锁");
            // States 0, 3 and 4 end the call before anything is sent; the same three states gate
            // waitProgress and the end-page send below.
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }
            PageData data = (PageData) task.tag;
            byte[] dataBitmap = data.bitmapData;
            // Leading and trailing all-blank rows are trimmed so only the inked band is sent: a
            // 400-row page with 20 blank rows on top and 30 at the end gives dataHeight 350.
            int dataBlankMarginTop = PrintDataEncoder.countBlankRows(dataBitmap, data.pageWidth);
            int dataBlankMarginEnd = PrintDataEncoder.countTrailingBlankRows(dataBitmap, data.pageWidth);
            int dataHeight = data.pageHeight - dataBlankMarginTop - dataBlankMarginEnd;
            PrintLog.debug(TAG, "sendPageInfo", "pageData.pageWidth:" + data.pageWidth + "    dataBlankMarginTop:" + dataBlankMarginTop + "    dataBlankMarginEnd:" + dataBlankMarginEnd);
            dataLength = dataHeight;
            int pageHeight;
            // When the trailing blank rows equal the page height, every row is blank.
            if (data.pageHeight == dataBlankMarginEnd) {
                // Blank page: send a single placeholder row instead
                List<List<List<Byte>>> datas = new ArrayList<>();
                // The placeholder is fixed at 36 rows and width 30, and dataLength follows it so
                // progress reports that height.
                pageHeight = 36;
                dataHeight = pageHeight;
                dataLength = pageHeight;
                List<List<Byte>> emptyLines = new ArrayList<>();
                emptyLines.add(PrintDataEncoder.buildEmptyLinePacket(36, (byte) 0, (byte) 0));
                datas.add(emptyLines);
                pageData = PrintDataEncoder.toPageData(datas);
                pageData.pageHeight = pageHeight;
                pageData.pageWidth = 30;
                dataBlankMarginTop = 0;
            } else {
                pageHeight = data.pageHeight;
                pageData = buildPageData(dataBitmap, data.pageWidth, pageHeight, true, true);
                pageData.pageHeight = dataHeight;
            }

            // The page start and its label parameters go out under stateLock; the bitmap itself is
            // streamed below, after the lock is released.
            sendPageStart();
            // The top offset is the trimmed blank rows, but never less than the pixel value
            // toPixels gives for 2.0.
            int top = Math.max(dataBlankMarginTop, toPixels(2.0));
            sendPageData(pageData, dataHeight, top, task.remain);
        }

        // Bitmap rows go through the superclass's one-argument sendPageData outside stateLock, so
        // other holders of that lock are not blocked for the transfer.
        sendPageData(pageData);
        synchronized (stateLock) {
            // State is checked again because it may have become 0, 3 or 4 while the bitmap was
            // sent; in that case the page end is skipped.
            if (printState.get() != 0 && printState.get() != 3 && printState.get() != 4) {
                sendEndPage();
            } else {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
            }
        }
    }

    @Override
    public synchronized boolean waitProgress(boolean needCount) {
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        }
        PrintLog.debug(TAG, "waitProgress", "开始发送数据a3：" + printState.get());
        byte[] resp = DataSend.readWaitPageNumber(outputStream, inputStream);
        // No reply at all marks the job aborted and reports error 5632.
        if (resp == null) {
            PrinterConstants.aborted = true;
            handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(resp, new byte[resp.length])) {
            emptyCount++;
            PrintLog.debug(TAG, "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) {
                PrinterConstants.aborted = true;
                handleException(new JCPrinter.PrinterException(5632));
                return true;
            }
        } else {
            emptyCount = 0;
        }

        // Checked again after the blocking read, so a job that stopped in the meantime returns
        // false without parsing the reply.
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return false;
        }
        int headerIndex = ByteArrayMatcher.indexOfSubarray(resp, PrinterConstants.STATUS_HEADER);
        if (headerIndex != -1) {
            try {
                // Only a header starting with 0x55 0x55 0xB3 is parsed as a status packet.
                if (resp[headerIndex] == 0x55 && resp[headerIndex + 1] == 0x55 && resp[headerIndex + 2] == (byte) 0xB3) {
                    byte len = resp[headerIndex + 3];
                    // The trailer index is header + payload length + 5, which matches the
                    // positions checked in pauseWaitPage.
                    int packetIndex = headerIndex + len + 5;
                    // A complete packet ends with two 0xAA bytes
                    if (resp[packetIndex] != -86 ||
                            resp[packetIndex + 1] != -86) {
                        PrintLog.debug(TAG, "waitProgress", "包不完整：" + HexByteUtils.bytesToHexDebugString(resp));
                        // While state is 1, an incomplete packet still counts as one wait, the
                        // same as a reply that shows no progress.
                        if (printState.get() == 1) {
                            if (needCount) {
                                waitCount++;
                            }
                        }
                        return false;
                    }
                    if (resp.length >= headerIndex + 10) {
                        // Bytes 8 and 9 give sparePacket as a big-endian unsigned value: 0x01,
                        // 0x2C give 300.
                        sparePacket = HexByteUtils.toUnsignedInt(resp[headerIndex + 8]) << 8;
                        sparePacket += HexByteUtils.toUnsignedInt(resp[headerIndex + 9]);
                        PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);
                    }
                    if (resp.length >= headerIndex + 6) {
                        int page = (resp[headerIndex + 4] << 8) + HexByteUtils.toUnsignedInt(resp[headerIndex + 5]);
                        int status = HexByteUtils.toUnsignedInt(resp[headerIndex + 6]);
                        // A change in the status byte or the page counter restarts waitCount, so
                        // the timeout counts only polls in which neither changed.
                        if (status != lastStatus) {
                            lastStatus = status;
                            waitCount = 0;
                        }
                        if (page != lastPage) {
                            waitCount = 0;
                            PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(resp));
                            int remain = page - lastPage;
                            lastPage = page;
                            PrintLog.info(TAG, "waitProgress", "   设置lastPage:" + lastPage);
                            // Same per-page countdown as pauseWaitPage, except that the queue is
                            // changed under stateLock.
                            if (pagePrintTask != null) {
                                for (int i = 0; i < remain; i++) {
                                    pagePrintTask.decrementRemain();
                                    totalPrintCount--;
                                    PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    HashMap<String, Object> result = new HashMap<>();
                                    result.put("time", 0);
                                    fillPageInfo(result, resp, headerIndex, len);
                                    notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), result);
                                    notifyProgress(convertToMm(dataLength));
                                    if (pagePrintTask.isComplete()) {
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
                    // Byte 11, when present, is stored as receivedState.
                    if (resp.length >= headerIndex + 12) {
                        receivedState = resp[headerIndex + 11];
                    }

                    // A positive byte 10 is an error: PaperSizeTable maps it to an exception code,
                    // and an unmapped result of 0 falls back to 65280.
                    if (resp.length >= headerIndex + 11 && resp[headerIndex + 10] > 0) {
                        int mappedError = PaperSizeTable.lengthForCode(resp[headerIndex + 10]);
                        if (mappedError == 0) {
                            mappedError = 65280;
                        }

                        handleException(new JCPrinter.PrinterException(mappedError));
                        return true;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }

        // A separate error packet, 0x55 0x55 followed by 219 at byte 2, reports its code from byte
        // 4 with the same 65280 fallback.
        int errorIndex = ByteArrayMatcher.indexOfSubarray(resp, PrinterConstants.ERROR_HEADER);
        if (errorIndex != -1 && resp.length > errorIndex + 4 && resp[errorIndex] == 85 && resp[errorIndex + 1] == 85) {
            if (resp[errorIndex + 2] == (byte) 219) {
                int errorCode = PaperSizeTable.lengthForCode(resp[errorIndex + 4]);
                if (errorCode == 0) {
                    errorCode = 65280;
                }

                handleException(new JCPrinter.PrinterException(errorCode));
                return true;
            }
        }

        // While state is 1 and needCount is set, each poll without progress adds one wait; going
        // past maxPacket marks the job aborted and throws 5644 instead of returning.
        if (printState.get() == 1) {
            if (needCount) {
                waitCount++;
            }
        }
        if (waitCount > maxPacket) {
            PrintLog.debug(TAG, "waitProgressAlways", "超时抛出异常：");
            PrinterConstants.aborted = true;
            throw new JCPrinter.PrinterException(5644);
        }
        return false;
    }

    /**
     * Divides by 11.81, the factor getScale returns, and rounds up to two decimals: 100 gives
     * 8.4674…, which becomes 8.47.
     */
    public double convertToMm(double freeMm) {
        return new BigDecimal(freeMm / 11.81).setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
    }

    public void sendPageData(PageData data, int dataHeight, int blankMarginTop, int quantity) {
        // A page of maxPacket rows or more is sent with quantity 1, whatever the task asked for.
        if (data.pageHeight >= maxPacket) {
            quantity = 1;
        }
        synchronized (DataSend.lock) {
            int result = DataSend.sendLabelParams(dataHeight, data.pageWidth, quantity, blankMarginTop, 0,
                    outputStream, inputStream, callback);
            // Any nonzero result from the parameter send aborts the page with 5642.
            if (result != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    /**
     * Checks or supplies the image's four-entry margin array in place, throwing 5376 for a wrong
     * count, a negative entry, or opposite margins that fill the whole side. Entries 0 and 2 are
     * paired against height and 1 and 3 against width, after the sides are swapped for a rotation
     * of 90 or 270.
     */
    public void applyMargins(int rotation, JSONObject image, double width, double height) throws JSONException {
        if (image.has("margin")) {
            JSONArray margin = image.getJSONArray("margin");
            if (margin.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }

            for (int i = 0; i < margin.length(); i++) {
                if (margin.getDouble(i) < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }

            // Row padding is computed from the unrotated size converted to pixels.
            int pixel = RowLayout.computeRowPadding(rotation, toPixels(width),
                                          toPixels(height), RowLayout.ROW_FULL, getPrintDensity());
            // For 90 and 270 the sides swap: width 50 and height 30 at 90 checks margins 0 and 2
            // against 50.
            if (rotation == 90 || rotation == 270) {
                double temp = height;
                height = width;
                width = temp;
            }

            // Opposite margins must leave some room: a height of 30 with margins 0 and 2 at 15
            // each is rejected.
            if (height <= (margin.getDouble(0) + margin.getDouble(2)) || width <= (margin.getDouble(1) + margin.getDouble(3))) {
                throw new JCPrinter.PrinterException(5376);
            }

            // Both branches raise entries 0 and 2 to at least 2.0 and keep 1 and 3 as they are:
            // [1, 3, 0.5, 0] becomes [2, 3, 2, 0].
            if (pixel <= 0) {
                for (int i = 0; i < margin.length(); i++) {
                    double marginVal = margin.getDouble(i);
                    if ( marginVal < 2 && i % 2 == 0) {
                        margin.put(i, 2.0);
                    } else {
                        margin.put(i, marginVal);
                    }
                }
            } else {
                margin.put(0, Math.max(margin.getDouble(0), 2.0));
                margin.put(1, margin.getDouble(1));
                margin.put(2, Math.max(margin.getDouble(2), 2.0));
                margin.put(3, margin.getDouble(3));
            }
        } else {
            // With no margin given, the default is 2.0 on indices 0 and 2 and 0 on the others.
            JSONArray jsonArray = new JSONArray();
            double minMargin = 2.0;
            jsonArray.put(minMargin).put(0).put(minMargin).put(0);
            image.put("margin", jsonArray);
        }
    }

    @Override
    public Object buildPage(String cmd, String json, int paperType) {
        try {
            // printQuantity is stored on the task as soon as it is read, so it stays set even if a
            // later step fails.
            JSONObject pageJson = new JSONObject(json);
            JSONObject image = pageJson.getJSONObject("printerImageProcessingInfo");
            printQuantity = image.getInt("printQuantity");
            double width = image.getDouble("width");
            double height = image.getDouble("height");
            // A missing orientation counts as 0.
            Integer rotation = image.has("orientation") ? image.getInt("orientation") : 0;
            applyMargins(rotation, image, width, height);
            pageJson.put("printerImageProcessingInfo", image);
            json = pageJson.toString();
        } catch (Exception e) {
            // Any failure, including a margin rejection from applyMargins, sets state 3, one of
            // the states that stop sendPageInfo and waitProgress. It then reports 6656 and returns
            // null instead of a page.
            printState.set(3);
            callback.onErrorCode(6656);
            return null;
        }
        // The superclass receives the rewritten JSON with the adjusted margins.
        return super.buildPage(cmd, json, paperType);
    }

    @Override
    public PageData buildPageData(byte[] image, int width, int height, boolean last, boolean first) {
        // Uses the task's packetSize and the fixed density from getPrintDensity.
        return PrintDataEncoder.createPageData(image, width, height, packetSize, getPrintDensity(), last, first);
    }

    @Override
    public int[] buildMarginSizes(int mode, int orientation, double width, double height) {
        // Width and height are truncated to int; a negative or zero padding becomes 0 and goes at
        // indices 1 and 3, with 0 at indices 0 and 2.
        int padding = RowLayout.computeRowPadding(orientation, (int)width, (int)height, RowLayout.ROW_FULL, getPrintDensity());
        if (padding <= 0) {
            padding = 0;
        }

        return new int[]{0, padding, 0, padding};
    }

    @Override
    public int getPrintDensity() {
        // A fixed 672, passed as the density argument to computeRowPadding and createPageData.
        return 672;
    }

    @Override
    public float getScale() {
        return 11.81f;
    }
}
