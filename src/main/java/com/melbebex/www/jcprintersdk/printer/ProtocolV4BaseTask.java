/*
 * Holds the printing steps shared by the V4 tasks, all keyed on printMode. setPrintMode picks the
 * packet cap maxPacket, startJob sends the copy count together with the mode, and buildPageData
 * picks the row encoder for the mode. setLatestPage and setMaxPages must run before setPrintMode,
 * because it copies unitCount or printCount at the moment it is called.
 */
package com.melbebex.www.jcprintersdk.printer;

import app.config.PrintLog;
import app.logging.PrintPacketBuilder;
import app.logging.RasterCommandEncoder;
import printer.protocol.DataSend;

import java.util.HashMap;

public abstract class ProtocolV4BaseTask extends ProtocolV3PrinterTask {
    public int printMode;


    @Override
    public void startJob() {
        // A job already in state 1 skips the start command. Otherwise a non-zero reply throws
        // 2306, and a zero reply moves the state to 1.
        if (printState.get() != 1) {
            int ret = DataSend.sendTwoParams(this.outputStream, this.inputStream, this.totalPrintCount, this.printMode);
            if (ret != 0) {
                throw new JCPrinter.PrinterException(2306);
            }

        }
        PrintLog.info("ProtocolV4PrinterTask", "sendPrintStart", "设置为PRINT_STATE_START");
        printState.set(1);
    }


    @Override
    public void fillPageInfo(HashMap costMap, byte[] byt, int sourcePositions, int length) {
        // Byte 12 of the frame is an offset, and the time byte sits 13 past the frame start plus
        // that offset; an offset of 4 reads sourcePositions + 17. Any failure leaves costMap as it
        // was.
        if (length > 8) {

            try {
                int afterPosition = byt[sourcePositions + 12];
                if (length > 9 + afterPosition && byt.length > sourcePositions + afterPosition + 13) {
                    costMap.put("time", byt[sourcePositions + afterPosition + 13]);
                    PrintLog.debug("ProtocolV4PrinterTask", "resolveTime", "时间：" + byt[sourcePositions + afterPosition + 13]);
                }

            } catch (Exception e) {
                PrintLog.debug("ProtocolV4PrinterTask", "resolveTime", "未解析到时间");
            }
        }
    }


    public void setLatestPage(int printItem) {
        this.unitCount = printItem;
    }

    public void setPrintMode(int mode) {
        // Modes 1 and 3 cap packets by unitCount and printCount; every other mode uses
        // packetLimit.
        if (mode == 1)
        {
            maxPacket = unitCount;
        }
        else  if (mode == 3)
        {
            maxPacket = printCount;
        }
        else {
            maxPacket = packetLimit;
        }

        printMode = mode;
    }

    public void setMaxPages(int maxPages) {
        this.printCount = maxPages;
    }


    @Override
    public PageData buildPageData(byte[] image, int startIndex, int totalRows, boolean flag, boolean columnFlag) {
        try {
            // An encoder error stops the job with state 3 and reports its error code, or 6656 for
            // any other exception. In those cases null is returned, so callers must check for it.
            switch (printMode)
            {
                case 1:
                    return  PrintPacketBuilder.buildPrintData(image, startIndex, totalRows, packetSize, getPrintDensity(), flag);
                case 3:
                     return  RasterCommandEncoder.encodeImage(image, startIndex, totalRows, packetSize, getPrintDensity(), flag);
                default:
                    return PrintDataEncoder.createPageData(image, startIndex, totalRows, packetSize, getPrintDensity(), flag, columnFlag);
            }

        } catch (JCPrinter.PrinterException e) {
            printState.set(3);
            callback.onErrorCode(e.errorCode);
        } catch (Exception e) {
            printState.set(3);
            callback.onErrorCode(6656);
        }
        return null;
    }
}
