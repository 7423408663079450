/*
 * Prints over what the class calls protocol V4, with per-page headers, optional RFID writes and
 * page-progress polling. For each PageTask, sendPageInfo sends a header, any RFID payload, the
 * strip data and an end marker. waitProgress or pauseWaitPage then parse the printer's 0x55 0x55
 * 0xb3 reply, count finished pages against pagePrintTask and pendingTasks, and report status, RFID
 * and carbon use. The config given to setPrintConfig sets the feature flags, row padding layout,
 * density and scale used by the margin and encoding calls. Error frames and timeouts end in
 * handleException or a PrinterException.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.os.SystemClock;
import android.text.TextUtils;

import app.config.PrintLog;
import app.logging.ByteArrayMatcher;
import app.logging.HexByteUtils;
import app.logging.RowLayout;
import app.packet.PageTask;
import printer.info.PageParams;
import printer.info.PrinterConfig;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.constants.PrinterConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class ProtocolV4PrinterTask extends ProtocolV4BaseTask {

    /**
     * Print head width in dots. getPrintDensity returns it, so it also feeds the encoders and
     * computeRowPadding.
     */
    public int printWidth = 384;
    /**
     * Row padding layout, set from the head position in setPrintConfig.
     */
    public int paperType = RowLayout.ROW_FULL;
    public int marginSize = 8;
    /**
     * Sent as the third start parameter in startJob.
     */
    public int writeMode = 0;
    public PrinterConfig printerConfig;
    /**
     * 8 for heads under 300 dpi and 11.81 otherwise. It is set in setPrintConfig and returned by
     * getScale.
     */
    public float printScale = 8;


    @Override
    public void startJob() {
        // Same as the base startJob, but it also sends writeMode.
        if (printState.get() != 1) {
            int ret = DataSend.sendThreeParams(this.outputStream, this.inputStream, this.totalPrintCount, printMode, writeMode);
            if (ret != 0) {
                throw new JCPrinter.PrinterException(2306);
            }

        }
        PrintLog.info("ProtocolV4PrinterTask", "sendPrintStart", "设置为PRINT_STATE_START");
        printState.set(1);
    }

    /**
     * 暂停等待页面
     */
    @Override
    public void pauseWaitPage() {
        // Reads one progress reply under DataSend.lock and applies the same page counting as
        // waitProgress, without its error, timeout or wait-count handling. A reply that is too
        // short, lacks its 0xAA 0xAA trailer or is indexed past its end is ignored.
        if (pagePrintTask == null) return;
        synchronized (DataSend.lock) {
            byte[] byt = DataSend.readWaitPageNumber(this.outputStream, this.inputStream);
            int byteForIndex = ByteArrayMatcher.indexOfSubarray(byt, PrinterConstants.WAIT_PAGE_NUMBER_REPLY);
            if (byteForIndex != -1) {
                try {
                    if (byt.length <byteForIndex+6){
                        return;
                    }
                    int page = (byt[byteForIndex + 4] << 8) + HexByteUtils.toUnsignedInt(byt[byteForIndex + 5]);
                    // Byte 3 is the payload length, and the 0xAA 0xAA trailer follows at 5 +
                    // length; a length of 8 puts the trailer at offsets 13 and 14.
                    int byteLen = byt[byteForIndex + 3];
                    if (byt[byteForIndex + 5 + byteLen] == (byte) 0xAA && byt[byteForIndex + 5 + byteLen + 1] == (byte) 0xAA) {
                        if (page != lastPage) {
                            PrintLog.info("ProtocolV4PrinterTask", "pauseWaitPage", "page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(byt));
                            int elapsedPages = page - lastPage;
                            lastPage = page;
                            PrintLog.info("ProtocolV4PrinterTask", "pauseWaitPage", "   设置lastPage:" + lastPage);
                            // One pass runs per finished page. If a reply covers more pages than
                            // the current task has left, the rest count against the next pending
                            // task.
                            for (int i = 0; i < elapsedPages; i++) {
                                pagePrintTask.decrementRemain();
                                totalPrintCount--;
                                PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                SystemClock.sleep(10);
                                HashMap<String, Object> costMap = new HashMap<>();
                                costMap.put("time", 0);

                                // The RFID block is present only when the payload is longer than 8
                                // bytes. Byte 12 holds its length and the tag bytes start at
                                // offset 13; they are reported as a hex string, with the page
                                // height as carbonUsed.
                                if (isRfidWriteEnabled() && byteLen > 8) {
                                    int len = byt[byteForIndex + 12];
                                    if (len > 0 && byt.length > byteForIndex + 13 + len) {
                                        byte[] rfidByte = Arrays.copyOfRange(byt, byteForIndex + 13, byteForIndex + 13 + len);

                                        String rfids = HexByteUtils.bytesToHexString(rfidByte);
                                        PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   rfids:" + rfids);
                                        if (!TextUtils.isEmpty(rfids)) {
                                            costMap.put("rfid", rfids);
                                            costMap.put("carbonUsed", ((PageData) pagePrintTask.tag).heightMm);
                                        }
                                    }
                                }

                                fillPageInfo(costMap, byt, byteForIndex, byteLen);
                                notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), costMap);

                                if (isCarbonEnabled()) {
                                    // Rotated pages (90 or 270) report widthMm as the used length,
                                    // and all others report heightMm.
                                    double realHeight = ((PageData) pagePrintTask.tag).orientation == 90 || ((PageData) pagePrintTask.tag).orientation == 270 ? ((PageData) pagePrintTask.tag).widthMm : ((PageData) pagePrintTask.tag).heightMm;
                                    notifyProgress(realHeight);
                                }


                                // A finished task is dropped and the next pending one becomes
                                // current. If none remain, pagePrintTask is cleared.
                                if (pagePrintTask.isComplete()) {
                                    pendingTasks.remove(pagePrintTask);

                                    if (pendingTasks.size() > 0) {
                                        pagePrintTask = pendingTasks.get(0);
                                    } else {
                                        pagePrintTask = null;
                                        // No task is left, so any further elapsed pages in this
                                        // reply are not counted.
                                        break;
                                    }
                                }

                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    return;
                }


            }
        }
    }

    @Override
    public void sendPageInfo(PageTask pageTask) {
         // Cleared first and set again only after sendEndPage, so it stays false if the job stops
         // partway.
         sendingData = false;
        synchronized (stateLock) {
            PrintLog.debug("ProtocolV4PrinterTask", "sendPageInfo", "获得printLock锁");
            // States 0, 3 and 4 mean the job has not started or has stopped, so no header is sent.
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug("ProtocolV4PrinterTask", "sendPageInfo", "state： " + printState.get());
                return;
            }

            this.sendPageHeader(pageTask);

            if (pageTask.payload != null && pageTask.payload.length > 0) {
                writeRfid(pageTask.payload);
            }
        }

        // The strip data goes out without holding stateLock, so other users of that lock are not
        // blocked for the whole transfer. The state is checked again afterwards because it may
        // have changed meanwhile.
        PageData pageData = (PageData) pageTask.tag;
        this.sendPageData(pageData);

        synchronized (stateLock) {
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug("ProtocolV4PrinterTask", "sendPageInfo", "state： " + printState.get());
                return;
            }

            this.sendEndPage();
            sendingData = true;

        }


    }


    @Override
    public void sendPageHeader(PageTask pageTask) {
        PageData pageData = (PageData) pageTask.tag;
        // Pages at least maxPacket tall send 1 as the remaining count, and shorter ones send the
        // task's remain. With maxPacket 200, a height of 250 sends 1, and a height of 100 with
        // remain 3 sends 3.
        int remainingPackets = pageData.pageHeight >= maxPacket ? 1 : pageTask.remain;
        int ret;
        synchronized (DataSend.lock) {
            // A non-zero reply from sendPageParams aborts the page with 5642.
            ret = DataSend.sendPageParams(new PageParams(pageData.pageHeight, pageData.pageWidth, remainingPackets, 0, pageData.totalRows, 0, 0), this.outputStream, this.inputStream, this.callback);
            if (ret != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }

    }


    @Override
    public synchronized boolean waitProgress(boolean countWait) {
        // Polls one progress reply. It returns true when the job is not running (state 0, 3 or 4)
        // or when an error was passed to handleException; otherwise it returns false so the caller
        // polls again. It throws 5644 once waitCount exceeds defaultChunkSize. waitCount grows
        // only while printing (state 1) with countWait true, and it resets when the status byte or
        // the page changes.
        if (printState.get() != 0 && printState.get() != 3 && printState.get() != 4) {
            PrintLog.debug("ProtocolV4PrinterTask", "waitProgress", "开始发送数据a3");
            int byteForIndex;
            byte[] byt = DataSend.readWaitPageNumber(this.outputStream, this.inputStream);

            if (byt == null) {
                PrinterConstants.hasError = true;
                handleException(new JCPrinter.PrinterException(5632));
            } else {
                // All-zero replies add to emptyCount, and the fifth in a row reports 5632. Any
                // non-empty reply resets the count.
                if (Arrays.equals(byt, new byte[byt.length])) {
                    emptyCount++;
                    PrintLog.debug("ProtocolV4PrinterTask", "waitProgress", "emptyCount:" + emptyCount);
                    if (emptyCount >= 5) {
                        PrinterConstants.hasError = true;
                        handleException(new JCPrinter.PrinterException(5632));
                        return true;
                    }
                } else {
                    emptyCount = 0;
                }
            }
            // The state is checked again because it may have changed during the read.
            if (printState.get() != 0 && printState.get() != 3 && printState.get() != 4) {

                byteForIndex = ByteArrayMatcher.indexOfSubarray(byt, PrinterConstants.WAIT_PAGE_NUMBER_REPLY);
                if (byteForIndex != -1) {
                    try {
                        if (byt[byteForIndex] == 0x55 && byt[byteForIndex + 1] == 0x55 && byt[byteForIndex + 2] == (byte) 0xb3) {
                            int byteLen = byt[byteForIndex + 3];
                            // An incomplete frame counts as one wait and returns false without
                            // reading further.
                            if (byt[byteForIndex + 5 + byteLen] != (byte) 0xAA || byt[byteForIndex + 5 + byteLen + 1] != (byte) 0xAA) {
                                PrintLog.debug("ProtocolV4PrinterTask", "waitProgress", "包不完整：" + HexByteUtils.bytesToHexDebugString(byt));
                                if (printState.get() == 1 && countWait) {
                                    waitCount++;
                                }
                                return false;
                            }
                            if (byt.length >= byteForIndex + 8) {
                                // Bytes 8 and 9 give sparePacket, high byte first, so 0x01 0x02
                                // gives 258.
                                sparePacket = (HexByteUtils.toUnsignedInt(byt[byteForIndex + 8]) << 8);
                                sparePacket += (HexByteUtils.toUnsignedInt(byt[byteForIndex + 9]));
                                PrintLog.debug("ProtocolV4PrinterTask", "waitProgress", "sparePacket is " + sparePacket);
                            }

                            if (byt.length >= byteForIndex + 6) {
                                int page = (byt[byteForIndex + 4] << 8) + HexByteUtils.toUnsignedInt(byt[byteForIndex + 5]);
                                // Byte 6 is a status, and any change in it counts as progress for
                                // the timeout.
                                int status = HexByteUtils.toUnsignedInt(byt[byteForIndex + 6]);
                                if (status != lastStatus) {
                                    lastStatus = status;
                                    waitCount = 0;
                                }
                                if (page != lastPage) {
                                    waitCount = 0;
                                    PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(byt));
                                    int elapsedPages = page - lastPage;
                                    lastPage = page;
                                    PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   设置lastPage:" + lastPage);
                                    if (pagePrintTask != null) {
                                        // Uses the same per-page accounting as pauseWaitPage, but
                                        // the task switch happens under stateLock, which
                                        // sendPageInfo also takes.
                                        for (int i = 0; i < elapsedPages; i++) {
                                            pagePrintTask.decrementRemain();
                                            totalPrintCount--;
                                            PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                            SystemClock.sleep(10);
                                            HashMap<String, Object> costMap = new HashMap<>();
                                            costMap.put("time", 0);

                                            if (isRfidWriteEnabled() && byteLen > 8) {
                                                int len = byt[byteForIndex + 12];
                                                if (len > 0 && byt.length > byteForIndex + 13 + len) {
                                                    byte[] rfidByte = Arrays.copyOfRange(byt, byteForIndex + 13, byteForIndex + 13 + len);

                                                    String rfids = HexByteUtils.bytesToHexString(rfidByte);
                                                    PrintLog.info("ProtocolV4PrinterTask", "waitProgress", "   rfids:" + rfids);
                                                    if (!TextUtils.isEmpty(rfids)) {
                                                        costMap.put("rfid", rfids);
                                                        costMap.put("carbonUsed", ((PageData) pagePrintTask.tag).heightMm);
                                                    }
                                                }
                                            }
                                            fillPageInfo(costMap, byt, byteForIndex, byteLen);
                                            notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(), costMap);


                                            if (isCarbonEnabled()) {
                                                double realHeight = ((PageData) pagePrintTask.tag).orientation == 90 || ((PageData) pagePrintTask.tag).orientation == 270 ? ((PageData) pagePrintTask.tag).widthMm : ((PageData) pagePrintTask.tag).heightMm;
                                                notifyProgress(realHeight);
                                            }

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
                            if (byt.length >= byteForIndex + 11) {
                                // Byte 11 is kept in receivedState.
                                receivedState = byt[byteForIndex + 11];
                            }


                            // A positive byte 10 is a printer error, mapped by
                            // PaperSizeTable.lengthForCode. An unmapped 0 becomes 65280.
                            if (byt.length >= byteForIndex + 10 && byt[byteForIndex + 10] > 0) {
                                int errorCode = PaperSizeTable.lengthForCode(byt[byteForIndex + 10]);
                                if (errorCode == 0) {
                                    errorCode = 65280;
                                }
                                handleException(new JCPrinter.PrinterException(errorCode));
                                return true;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }

                // Runs even when the page frame was absent or cut short. An error frame starting
                // 0x55 0x55 0xdb maps its byte 4 through PaperSizeTable.lengthForCode, and a
                // result of 0 becomes 65280.
                byteForIndex = ByteArrayMatcher.indexOfSubarray(byt, PrinterConstants.ERROR_HEADER);
                if (byteForIndex != -1) {
                    if (byt.length > byteForIndex + 4 && byt[byteForIndex] == 0x55 && byt[byteForIndex + 1] == 0x55 && byt[byteForIndex + 2] == (byte) 0xdb) {
                        int errorCode = PaperSizeTable.lengthForCode(byt[byteForIndex + 4]);
                        if (errorCode == 0) {
                            errorCode = 65280;
                        }
                        handleException(new JCPrinter.PrinterException(errorCode));
                        return true;
                    }
                }
                // No conclusive reply, so one wait is counted. More than defaultChunkSize such
                // waits set hasError and throw 5644.
                if (printState.get() == 1 && countWait) {
                    waitCount++;
                }
                if (waitCount > defaultChunkSize) {
                    PrintLog.debug("ProtocolV4PrinterTask", "waitProgressAlways", "超时抛出异常：");
                    PrinterConstants.hasError = true;
                    throw new JCPrinter.PrinterException(5644);
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
        return false;
    }


    public int marginFor(int printType) {
        // Only printType 2 gets a margin.
        return (printType == 2) ? marginSize : 0;
    }


    public boolean isCarbonEnabled() {
        // Carbon reporting is on when the config's printMode string has '1' at index 1.
        return printerConfig != null && !TextUtils.isEmpty(printerConfig.printMode) && printerConfig.printMode.charAt(1) == '1';
    }

    public boolean isRfidWriteEnabled() {
        // RFID writing is on when rfidHighFrequency has '1' at index 0.
        return printerConfig != null && !TextUtils.isEmpty(printerConfig.rfidHighFrequency) && printerConfig.rfidHighFrequency.charAt(0) == '1';
    }


    public final void writeRfid(byte[] rfidData) {
        // Sends the RFID payload only when RFID writing is on. A reply of -3 throws 5120 and a
        // reply of 0 logs success. Any other reply, an IOException, or RFID writing being off only
        // logs a failure.
        PrintLog.debug("ProtocolV4PrinterTask", "sendWriteRFID", HexByteUtils.bytesToHexDebugString(rfidData));
        try {
            if (isRfidWriteEnabled()) {
                int residual = DataSend.sendPrintData(rfidData, this.outputStream, this.inputStream, this.callback);
                if (residual == -3) {
                    throw new JCPrinter.PrinterException(5120);
                }
                if (residual == 0) {
                    PrintLog.debug("ProtocolV4PrinterTask", "sendWriteRFID", "success");
                    return;
                }
            }
        } catch (IOException iOException) {
        }
        PrintLog.debug("ProtocolV4PrinterTask", "sendWriteRFID", "fail");
    }


    /**
     * 更新打印机配置
     *
     * @param printerConfig 生效的配置
     */
    public void setPrintConfig(PrinterConfig printerConfig) {
        // Head positions 1, 2 and 3 map to ROW_EMPTY, ROW_FULL and ROW_PARTIAL; any other value is
        // kept as given.
        printWidth = printerConfig.printHeadWidth;
        paperType = printerConfig.printHeadPosition;
        if (paperType == 1) {
            paperType = RowLayout.ROW_EMPTY;
        } else if (paperType == 2) {
            paperType = RowLayout.ROW_FULL;
        } else if (paperType == 3) {
            paperType = RowLayout.ROW_PARTIAL;
        }
        // The stored config backs isCarbonEnabled and isRfidWriteEnabled.
        this.printerConfig = printerConfig;
        if (printerConfig.printHeadDpi < 300) {
            printScale = 8;
        } else {
            printScale = 11.81f;
        }
    }

    public void setMargin(int margin) {
        this.marginSize = margin;
    }

    public void setWriteMode(int writeMode) {
        this.writeMode = writeMode;
    }

    @Override
    public int[] buildMarginSizes(int printType, int orientation, double boxWidth, double boxHeight) {
        // The padding comes from the orientation, box size, paperType and printWidth. The box side
        // that carries the margin (width when rotated by 90 or 270, height otherwise) must be at
        // least the margin, or 6148 or 6145 is thrown.
        int offset = RowLayout.computeRowPadding(orientation, (int) boxWidth, (int) boxHeight, paperType, getPrintDensity());
        int marginValue = marginFor(printType);
        if (orientation == 90 || orientation == 270) {
            if (boxWidth < marginValue) {
                throw new JCPrinter.PrinterException(6148);
            }
        } else if (boxHeight < marginValue) {
            throw new JCPrinter.PrinterException(6145);
        }
        if (offset > 0) {
            // The margin is split evenly between slots 0 and 2. The padding goes to slot 1 for
            // ROW_PARTIAL, slot 3 for ROW_EMPTY, and both otherwise. With marginSize 8 and a
            // printType of 2, slots 0 and 2 get 4 each.
            if (paperType == RowLayout.ROW_PARTIAL) {
                return new int[]{marginValue / 2, offset, marginValue / 2, 0};
            } else if (paperType == RowLayout.ROW_EMPTY) {
                return new int[]{marginValue / 2, 0, marginValue / 2, offset};
            } else {
                return new int[]{marginValue / 2, offset, marginValue / 2  , offset};
            }
        } else {
            // Without padding, only the two margin halves remain; marginSize 10 gives {5, 0, 5,
            // 0}. An odd margin loses one dot to integer division, so 9 gives 4 in each slot.
            return new int[]{marginValue / 2, 0, marginValue / 2, 0};
        }
    }
    @Override
    public int getPrintDensity() {
        return this.printWidth;
    }

    @Override
    public float getScale() {
        return printScale;
    }


}
