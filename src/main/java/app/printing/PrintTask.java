/*
 * Drives one label printer through a vendor barcode SDK and a raw port, printing each page bitmap
 * as a label and reporting the outcome to a PrintCallback. startCommit sets the inherited status
 * to 1, and then sendPageData stores the page and runs printPage. printPage checks the printer
 * with the ~HS query, renders the bitmap through the SDK and reads a 21-byte page-status frame
 * after each copy, until the job completes or status leaves 1. Errors set status to 4 and go to
 * the callback as numeric codes. finishJob, beginJob and endJob move status to 2 or 0 and use the
 * shared lock and done flag to coordinate with the print loop.
 */
package app.printing;

import android.graphics.Bitmap;
import android.os.Handler;

import callback.PrintCallback;
import app.config.PrintLog;
import app.logging.HexByteUtils;
import app.logging.MathUtil;
import app.logging.RowLayout;
import app.packet.PageTask;
import port.PrinterPort;

import com.melbebex.www.jcprintersdk.printer.AbstractImagePrintJob;
import com.snbc.sdk.barcode.enumeration.PaperMode;
import com.snbc.sdk.barcode.enumeration.PrinterDirection;

import printer.bpl.PrinterSdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Print task for SNBC barcode printers.
 */

public class PrintTask extends AbstractImagePrintJob {
    /**
     * Raw port for the ~HS query and page-status frames, while printer drives label rendering
     * through the SDK.
     */
    public PrinterPort connection;
    public PrinterSdk printer;
    public int statusCode = -100;
    public Handler handler = new Handler();
    public int density = 8;
    /**
     * Page being printed; set by sendPageData and cleared by beginJob, which makes the print loop
     * exit at its next check.
     */
    public PageTask currentJob = null;
    /**
     * Only stores the SDK handle and the port, with no I/O; the port must already be usable before
     * printPage runs.
     */
    public PrintTask(PrinterSdk printer, PrinterPort connection) {
        this.printer = printer;
        this.connection = connection;
    }


    /**
     * Uses the character's position in the upper-case digit string, so 'A' gives 10 and any other
     * character, lowercase included, gives -1.
     */
    public static byte hexDigitToByte(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    /**
     * Upper-cases the input, then packs each pair of digits high nibble first, so "1a" becomes
     * 0x1A (26). A trailing odd digit is dropped, and null or empty input returns null.
     */
    public static byte[] hexStringToBytes(String data) {
        if (data != null && !data.equals("")) {
            String hexString = data.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; ++i) {
                int pos = i * 2;
                bytes[i] = (byte) (hexDigitToByte(hexChars[pos]) << 4 | hexDigitToByte(hexChars[pos + 1]));
            }
            return bytes;
        } else {
            return null;
        }
    }

    /**
     * Set true when a page succeeds or fails, and reset by startCommit; beginJob polls it to learn
     * whether printing reached an end.
     */
    public boolean done;
    public boolean isPause;
    public int paperType;


    /**
     * Prepares a new job: status 1 lets printPage's loop run, and done and isPause are cleared.
     */
    @Override
    public void startCommit(PrintCallback callback, InputStream inputStream,OutputStream outputStream) {
        this.callback=callback;
        done = false;
        status = 1;
        isPause=false;
    }

    /**
     * Stops the SDK print control, ignoring any failure, and always returns true with status reset
     * to 0.
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream,PrintCallback callback) {
        PrintLog.debug(PrintTask.class.getSimpleName(), "endJob", "end");
        try {
            printer.getPrintControl().stop();
        }catch (Exception e){

        }
        status = 0;
        return true;
    }


    /**
     * Runs printPage on the calling thread, so the call blocks until every copy of the page is
     * printed or printing stops.
     */
    @Override
    public void sendPageData(PageTask task,String fileName,String pageNo) {
        currentJob = task;
        printPage();
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream,PrintCallback callback) {
        return beginJob();
    }

