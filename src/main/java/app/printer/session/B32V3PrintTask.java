/*
 * Drives a page-by-page print job over a request/reply protocol. sendPageInfo sends, in order,
 * page start, page header, an optional RFID payload, page data and page end, checking the print
 * state under stateLock before and after the data step. waitProgress and pauseWaitPage read a
 * status reply, find STATUS_HEADER, and require two 0xAA tail bytes. They then turn any rise in
 * the page counter into per-page completion updates, notifications and progress for pagePrintTask,
 * moving on through pendingTasks as each task completes. waitProgress also reports printer errors,
 * counts all-zero replies, and throws a timeout once waitCount passes maxWaitCount.
 */
package app.printer.session;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import app.config.PrintLog;
import printer.constants.PrinterConstants;
import app.logging.ByteArrayMatcher;
import app.logging.HexByteUtils;
import app.logging.RowLayout;
import app.packet.PageTask;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;

public class B32V3PrintTask extends ProtocolV3PrinterTask {

    public static volatile B32V3PrintTask instance ;
    /**
     * Double-checked locking on the volatile instance field means concurrent first calls create
     * only one task.
     */
    public static B32V3PrintTask getInstance() {
        if (instance == null) {
            synchronized (B32V3PrintTask.class) {
                if (instance == null) {
                    instance = new B32V3PrintTask();
                }
            }
        }
        return instance;
    }


