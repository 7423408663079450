/*
 * Provides a shared, lazily created print task for D11-style printers, overriding the parent's
 * reply parsing, cancel and page-start steps. waitAndCheckPrintQuantity blocks in awaitStreamData
 * until bytes arrive, rejects any reply that contains one of eight mode frames, and hands the rest
 * to checkPrintQuantity, which reads a 16-bit page count after FRAME_HEADER. cancelJob holds
 * progressLock, sets printState to 3 and runs endPrintWaitPage, which sends a cancel up to twice
 * and then polls the end instruction up to 100 times, reporting each 0xe0 page frame as progress.
 * printState is shared with the parent: failures set it to 4, which ends waits at once, while 2
 * and 3 end a wait only when no data is waiting.
 */
package brabeto;

import android.graphics.Bitmap;

import app.config.PrintLog;
import app.logging.HexByteUtils;
import app.logging.RowLayout;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import heartbeat.FeatureSwitch;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;
import printer.protocol.SimpleCommandFrames;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class D11PrintTask extends app.rfid.printer.D11PrintTask {
    public static volatile D11PrintTask instance;

    public int pagesPrinted = 0;
    public int pagesTotal = 0;
    public List<Bitmap> pageBitmaps = new ArrayList<>();

    // 等待输入流有数据，任务结束或取消时提前返回，超过 1000 次重试抛出异常
    private void awaitStreamData(InputStream inputStream, int retryCount, int available) throws IOException {
        // Both arguments are copies, and callers pass 0 and 0, so the loop always checks the
        // stream at least once. printState is read before available(): state 4 returns even if
        // data is waiting.
        while (available == 0) {
            int status = this.printState.get();
            if (status == 4) {
                return;
            }
            available = inputStream.available();
            if (available == 0 && (status == 2 || status == 3)) {
                return;
            }
            ++retryCount;
            try {
                // Each empty check adds a 10 ms sleep, so 1000 retries give up after roughly 10
                // seconds with error 5644.
                if (retryCount > 1000) {
                    throw new JCPrinter.PrinterException(5644);
                }
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                // The retry was already counted before the sleep, so an interrupt only shortens
                // the wait for this pass.
                continue;
            }
        }
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when several
     * threads call this at the same time.
     */
    public static D11PrintTask getInstance() {
        if (instance == null) {
            synchronized (D11PrintTask.class) {
                if (instance == null) {
                    instance = new D11PrintTask();
                }
            }
        }
        return instance;
    }

    @Override
    public int checkPrintQuantity(byte[] readDatas) {
        PrintLog.info("D11PrintTask","checkPrintQuantity","SDK-功能测试-解析页码数据-数据为:"+HexByteUtils.bytesToHexDebugString(readDatas));
        int pageQuantity = -1;
        int position = this.indexOfBytes(readDatas, PrinterConstants.FRAME_HEADER, 0, readDatas.length);
        // The check position+5 < length ensures both count bytes exist. Byte 4 after the header is
        // the high byte and byte 5 the low byte, so 0x01 and 0x2C give 1 * 256 + 44 = 300. A
        // missing header or a short reply returns -1.
        if (position != -1 && position+5 < readDatas.length) {
            int high = HexByteUtils.toUnsignedInt(readDatas[position+4]);
            int low = HexByteUtils.toUnsignedInt(readDatas[position+5]);
            pageQuantity = low + high * 256;
        }
        PrintLog.info("D11PrintTask","checkPrintQuantity","SDK-功能测试-解析页码数据-解析完成页码为:"+pageQuantity);
        return pageQuantity;
    }

    @Override
    public boolean endPrintWaitPage(OutputStream outputStream, InputStream inputStream) throws InterruptedException {
        PrintLog.debug("D11PrintTask","endPrintWaitPage","begin");
        byte[] bytes;
        boolean acknowledged = false;
        // 先取消打印
        for (int i = 0; i < 2; i++) {
            bytes = DataSend.printCancelSend(outputStream, inputStream);
            if (bytes != null) {
                int index = indexOfBytes(bytes, PrinterConstants.FRAME_HEADER, 0, bytes.length);
                if (index != -1 && bytes[index] == (byte) 0x55 && bytes[index + 1] == (byte) 0x55) {
                    // A page-done frame in the same reply still counts: the remaining count is
                    // decremented and progress is sent before the cancel reply is checked.
                    if (bytes[index + 2] == (byte) 0xe0) {
                        this.pagePrintTask.decrementRemain();
                        PrintLog.debug("D11PrintTask","endPrintWaitPage","onProgress:" + pagePrintTask.getPrinted());
                        this.notifyStatus(this.pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                    }
                }
                index = indexOfBytes(bytes, PrinterConstants.FRAME_HEADER_PAGE, 0, bytes.length);
                if (index != -1) {
                    try {
                        if (bytes[index] == (byte) 0x55 && bytes[index + 1] == (byte) 0x55 && bytes[index + 2] == (byte) 0xd0) {
                            if (bytes[index + 4] == 1) {
                                acknowledged = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (!acknowledged) {
            // 不成功
            PrintLog.debug("D11PrintTask","endPrintWaitPage","取消失败:");
        }
        // 再等待结束指令
        acknowledged = false;
        // The flag was reset so that this phase is judged on its own. There are at most 100 polls,
        // each after a 100 ms sleep, so about 10 seconds plus the send time. A null reply skips
        // the poll without other action.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            bytes = DataSend.sendEndInstructionWait(outputStream, inputStream);
            if (bytes == null) {
                continue;
            }
            int index = indexOfBytes(bytes, PrinterConstants.FRAME_HEADER, 0, bytes.length);
            if (index != -1 && bytes[index] == (byte) 0x55 && bytes[index + 1] == (byte) 0x55) {
                if (bytes[index + 2] == (byte) 0xe0) {
                    this.pagePrintTask.decrementRemain();
                    PrintLog.debug("D11PrintTask","endPrintWaitPage","onProgress:" + pagePrintTask.getPrinted());
                    this.notifyStatus(this.pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                }
            }
            index = indexOfBytes(bytes, PrinterConstants.FRAME_HEADER_END, 0, bytes.length);
            // The check index + 4 < length guards the read of the fifth byte, the status that must
            // equal 1.
            if (index != -1 && index + 4 < bytes.length && bytes[index] == (byte) 0x55 && bytes[index + 1] == (byte) 0x55) {
                if (bytes[index + 2] == (byte) 0xf4) {
                    if (bytes[index + 4] == 1) {
                        acknowledged = true;
                        break;
                    }
                }
            }
        }

        if (!acknowledged) {
            // 不成功
            PrintLog.debug("D11PrintTask","endPrintWaitPage","end");
            // notifyError is not raised when the job is already in state 4, but false is still
            // returned.
            if (this.printState.get() != 4) {
                // The error code 5632 is reported with the current state. The method returns false
                // in either case.
                this.callback.notifyError(5632, this.printState.get());
            }
            return false;
        }
        PrintLog.debug("D11PrintTask","endPrintWaitPage","end");
        return true;

    }

    @Override
    public int sendFixedCommandIfSupported(String firmwareVersion, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // The string is parsed as a number: "2.9" skips the command and returns 0, while "3.0" or
        // higher sends it and returns its result.
        if (Double.parseDouble(firmwareVersion) >= 3.0) {
            return DataSend.sendFixedCommand(outputStream, inputStream, callback);
        }
        return 0;
    }

    @Override
    public void checkPrintResult() {
        //版本三以上都发送校验指令，
        int lastCheckResult = sendFixedCommandIfSupported(this.deviceAddress, this.outputStream, this.inputStream, this.callback);
        // Only -3 and -1 raise an exception, and that code becomes the exception code. A 0 from a
        // skipped command passes.
        if (lastCheckResult == -3 || lastCheckResult == -1)
            throw new JCPrinter.PrinterException(lastCheckResult);

    }

    @Override
    public int waitAndCheckPrintQuantity(InputStream inputStream) {
        try {
            awaitStreamData(inputStream, 0, 0);
            // The buffer is sized to what is available right after the wait, so bytes arriving
            // later are left for the next read. If the wait ended on a cancel with no data, the
            // buffer has length 0 and the count parse returns -1.
            byte[] readDatas = new byte[inputStream.available()];
            DataSend.readAvailable(inputStream, readDatas);
            // Modes 1 to 8 are checked in order. The first one found sets the global error flag
            // and state 4, then throws i << 8, so mode 3 gives code 768.
            for (int i = 1; i <= 8; i++) {
                byte[] modePrefix = SimpleCommandFrames.buildSetModeFrame(i);
                if (PrinterParser.containsSequence(readDatas, modePrefix)) {
                    PrinterConstants.errorDetected = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            // 打印页码解析
            return checkPrintQuantity(readDatas);
        } catch (IOException e) {
            // Any IOException from the wait or the read becomes error 5632.
            throw new JCPrinter.PrinterException(5632);
        }
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // The sequence is reset to 0x01 before the parent's end logic runs.
        printSequence = 0x01;
        return super.endJob(outputStream, inputStream, callback);
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        PrintLog.debug(D11PrintTask.class.getSimpleName(),"cancelJob","begin");
        boolean result;
        try {
            // The lock is held for the whole cancel exchange. State 3 is set first so that
            // awaitStreamData returns when no data is waiting.
            synchronized (progressLock) {
                printState.set(3);
                DataSend.running = true;
                boolean pollEnd = false;
                try{
                    pollEnd = endPrintWaitPage(outputStream, inputStream);
                    // result is only assigned here; if endPrintWaitPage throws, the method exits
                    // through the 5632 exception and result is never returned.
                    result = pollEnd;
                }catch(Exception e) {
                    PrintLog.debug("D11PrintTask", "cancelJob", "取消任务结束和等待页码抛出异常Constant.ErrorCode.COMMUNICATION_EXCEPTION");
                    throw new JCPrinter.PrinterException(5632);
                }
                this.pageIndex = 0;
                this.pageCursor = 0;
            }
        } finally {
            // The finally block runs on success and on a throw alike. It clears the seen paper
            // codes and the page task, and switches FeatureSwitch back on, which the heartbeat
            // loops check before each poll.
            PaperSizeTable.setSeenCodes(new byte[0]);
            this.pagePrintTask = null;
            FeatureSwitch.getInstance().setOn(true);
            this.pageIndex = 0;
            this.pageCursor = 0;
            PrintLog.debug(D11PrintTask.class.getSimpleName(),"cancelJob","end");
        }
        return result;
    }

    /**
     * 在 data[from,to) 中寻找第一次出现的 pattern 起始 index，失败返回 -1
     */
    @Override
    public int indexOfBytes(byte[] data, byte[] pattern, int from, int to) {
        if (data == null || pattern == null || data.length == 0 || pattern.length == 0) {
            return -1;
        }
        // The upper bound is clamped to data.length, and a start is tried only if the whole
        // pattern fits below that limit. With 10 bytes and a 3-byte pattern, the last start tried
        // is 7.
        int limit = Math.min(to, data.length);
        for (int i = from; i < limit; i++) {
            if (data[i] != pattern[0]) {
                continue;
            }
            // pattern 是否能完整放进来
            if (i + pattern.length > limit) {
                continue;
            }
            int j = 1;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int[] buildMarginSizes(int printZoom, int pageWidth, double leftMargin, double rightMargin) {
        // The margins are truncated to int, and the density is the fixed 96 from getPrintDensity.
        // A positive padding fills positions 1 and 3 of the array, and zero or a negative value
        // gives all zeros.
        int paddingMargin = RowLayout.computeRowPadding(pageWidth, (int) leftMargin, (int) rightMargin, RowLayout.ROW_FULL, getPrintDensity());
        if (paddingMargin > 0) {
            return new int[]{0, paddingMargin, 0, paddingMargin};
        } else {
            return new int[]{0, 0, 0, 0};
        }
    }

    @Override
    public void sendPageStart() {
        // Any nonzero result from the 0x10 command sets state 4 and throws 5637, so the page is
        // never reported as started.
        int ret = DataSend.sendRetryWithCount(outputStream, inputStream, 0x10,callback);
        if (ret != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        PrintLog.info("D11PrintTask","sendPageStart", "页开始成功");
    }

    /**
     * The total copy count is not kept.
     */
    @Override
    public void setTotalCopies(int totalCopies) {

    }

    @Override
    public int getPrintDensity() {
        // A fixed density, which is also the density used in buildMarginSizes.
        return 96;
    }

    @Override
    public float getScale() {
        return 8.0f;
    }
}