    /**
     * Clears currentJob so the print loop ends, then waits up to 6000 polls of 5 ms (at least 30
     * s) for done before stopping the printer. notifyAll wakes any thread waiting on lock, and the
     * return value says whether done was seen before the timeout.
     */
    @Override
    public boolean beginJob() {
        super.beginJob();
        status = 0;
        currentJob = null;
        boolean isDone = false;
        int loop = 0;
        while (loop < 6000) {
            if (done) {
                isDone = true;
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
            ++loop;
        }
        try {
            PrintLog.debug(PrintTask.class.getSimpleName(),"cancelPrint","开始发送取消");
            printer.getPrintControl().stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        status = 0;
        synchronized (lock) {
            lock.notifyAll();
        }
        PrintLog.debug(PrintTask.class.getSimpleName(),"cancelPrint","end");
        return isDone;
    }

    /**
     * Returns a four-element array in which only the second value is computed, from the source
     * size, orientation and the 832-dot row width.
     */
    @Override
    public int[] calculateMargins(int srcWidth,int height,int orientation, int printableWidth) {
        return new int[]{0, RowLayout.computeRowPadding(srcWidth, height, orientation, RowLayout.ROW_PARTIAL, getRowWidth()),0,0};
    }

    /**
     * Multiplies by getPrinterDpi (8) and rounds any fractional part up: 2.3 mm gives 18.4, so 19
     * dots, while 2.5 mm gives exactly 20.
     */
    @Override
    public int mmToDots(double mmValue) {
        double dotsValue = mmValue * getPrinterDpi();
        return (int) ((dotsValue - Math.floor(dotsValue)) >= 0.0000000001 ? (int) dotsValue + 1 : (int) dotsValue);
    }

    /**
     * From error status 4 it moves straight to 2 and wakes one waiter on lock. Otherwise it waits
     * up to about 30 s while printState is 1, a page in flight, before setting status 2. Both
     * paths report notifyPause(true).
     */
    @Override
    public void finishJob(){
        if(status==4){
            status = 2;
            synchronized (lock){
                lock.notify();
            }
            needCommitData=true;
            if (callback != null) {
                callback.notifyPause(true);
            }
        }else{
            int loop = 0;
            while (printState==1 && ++loop <= 6000) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                }
            }
            status = 2;
            PrintLog.debug("SNBCPrintTask", "pausePrint", "pause  begin");
            synchronized (lock) {
                PrintLog.debug("SNBCPrintTask", "pausePrint", "pause  true");
                if (callback != null) {
                    callback.notifyPause(true);
                }
            }
        }
    }

    /**
     * 1 while a page is being sent and awaited, 2 after a page succeeds, 0 after a failed status
     * read.
     */
    public int printState=0;
    public boolean needCommitData=true;

    /**
     * Maps the two status bytes to one error code by checking the bits in order, where each later
     * match overwrites the earlier result. For example 0x05 in byte 0 first gives 1794 for bit
     * 0x01, then 256 for bit 0x04, so the result is 256. With no bits set the result is 5632.
     */
    public int parseStatus(byte[] status) {
        PrintLog.info("SNBCPrintTask", "StateAnalysis", "status " + HexByteUtils.bytesToHexString(status));
        int ret=5632;
        if ((status[0] & 0x01) == 0x01) {
            ret= 1794;
        }
        if ((status[0] & 0x02) == 0x02) {
            ret= 5632;
        }
        if ((status[0] & 0x04) == 0x04) {
            ret= 256;
        }
        if ((status[0] & 0x08) == 0x08) {
            ret= 512;
        }
        if ((status[0] & 0x10) == 0x10) {
            ret= 768;
        }
        if ((status[0] & 0x20) == 0x20) {
            ret= 2048;
        }
        if ((status[1] & 0x01) == 0x01) {
            ret= 3584;
        }
        if ((status[1] & 0x02) == 0x02) {
            ret= 2048;
        }
        return ret;
    }