    @Override
    public void pauseWaitPage() {
        // A null current task means no page remains to account for, so no status is read.
        if (pagePrintTask == null) return;//是否已经终止
        //读取状态
        synchronized (DataSend.lock) {
            // The status request and its reply are done while holding DataSend.lock, so any other
            // exchange that takes the same lock cannot interleave with them.
            byte[] realData = DataSend.readWaitPageNumber(outputStream, inputStream);
            // index is where STATUS_HEADER starts in the reply. If it is -1 there is no status
            // packet and the reply is ignored.
            int index = ByteArrayMatcher.indexOfSubarray(realData, PrinterConstants.STATUS_HEADER);
            if (index != -1) {
                try {
                    // Six bytes from index are needed so that the page counter bytes at index+4
                    // and index+5 can be read.
                    if (realData.length < index + 6) return;
                    // The page counter is big-endian: the byte at index+4 is shifted left 8 and
                    // the unsigned byte at index+5 is added. For example, 0x01 and 0x2C give 256 +
                    // 44 = 300.
                    int page = (realData[index + 4] << 8) +
                            HexByteUtils.toUnsignedInt(realData[index + 5]);
                    // The byte at index+3 is a length. The two 0xAA tail bytes are looked for at
                    // 5+reslat and 6+reslat from index. A reply without them is ignored.
                    byte reslat = realData[index + 3];
                    if (realData[index + 5 + reslat] != (byte) (0xAA) || realData[index + 6 + reslat] != (byte) (0xAA)) {
                        return;
                    }
                    //整页处理
                    if (page != lastPage) {
                        PrintLog.info("B32V3PrintTask","pauseWaitPage","page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(realData));
                        // allDone is how many pages finished since the last reply. With lastPage 3
                        // and page 5, the loop runs twice, and each pass lowers the task's remain
                        // count and totalPrintCount by one.
                        int allDone = page - lastPage;
                        lastPage = page;
                        PrintLog.info("B32V3PrintTask","pauseWaitPage","   设置lastPage:" + lastPage);
                        for (int i = 0; i < allDone; i++) {
                            pagePrintTask.decrementRemain();
                            //记录总完成数
                            totalPrintCount--;
                            PrintLog.info("B32V3PrintTask","waitProgress","pagePrintTask:"+pagePrintTask.toString());
                            // A 10 ms pause separates the notifications for consecutive pages.
                            SystemClock.sleep(10);
                            HashMap<String, Object> extras = new HashMap<>();
                            extras.put("time", 0);

                            // For printer types 2050 and 2052, the byte at index+12 is the RFID
                            // length and the RFID bytes start at index+13. Their hex string is
                            // added as rfid, with the page heightMm as carbonUsed.
                            if (2050 == JCPrinter.printerType || 2052 == JCPrinter.printerType) {
                                byte rfidLengh = realData[index + 12];
                                if (rfidLengh > 0) {
                                    // The reply must extend past the last RFID byte; otherwise no
                                    // rfid entry is added.
                                    if (realData.length > (index + 13 + rfidLengh)) {
                                        String rfids = HexByteUtils.bytesToHex(Arrays.copyOfRange(realData, index + 13, index + 13 + rfidLengh));
                                        PrintLog.info("B32V3PrintTask","waitProgress","   rfids:" + rfids);
                                        if (!TextUtils.isEmpty(rfids)) {
                                            extras.put("rfid", rfids);
                                            extras.put("carbonUsed", ((PageData) pagePrintTask.tag).heightMm);//碳带使用量
                                        }
                                    }
                                }
                            }
                            // fillPageInfo is empty in this class, so extras carries only time and
                            // the optional rfid and carbonUsed entries.
                            fillPageInfo(extras, realData, index, reslat);
                            notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(),extras);
                            //进度转换
                            if (notifyEnabled) {
                                // Progress uses heightMm unless orientation is 90 or 270, where
                                // widthMm is used. For example, a page with orientation 90, width
                                // 50 and height 30 reports 50.
                                double h = (((PageData) pagePrintTask.tag).orientation != 90) && (((PageData) pagePrintTask.tag).orientation != 270) ? ((PageData) pagePrintTask.tag).heightMm : ((PageData) pagePrintTask.tag).widthMm;
                                notifyProgress(h);
                            }
                            // A finished task leaves the queue and the next pending one becomes
                            // current, so the remaining loop iterations count against it. With
                            // nothing pending, pagePrintTask is cleared and the loop ends.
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
                    }

                } catch (IndexOutOfBoundsException e) {

                }
            }
        }
    }


    @Override
    public synchronized boolean waitProgress(boolean isRetry) {
        // States 0, 3 and 4 end the wait at once with true. sendPageInfo treats the same three
        // states as a reason to stop sending.
        if (printState.get() == 0||printState.get() == 3 || printState.get() == 4) {
            return true;
        }
        PrintLog.debug("B32V3PrintTask","waitProgress","开始发送数据a3");
            byte[] realData = DataSend.readWaitPageNumber(outputStream, inputStream);

            // A null reply sets abortRequested and reports code 5632 through handleException. An
            // all-zero reply only adds to emptyCount.
            if (realData == null) {
                PrinterConstants.abortRequested = true;
                //无响应
                handleException(new JCPrinter.PrinterException(5632));
            }else if(Arrays.equals(realData, new byte[realData.length])){
                //无响应
                emptyCount++;
                PrintLog.debug("B32V3PrintTask","waitProgress","emptyCount:"+emptyCount);
                // The fifth all-zero reply in a row aborts with 5632 and returns true. Any reply
                // that is not all zeros resets emptyCount to 0.
                if (emptyCount >= 5) {
                    PrinterConstants.abortRequested = true;
                    handleException(new JCPrinter.PrinterException(5632));
                    return true;
                }
            }else{
                emptyCount = 0;
            }

            // The state is checked again because it can change during the read. Here a stop state
            // returns false, unlike the entry check, which returns true.
            if (printState.get() == 0||printState.get() == 3 ||printState.get() == 4) {
                //在读打印状态时，中断打印
                return false;
            }
            int index = ByteArrayMatcher.indexOfSubarray(realData, PrinterConstants.STATUS_HEADER);
            if (index != -1) {
                //检测包是否完整
                try {
                    // The header bytes 0x55 0x55 0xB3 at index are confirmed before any field is
                    // read.
                    if ((realData[index] == (byte) (0x55)) && (realData[index + 1] == (byte) (0x55)) && (realData[index + 2] == (byte) (0xB3))){
                        byte reslat = realData[index + 3];
                        // If the tail bytes do not match, the packet is treated as incomplete and
                        // false is returned. When the state is 1 and isRetry is set, it also
                        // counts toward waitCount.
                        if (realData[index + 5 + reslat] != (byte) (0xAA) || realData[index + 6 + reslat] != (byte) (0xAA)) {
                            PrintLog.debug("B32V3PrintTask","waitProgress","包不完整："+HexByteUtils.bytesToHexDebugString(realData));
                            if (printState.get() == 1 && isRetry) {
                                //已经发送了数据
                                waitCount++;
                            }
                            return false;
                        }
                        if (realData.length >= index + 10) {
                            // sparePacket is read big-endian from the unsigned bytes at index+8
                            // and index+9. For example, 0x00 and 0x10 give 16.
                            sparePacket = HexByteUtils.toUnsignedInt(realData[index + 8])<<8;
                            sparePacket += HexByteUtils.toUnsignedInt(realData[index + 9]);
                            PrintLog.debug("B32V3PrintTask","waitProgress","sparePacket is " + sparePacket);
                        }
                        if (realData.length >= index + 6) {
                            //判断页码的时候也要判断进度
                            int page = (realData[index + 4] << 8) +
                                    HexByteUtils.toUnsignedInt(realData[index + 5]);
                            // The status byte at index+6 is kept in lastStatus. A change resets
                            // waitCount, so only an unchanging status keeps counting toward the
                            // timeout.
                            int state = HexByteUtils.toUnsignedInt(realData[index + 6]);
                            if (state != lastStatus) {
                                lastStatus = state;
                                waitCount = 0;
                            }
                            //整页处理
                            if (page != lastPage) {
                                // Any page advance also resets waitCount.
                                waitCount = 0;
                                PrintLog.info("B32V3PrintTask","waitProgress","page:" + page + "   lastPage:" + lastPage + " byte：" + HexByteUtils.bytesToHexDebugString(realData));
                                int allDone = page - lastPage;
                                lastPage = page;
                                PrintLog.info("B32V3PrintTask","waitProgress","   设置lastPage:" + lastPage);
                                if (pagePrintTask != null) {
                                    // The loop condition checks pagePrintTask again because it
                                    // becomes null once the last queued task completes.
                                    for (int i = 0; i < allDone && pagePrintTask != null; i++) {
                                        pagePrintTask.decrementRemain();
                                        //记录总完成数
                                        totalPrintCount--;
                                        PrintLog.info("B32V3PrintTask","waitProgress","pagePrintTask:"+pagePrintTask.toString());
                                        SystemClock.sleep(10);
                                        HashMap<String, Object> extras = new HashMap<>();
                                        extras.put("time", 0);
                                        if (2050 == JCPrinter.printerType || 2052 == JCPrinter.printerType) {

                                            byte rfidLengh = realData[index + 12];
                                            if (rfidLengh > 0) {
                                                if (realData.length > (index + 13 + rfidLengh)) {
                                                    String rfids = HexByteUtils.bytesToHex(Arrays.copyOfRange(realData, index + 13, index + 13 + rfidLengh));
                                                    PrintLog.info("B32V3PrintTask","waitProgress","   rfids:" + rfids);
                                                    if (!TextUtils.isEmpty(rfids)) {
                                                        extras.put("rfid", rfids);
                                                        extras.put("carbonUsed", ((PageData) pagePrintTask.tag).heightMm);//碳带使用量
                                                    }
                                                }
                                            }
                                        }
                                        fillPageInfo(extras, realData, index, reslat);
                                        notifyStatusWithExtras(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted(),extras);
                                        //进度转换
                                        if (notifyEnabled) {
                                            double h = (((PageData) pagePrintTask.tag).orientation != 90) && (((PageData) pagePrintTask.tag).orientation != 270) ? ((PageData) pagePrintTask.tag).heightMm :  ((PageData) pagePrintTask.tag).widthMm;
                                            notifyProgress(h);
                                        }
                                        if (pagePrintTask.isComplete()) {
                                            // The queue is advanced under stateLock, the same lock
                                            // sendPageInfo holds while it sends page start, header
                                            // and end.
                                            synchronized (stateLock) {
                                                pendingTasks.remove(pagePrintTask);
                                                if (pendingTasks.size() > 0) {
                                                    pagePrintTask = pendingTasks.get(0);
                                                }else{
                                                    pagePrintTask = null;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // receivedState is taken from the byte at index+11 only when the reply
                        // reaches that far.
                        if (realData.length >= index + 12)
                            receivedState = realData[index + 11];
                        // A positive byte at index+10 marks a printer error. It is mapped through
                        // PaperSizeTable.lengthForCode, a mapping of 0 becomes 0xFF00, and true
                        // ends the wait.
                        if (realData.length >= index + 11 && realData[index + 10] > 0) {
                            //检测是否有异常
                            int errorCode = PaperSizeTable.lengthForCode(realData[index + 10]);
                            handleException(new JCPrinter.PrinterException(errorCode != 0 ? errorCode : 0xFF00));
                            return true;
                        }
                    }

                } catch (IndexOutOfBoundsException e) {
                }
            }
            //检测打印机异常 ERROR_HEADER
            index = ByteArrayMatcher.indexOfSubarray(realData, PrinterConstants.ERROR_HEADER);
            // An error packet starts with 0x55 0x55 0xDB and carries its code at index+4, so the
            // reply must be longer than index+4.
            if (index != -1 && realData.length > (index + 4) && realData[index] == (byte) (0x55) && realData[index + 1] == (byte) (0x55) && (realData[index + 2] == (byte) (0xDB))) {
                //检测是否有异常
                int errorCode = PaperSizeTable.lengthForCode(realData[index + 4]);
                handleException(new JCPrinter.PrinterException(errorCode != 0 ? errorCode : 0xFF00));
                return true;
            }
            // waitCount grows only while state is 1 and isRetry is set. It is what drives the
            // timeout below.
            if(printState.get() == 1 && isRetry){
                //已经发送了数据
                waitCount++;
            }
            // Once waitCount exceeds maxWaitCount, abortRequested is set and code 5644 is thrown
            // to the caller rather than passed to handleException.
            if (waitCount > maxWaitCount) {
                PrintLog.debug("B32V3PrintTask","waitProgressAlways","超时抛出异常：");
                PrinterConstants.abortRequested = true;
                throw new JCPrinter.PrinterException(5644);
            }
        // false tells the caller to keep polling.
        return false;
    }

    @Override
    public void sendPageInfo(PageTask pagePrintTask){
        //允许进度通知
        notifyEnabled = true;
        //发送页信息
        synchronized (stateLock) {
            PrintLog.debug("B32V3PrintTask", "sendPageInfo", "获得printLock锁");
            // If the state is 0, 3 or 4 when stateLock is acquired, the method returns before page
            // start is sent.
            if (printState.get() == 0 ||printState.get() == 3 ||printState.get() == 4) {
                PrintLog.debug("B32V3PrintTask", "sendPageInfo", "state： " + printState.get());
                //加速退出
                return;
            }
            // Page start must go before the header, and the optional RFID payload follows the
            // header, all under stateLock.
            sendPageStart();
            //发送打印页数信息
            sendPageHeader(pagePrintTask);

            //可选写入RFID
            if(pagePrintTask.payload != null && pagePrintTask.payload.length > 0 && (2050 == JCPrinter.printerType || 2052 == JCPrinter.printerType)){
                // The RFID payload is sent only for printer types 2050 and 2052, and only when the
                // payload is not empty.
                writeRfid(pagePrintTask.payload);
            }
        }

        //发送页数据
        sendPageData((PageData) pagePrintTask.tag);
        // Page data is sent without holding stateLock. The state is checked again afterwards, so a
        // stop during the transfer skips sendEndPage.
        synchronized (stateLock) {
            if (printState.get() == 0 ||printState.get() == 3 ||printState.get() == 4) {
                PrintLog.debug("B32V3PrintTask", "sendPageInfo", "state： " + printState.get());
                //加速退出
                return;
            }

            //发送打印页结束信息
            sendEndPage();
        }
    }

    /**
     * The payload is sent with DataSend.sendPrintData. A result of -3 throws code 0x1400, which
     * propagates because only IOException is caught. A result of 0 logs success. Any other result,
     * or an IOException, logs fail and returns normally.
     */
    public final void writeRfid(byte[] bleByte){
        PrintLog.debug("B32V3PrintTask", "sendWriteRFID", HexByteUtils.bytesToHexDebugString(bleByte));
        try {
            int nRet = DataSend.sendPrintData(bleByte, outputStream, inputStream, callback);
            if (nRet == -3) {
                throw new JCPrinter.PrinterException(0x1400);
            }
            if (nRet == 0) {
                PrintLog.debug("B32V3PrintTask", "sendWriteRFID", "success");
                return;
            }
        } catch (IOException e) {
        }
        PrintLog.debug("B32V3PrintTask", "sendWriteRFID", "fail");
    }


    /**
     * This hook does nothing here, so extras reaches notifyStatusWithExtras unchanged.
     */
    @Override
    public void fillPageInfo(HashMap extras, byte[] realData, int index, int reslat){

    }

    /**
     * The first and third entries come from getScaleRatio(printType). The second and fourth are the
     * row padding, or 0 when it is not positive. boxWidth is truncated, so 48.9 is passed as 48.
     */
    @Override
    public int[] buildMarginSizes(int printType, int orientation, double boxWidth, double boxHeight){
        int pixels = RowLayout.computeRowPadding(orientation, (int) (boxWidth), (int) boxHeight, RowLayout.ROW_FULL, getPrintDensity());
        if (pixels > 0) {
            return new int[]{toPixels(getScaleRatio(printType)), pixels, toPixels(getScaleRatio(printType)), pixels};
        }
        return new int[]{toPixels(getScaleRatio(printType)),0,toPixels(getScaleRatio(printType)),0};
    };

    /**
     * The value 864 is also the density passed to computeRowPadding in buildMarginSizes.
     */
    @Override
    public int getPrintDensity(){
        return 864;
    };

    @Override
    public float getScale(){
        return 11.81f;
    };

    /**
     * Only 2 gives 1.0; every other value gives 0.0, which toPixels then converts for the side
     * margins.
     */
    public double getScaleRatio(int scaleRatio){
        switch (scaleRatio){
            case 2:
                return 1.0f;
            default:
                return 0.0f;

        }
    }
}