    /**
     * Uses the first matching bit of byte 0 in the order 0x02, 0x01, 0x04, 0x08, 0x20, so 0x03
     * returns 256. Bit 0x10 and byte 1 are not checked, and 0 means no error.
     */
    public int errorCodeFromStatus(byte[] status) {
        if ((status[0] & 0x02) == 0x02) {
            return 256;
        }
        if ((status[0] & 0x01) == 0x01) {
            return 512;

        }
        if ((status[0] & 0x04) == 0x04) {
            return 2304;
        }
        if ((status[0] & 0x08) == 0x08) {
            return 1792;
        }
        if ((status[0] & 0x20) == 0x20) {
            return 3584;
        }
        return 0;
    }


    // Sends ~HS and packs the reported flags into stateValue[0]; returns 0 on success, 1 otherwise
    public final int readPrinterStatus(byte[] stateValue) throws IOException, InterruptedException {
        String strCmd;
        byte[] szData;
        if (stateValue.length < 1) {
            return 1;
        }
        // Clears pending input so a stale reply is not parsed as the answer to this query.
        connection.clear();
        szData = new byte[256];
        int nDataLen = 0;
        strCmd = new String("~HS\r\n");
        connection.write(strCmd);
        // Polls every 100 ms until at least 82 bytes arrive or more than 2 s pass; only a reply of
        // exactly 82 bytes is accepted.
        Calendar startTime = Calendar.getInstance();
        while (true) {
            Calendar nowTime = Calendar.getInstance();
            nDataLen = connection.read(szData);
            long elapsedMs = nowTime.getTimeInMillis() - startTime.getTimeInMillis();
            if (nDataLen >= 82 || elapsedMs > 2000) {
                break;
            }
            Thread.sleep(100);
        }
        if (nDataLen != 82) {
            return 1;
        }
        // The reply is read as two CRLF-separated lines of comma-separated numeric flags, needing
        // at least 12 fields on the first line and 10 on the second.
        String all = new String(szData);
        String[] strArr = all.split("\r\n");
        if (strArr.length < 2) {
            return 1;
        }
        String[] line0Fields = strArr[0].split(",");
        if (line0Fields.length < 12) {
            return 1;
        }
        String[] line1Fields = strArr[1].split(",");
        if (line1Fields.length < 10) {
            return 1;
        }
        // Each flag equal to 1 sets its own bit: first-line fields 1, 4, 11 and 2 give 0x01, 0x04,
        // 0x08 and 0x10, and second-line fields 2 and 3 give 0x02 and 0x20.
        stateValue[0] = 0x00;
        if (Integer.valueOf(line0Fields[1]) == 1)
        {
            stateValue[0] = (byte) (stateValue[0] | (byte) 0x01);
        }
        if (Integer.valueOf(line1Fields[2]) == 1)
        {
            stateValue[0] = (byte) (stateValue[0] | (byte) 0x02);
        }
        if (Integer.valueOf(line0Fields[4]) == 1)
        {
            stateValue[0] = (byte) (stateValue[0] | (byte) 0x04);
        }
        // The final character of the last first-line field is dropped before it is parsed as a
        // number.
        String lastField = new String(line0Fields[11]).substring(0, line0Fields[11].length() - 1);
        if (Integer.valueOf(lastField) == 1)
        {
            stateValue[0] = (byte) (stateValue[0] | (byte) 0x08);
        }
        if (Integer.valueOf(line0Fields[2]) == 1)
        {
            stateValue[0] = (byte) (stateValue[0] | (byte) 0x10);
        }
        if (Integer.valueOf(line1Fields[3]) == 1)
        {
            stateValue[0] = (byte) (stateValue[0] | (byte) 0x20);
        }
        return 0;
    }


    /**
     * Setting done lets a waiting beginJob return true; the code reaches the callback only if one
     * was set in startCommit.
     */
    public final void reportError(int code) {
        done = true;
        if (callback != null) {
            callback.onErrorCode(code);
        }
    }

    /**
     * Marks the page as printed, counts one copy off the job and reports the page index and
     * printed count through the callback.
     */
    public void reportPageSuccess() {
        PrintLog.info("SNBCPrintTask", "onPrintSuccess", "onPrintSuccess");
        done = true;
        printState=2;
        needCommitData=true;
        PageTask job = currentJob;
        if (job != null) {
            job.decrementRemain();
            if (callback != null) {
                PrintLog.info("SNBCPrintTask", "onPrintSuccess", "detong print task onProgress " + job.toString());
                callback.notifyStatusWithExtras(job.getPageIndex(), job.getPrinted(), new HashMap<>());
            }
        }

    }


    public final void printPage() {
        int nReturn;
        // The page bitmap is carried in the job's tag; scaled sizes are only checked for being
        // negative, which gives error 1540.
        Bitmap mBitmap = (Bitmap) currentJob.tag;
        int nWidthClient = mBitmap.getWidth();
        int nHeightClient = mBitmap.getHeight();
        nWidthClient = (int) MathUtil.scale(nWidthClient,getPrinterDpi());
        nHeightClient = (int) MathUtil.scale(nHeightClient,getPrinterDpi());
        if (nWidthClient < 0 || nHeightClient < 0) {
            notifyError(1540);
            return;
        }

        // Checks the printer before the page: a failed query reports 5632, and any error bit
        // reports its code, both with status 4 and nothing printed.
        byte[] status = new byte[2];
        Arrays.fill(status, (byte) 0);
        if (queryStatus(status) != 0) {
            this.status = 4;
            reportError(5632);
            return;
        }
        int printError = errorCodeFromStatus(status);
        if (printError != 0) {
            this.status = 4;
            reportError(printError);
            return;
        }
        needCommitData=true;
        // One pass per copy, repeating until the job is complete, currentJob is cleared or status
        // leaves 1.
        while (true) {
            PageTask job = currentJob;
            if (job == null || job.isComplete() || this.status != 1) {
                break;
            }
            PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "begin");
            synchronized (lock) {
                if (this.status == 2) {
                    lock.notify();
                    break;
                }
                printState= 1;

                PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "wait for progress  needCommitNewData:" + needCommitData);

                // Renders the bitmap at its pixel size as a single label; exceptions here are
                // swallowed, so the page-status read below decides success or failure.
                try {
                    printer.getPrintControl().prepare();
                    printer.getPrinterSettings().setDirection(PrinterDirection.Normal);
                    printer.getLabelGraphics().setLabelSize(mBitmap.getWidth(), mBitmap.getHeight());
                    printer.getLabelGraphics().drawBitmap(0, 0, mBitmap);
                    printer.getPrintControl().printLabels(1, 1);
                } catch (Exception e) {

                }


                try {
                    int[] pageNumberPrinted = new int[1];
                    int[] bTake = new int[1];
                    byte[] Status = new byte[2];
                    Arrays.fill(Status, (byte) 0);
                    // Blocks up to about 6 s for the printer's frame for this page.
                    nReturn = readPageStatus(pageNumberPrinted, bTake, Status);

                    if (nReturn == 0) {
                        // A take flag of 0 counts as success; lock.wait(10) releases lock briefly
                        // so waiters such as finishJob can run before the next copy.
                        if (bTake[0] == 0)
                        {
                            reportPageSuccess();
                            lock.wait(10);
                        } else
                        {
                            done = true;
                            this.status = 4;
                            int code = parseStatus(Status);
                            reportError(code);
                        }

                    } else {
                        // On timeout or a bad frame the Status bytes stay zero, so parseStatus
                        // gives 5632.
                        PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "nReturn" + nReturn + "   Status:   Status[0] " + Status[0] + "  Status[1] " + Status[1]);
                        needCommitData=true;
                        this.done = true;
                        printState=0;
                        this.status = 4;
                        int code = parseStatus(Status);
                        reportError(code);
                    }
                } catch (Exception ex) {
                    done = true;
                    this.status = 4;
                    ex.printStackTrace();
                }
            }
            PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "end");
        }
        PrintLog.debug(PrintTask.class.getSimpleName(), "printPage", "exit print loop");
    }

    /**
     * Zeroes the buffer, then returns readPrinterStatus's 0 or 1, or 5 if the port read failed or
     * the wait was interrupted.
     */
    public int queryStatus(byte[] status) {
        Arrays.fill(status, (byte) 0);
        try {
            return readPrinterStatus(status);
        }catch (IOException e){
            e.printStackTrace();
        } catch (InterruptedException e){
            e.printStackTrace();
        }
        return 5;
    }

    // Waits up to 6 s for a 21-byte page status frame (STX ... LF) and parses its four fields
    public int readPageStatus(int[] pnumber, int[] bTake, byte[] bStatus) {

        byte[] szBuf = new byte[256];
        Arrays.fill(szBuf, (byte) 0);
        // Returns -2 when an output array is too small, -1 on timeout or a malformed frame, and 0
        // after filling all three outputs.
        if (pnumber.length < 1 || bTake.length < 1 || bStatus.length < 2)
            return -2;
        int realLen = 0;
        long beginTime;
        try {
            beginTime = Calendar.getInstance().getTimeInMillis();
            while (true) {
                long nowTime = Calendar.getInstance().getTimeInMillis();
                realLen = connection.read(szBuf);
                long elapsedMs = nowTime - beginTime;
                if ((realLen == 21 && szBuf[0] == 0x02 && szBuf[20] == 0x0A) || elapsedMs > (6000)) {
                    break;
                }
                Thread.sleep(100);
            }
        }catch (IOException e){
            e.printStackTrace();
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        byte[] responseBytes;

        responseBytes = new byte[17];
        Arrays.fill(responseBytes, (byte) 0);
        // The 17 bytes between the start byte 0x02 and the final 0x0A are split on single spaces
        // and must give exactly four fields: page count, take flag and two hex status bytes.
        if (realLen == 21 && szBuf[0] == 0x02 && szBuf[20] == 0x0A) {
            System.arraycopy(szBuf, 1, responseBytes, 0, 17);
            String response = new String(responseBytes);
            String[] values = response.split(" ");
            if (values.length == 4) {
                bTake[0] = Integer.valueOf(values[1]);
                // With take flag 0 the count is raised by one, so fields "12", "0", "04", "00"
                // give pnumber 13 and status bytes 0x04 and 0x00.
                if (bTake[0] == 0) {
                    pnumber[0] = Integer.valueOf(values[0]) + 1;
                } else {
                    pnumber[0] = Integer.valueOf(values[0]);
                }
                bStatus[0] = hexStringToBytes(values[2])[0];
                bStatus[1] = hexStringToBytes(values[3])[0];
                return 0;
            }
        }
        return -1;

    }

    /**
     * Maps 1 to web sensing, 2 to mark sensing and 3 to continuous paper, and any other value
     * returns -3 without touching paperType. paperType becomes 2 for mode 1, 3 for mode 2, and 0
     * for mode 3, or 3 if the SDK call throws.
     */
    public int setPaperMode(int paperMode) {
        int mode=3;
        switch (paperMode){
            case 1:
                try {
                    printer.getPrinterSettings().setMediaMode(PaperMode.WebSensing);
                    mode=2;
                }catch (Exception e){
                    mode=2;
                }
                break;
            case 2:
                try {
                    printer.getPrinterSettings().setMediaMode(PaperMode.MarkSensing);
                }catch (Exception e){

                }
                break;
            case 3:
                try {
                    printer.getPrinterSettings().setMediaMode(PaperMode.Continue);
                    mode=0;
                }catch (Exception e){
                    mode=3;
                }
                break;
            default:
                return -3;
        }
        this.paperType = mode;
        return 0;
    }

    /**
     * Accepts 0 to 30 inclusive and returns -3 otherwise; an I/O failure or interrupt from the SDK
     * returns -1.
     */
    public int setDarkness(int darkness) {
        if (darkness >= 0 && darkness <= 30) {
            try{
                printer.getPrinterSettings().setDarkness(darkness);
                return 0;
            }catch (IOException e){
                e.printStackTrace();
            } catch (InterruptedException e){
                e.printStackTrace();
            }
            return -1;
        }
        return -3;
    }

    @Override
    public int getPrinterDpi() {
        return 8;
    }
    /**
     * Print row width in dots, used by calculateMargins for the row padding.
     */
    public int getRowWidth(){
        return 832;
    }


}
