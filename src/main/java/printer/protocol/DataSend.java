/*
 * Builds framed printer commands (55 55, command, length, payload, XOR checksum, AA AA), writes
 * them to an OutputStream and polls the InputStream for a reply that contains an expected byte
 * sequence. Low-level helpers write, wait about 500 ms for available bytes, read without waiting
 * and drain stale input. A family of retry loops is built on those helpers. The loops differ in
 * how many attempts they make, whether an unexpected reply leads to a resend, and whether the
 * outcome comes back as an int code, a filled byte array or a thrown PrinterException. The
 * per-command methods encode their arguments into a frame and hand it to one of those loops. All
 * state is static and shared: retryCount sets most attempt counts, some exchanges hold lock, and
 * readBytes and writeData synchronize on the class itself.
 */
package printer.protocol;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import app.config.PrintLog;
import app.logging.ByteArrayMatcher;
import app.logging.HexByteUtils;
import callback.ByteCallback;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import printer.info.PageParams;
import printer.info.PaperInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every member is static, so all callers share retryCount, lock and the class monitor used by
 * readBytes and writeData. Int results follow the helper that produced them: 0 means the expected
 * reply was seen, small negative values mark error, busy, action-exception or timeout outcomes,
 * and four-digit values such as 5632 are error codes that are either returned or thrown as
 * PrinterException.
 */
public class DataSend {
    public static volatile boolean statusFlag;
    /** Set while a job is being cancelled. */
    public static volatile boolean running;
    /**
     * Attempt count read afresh by most retry loops on every call, so changing it affects every
     * later exchange. Each attempt can wait about 500 ms in waitAvailable, so 10 silent attempts
     * take roughly 5 seconds before the caller gets a timeout result.
     */
    public static int retryCount = 10;//默认值
    /**
     * Monitor that some methods hold so one request and its reply are not interleaved with another
     * locked exchange. Several senders, such as the label and page parameter methods, run without
     * it. It is separate from the class monitor that readBytes and writeData synchronize on.
     */
    public static Object lock = new Object();


    /**
     * 发送默认参数指令
     */
    public static int sendDefaultCommand(OutputStream outputStream, InputStream inputStream) {
        // sendPrintStart has no failure return: it gives 0 on a PARAMS_OK_REPLY and throws
        // PrinterException otherwise. This method therefore returns 0 or throws, and a stream
        // failure is turned into code 5888.
        int errorType;
        byte[] recBytes = new byte[30];
        try {
            errorType = sendPrintStart(outputStream, inputStream, recBytes, PrinterConstants.DEFAULT_PARAMS_CMD, PrinterConstants.PARAMS_OK_REPLY, PrinterConstants.PARAMS_ERROR_REPLY);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5888);
        }

        return errorType;
    }

    /**
     * Holds lock for the whole exchange, so no other locked request can write between this frame
     * and its reply. Like sendDefaultCommand, it returns 0 or throws.
     */
    public static int sendQuantity(OutputStream outputStream, InputStream inputStream, int Quantity) {
        synchronized (lock) {
            byte[] recBytes = new byte[30];

            int errorType;
            try {
                // Splits Quantity into a high and a low byte, which is exact for 0 to 65535; for
                // 300 this gives 0x01 and 0x2C.
                byte BQuantity = (byte) (Quantity / 256);
                byte LQuantity = (byte) (Quantity % 256);
                // The seed 0x03 is command 0x01 XOR length 0x02, which matches the checksum
                // buildFrame would compute; for 300 the result is 0x03 ^ 0x01 ^ 0x2C = 0x2E.
                byte BCC = (byte) (0x03 ^ BQuantity ^ LQuantity);
                byte[] data = {0x55, 0x55, 0x01, 0x02, BQuantity, LQuantity, BCC, (byte) 0xaa, (byte) 0xaa};
                // Any IOException from the exchange is replaced by PrinterException 5888, so
                // callers see one exception type for both stream failures and printer errors.
                errorType = sendPrintStart(outputStream, inputStream, recBytes, data, PrinterConstants.PARAMS_OK_REPLY, PrinterConstants.PARAMS_ERROR_REPLY);
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5888);
            }

            return errorType;
        }
    }


    /**
     * 留白类型
     */
    public static int sendTwoParams(OutputStream outputStream, InputStream inputStream, int MachineTear, int MachineGap) {
        // Same lock discipline and 0-or-throw result as sendQuantity, with a seven-byte payload.
        synchronized (lock) {
            byte[] recBytes = new byte[30];

            int errorType;
            try {
                byte BMachineTear = (byte) (MachineTear / 256);
                byte LMachineTear = (byte) (MachineTear % 256);
                // The seed 0x06 is command 0x01 XOR length 0x07; the four zero payload bytes leave
                // the XOR unchanged, so only the tear bytes and the gap byte are mixed in.
                byte BCC = (byte) (0x06 ^ BMachineTear ^ LMachineTear ^ (byte) MachineGap);
                // Seven payload bytes matching length 0x07: MachineTear high and low, four zero
                // bytes, then MachineGap, of which only the low 8 bits are kept.
                byte[] data = {0x55, 0x55, 0x01, 0x07, BMachineTear, LMachineTear, 0x00, 0x00, 0x00, 0x00, (byte) MachineGap, BCC, (byte) 0xaa, (byte) 0xaa};
                errorType = sendPrintStart(outputStream, inputStream, recBytes, data, PrinterConstants.PARAMS_OK_REPLY, PrinterConstants.PARAMS_ERROR_REPLY);
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5888);
            }

            return errorType;
        }
    }

    /**
     * 打印方式
     */
    public static int sendThreeParams(OutputStream outputStream, InputStream inputStream, int PrintWay, int Direction, int Density) {
        synchronized (lock) {
            byte[] recBytes = new byte[30];

            int errorType;
            try {
                byte BPrintWay = (byte) (PrintWay / 256);
                byte LPrintWay = (byte) (PrintWay % 256);
                // The seed 0x09 is command 0x01 XOR length 0x08; the trailing ^ 0x00 terms and the
                // four zero payload bytes do not change the checksum.
                byte BCC = (byte) (0x09 ^ BPrintWay ^ LPrintWay ^ (byte) Direction ^ (byte) Density ^ 0x00 ^ 0x00);
                // Eight payload bytes: PrintWay high and low, four zeros, then Direction and
                // Density, each cut to its low 8 bits.
                byte[] data = {0x55, 0x55, 0x01, 0x08, BPrintWay, LPrintWay, 0x00, 0x00, 0x00, 0x00, (byte) Direction, (byte) Density, BCC, (byte) 0xaa, (byte) 0xaa};
                errorType = sendPrintStart(outputStream, inputStream, recBytes, data, PrinterConstants.PARAMS_OK_REPLY, PrinterConstants.PARAMS_ERROR_REPLY);
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5888);
            }

            return errorType;
        }
    }


    /**
     * 按指令码发送查询指令并判断打印机是否进入错误状态
     */
    public static int queryWithCode(int code, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // Returns sendAndCheck's result: 0 when a reply contains CHECK_CODE_REPLY, -3 on an
        // action-exception reply, 5632 after retryCount attempts. A nonzero code from
        // PaperSizeTable.scanReply is thrown rather than returned, and only an IOException maps to
        // -1.
        byte[] buffer = new byte[30];

        try {
            return sendAndCheck(outputStream, inputStream, callback, buffer, SimpleCommandFrames.queryFrame(code), PrinterConstants.CHECK_CODE_REPLY);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static byte[] readWaitPageNumber(OutputStream outputStream, InputStream inputStream) {
        // A single send with no retry. If sendOnce throws, the same 100-byte array is still
        // returned and may be partly filled by the read that came before the failure.
        byte[] recBytes = new byte[100];
        try {
            synchronized (lock) {
                recBytes = sendOnce(outputStream, inputStream, recBytes, PrinterConstants.WAIT_PAGE_NUMBER_CMD, PrinterConstants.WAIT_PAGE_NUMBER_REPLY);

            }
        } catch (IOException e) {
            PrintLog.debug("DataSend", "printWaitPageNumber", "IOException:" + e.getMessage());
            e.printStackTrace();
        }

        return recBytes;
    }

    /**
     * 打印页数
     */
    public static int sendPageCommand(int Page, OutputStream outputStream, InputStream inputStream, ByteCallback callback, boolean flag) {
        // Only the low 8 bits of Page are sent. 85 and -86 are the 0x55 and 0xAA framing bytes,
        // and 38 is command 39 XOR length 1, so Page 5 gets checksum 5 ^ 38 = 35. No lock is
        // taken.
        byte BPage = (byte) Page;
        int result;
        byte[] data = {85, 85, 39, 1, BPage, (byte) (BPage ^ 38), -86, -86};
        byte[] recBytes = new byte[20];
        try {
            // sendAndWaitResult returns 0, -1, -3 or -2. Here -1 covers three cases: an error
            // reply, no matching reply in retryCount attempts, and an IOException.
            result = sendAndWaitResult(outputStream, inputStream, recBytes, data, PrinterConstants.PAGE_COUNT_OK_REPLY, PrinterConstants.PAGE_COUNT_ERROR_REPLY, callback, flag);
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }


    /**
     * 判断打印机是否已就绪
     */
    public static int waitForReady(OutputStream outputStream, InputStream inputStream, ByteCallback callback, boolean flag) {
        // Sends STATUS_CMD and treats CONNECT_LEVEL_2_REPLY as ready, as well as the level 1 and
        // level 0 replies that sendAndWaitOk also accepts. The result is 0 for ready, -2 for busy,
        // and -1 for an error reply, no usable reply or an IOException.
        byte[] recBytes = new byte[20];

        int result;
        try {
            result = sendAndWaitOk(outputStream, inputStream, recBytes, PrinterConstants.STATUS_CMD, PrinterConstants.CONNECT_LEVEL_2_REPLY, PrinterConstants.READY_ERROR_REPLY, PrinterConstants.BUSY_REPLY, callback, flag);
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * 浓度
     */
    public static int sendDensity(int Density, OutputStream outputStream, InputStream inputStream, ByteCallback callback, boolean flag) {
        // A negative density such as -1 becomes 255, which is then sent as the byte 0xFF.
        if (Density < 0) {
            Density += 256;
        }

        byte BDensity = (byte) Density;
        int result;
        // 32 is command 33 XOR length 1, so a density of 8 gets checksum 8 ^ 32 = 40.
        byte[] data = {85, 85, 33, 1, BDensity, (byte) (BDensity ^ 32), -86, -86};
        byte[] recBytes = new byte[20];
        try {
            // Only the exchange runs under lock; the frame is built before the lock is taken.
            synchronized (lock) {
                // -4 means retryCount attempts brought no recognised reply. 0, -1, -3 and -2 mean
                // the OK reply, the error reply, an action exception and busy.
                result = sendAndWaitCallback(outputStream, inputStream, recBytes, data, PrinterConstants.DENSITY_OK_REPLY, PrinterConstants.DENSITY_ERROR_REPLY, callback, flag);
            }
        } catch (IOException e) {
            result = -1;
        }

        return result;
    }

    /**
     * 数据块
     */
    public static byte[] sendDataChunk(OutputStream outputStream, InputStream inputStream, byte[] byteData, int dataLength, ByteCallback callback, boolean flag) {
        byte[] recBytes = new byte[20];
        synchronized (lock) {
            try {
                // byteData is not sent. Only buildSelectFrame(9) goes out, and byteData with
                // dataLength is the pattern the reply must hold.
                recBytes = sendAndMatch(outputStream, inputStream, recBytes, SimpleCommandFrames.buildSelectFrame(9), byteData, dataLength, callback, flag);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // sendAndMatch allocates a fresh array sized to the bytes available, so the result's
        // length can differ from 20. After an IOException the original 20-byte buffer is returned
        // instead.
        return recBytes;
    }

    /**
     * 模式
     */
    public static int sendMode(int Mode, OutputStream outputStream, InputStream inputStream, ByteCallback callback, boolean flag) {
        byte BMode = (byte) Mode;
        int result;
        // 34 is command 35 XOR length 1, so mode 2 gets checksum 2 ^ 34 = 32.
        byte[] data = {85, 85, 35, 1, BMode, (byte) (BMode ^ 34), -86, -86};
        byte[] recBytes = new byte[20];
        try {
            // Unlike sendDensity, no lock is held around this exchange.
            result = sendAndWaitCallback(outputStream, inputStream, recBytes, data, PrinterConstants.MODE_OK_REPLY, PrinterConstants.MODE_ERROR_REPLY, callback, flag);
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * 查询直到打印机不再返回忙碌标记，最多等待3秒
     */
    public static byte[] waitUntilIdle(OutputStream outputStream, InputStream inputStream, ByteCallback callback, boolean flag) {
        byte[] recBytes = new byte[80];
        synchronized (lock) {
            try {
                // The first poll runs before the clock starts. Its own retries, up to retryCount
                // attempts with about 500 ms of idle reading each, are not counted against the 3
                // second limit.
                recBytes = pollResponse(outputStream, inputStream, recBytes, PrinterConstants.RFID_READ_CMD, PrinterConstants.RFID_READ_REPLY, callback, flag);
                long beginTime = System.currentTimeMillis();
                // Loops while the latest reply still contains BUSY_MARKER. The limit is only
                // checked before each 200 ms sleep, so one slow poll can carry the total past 3
                // seconds.
                while (ByteArrayMatcher.indexOfSubarray(recBytes, PrinterConstants.BUSY_MARKER) != -1) {
                    if (System.currentTimeMillis() - beginTime > 3000) {
                        break;
                    }
                    SystemClock.sleep(200);
                    // The same array is passed back in, and pollResponse clears it before each
                    // attempt, so a busy marker from the previous poll cannot survive into the
                    // next test.
                    recBytes = pollResponse(outputStream, inputStream, recBytes, PrinterConstants.RFID_READ_CMD, PrinterConstants.RFID_READ_REPLY, callback, flag);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return recBytes;
    }

    /** Printer status packet (0xB7 reply). */
    public static byte[] readStatusPacket(OutputStream outputStream, InputStream inputStream, ByteCallback callback, boolean flag) {
        byte[] recBytes = new byte[80];
        synchronized (lock) {
            try {
                // The result is the 80-byte array itself, holding the first complete frame that
                // matched, an action exception or a busy reply. When nothing matched it holds
                // whatever pollResponse's last attempt left.
                recBytes = pollResponse(outputStream, inputStream, recBytes, PrinterConstants.STATUS_PACKET_CMD, PrinterConstants.STATUS_PACKET_REPLY, callback, flag);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return recBytes;
    }

    /**
     * 发送数据包
     */
    public static byte[] sendDataBlock(OutputStream outputStream, InputStream inputStream, byte[] byteData, int dataLength, ByteCallback callback, boolean flag) {
        byte[] recBytes = new byte[20];
        synchronized (lock) {
            try {
                // byteData is not sent. Only buildSelectFrame(12) goes out, and byteData is the
                // pattern the reply must hold.
                recBytes = sendAndMatch(outputStream, inputStream, recBytes, SimpleCommandFrames.buildSelectFrame(12), byteData, dataLength, callback, flag);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // As in sendDataChunk, the result may be a fresh array sized to the reply rather than the
        // 20-byte buffer.
        return recBytes;
    }

    /**
     * 查询信息
     */
    public static byte[] queryInfo(OutputStream outputStream, InputStream inputStream, byte[] byteData, int dataLength, ByteCallback callback, boolean flag) {
        byte[] recBytes = new byte[20];
        try {
            synchronized (lock) {
                // byteData is not sent; it is the pattern the reply to buildSelectFrame(8) must hold.
                recBytes = pollResponse(outputStream, inputStream, recBytes, SimpleCommandFrames.buildSelectFrame(8), byteData, callback, flag);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // pollResponse fills the 20-byte array it is given, so a reply frame longer than 20 bytes
        // never counts as complete and cannot be matched here.
        return recBytes;
    }


    /**
     * Fills from index 0 and may read fewer bytes than recBytes.length. Bytes past the count keep
     * their old values, which is why callers clear or flush the buffer before calling it.
     */
    public static int readAvailable(InputStream inputStream, byte[] recBytes) throws IOException {
        return readBytes(inputStream, recBytes, 0, recBytes.length);
    }

    /**
     * Does not wait for data: when available() reports 0 it returns 0 at once. As a static
     * synchronized method it shares the DataSend class monitor with writeData, not lock. A null
     * stream surfaces as IOException through the NullPointerException catch.
     */
    public synchronized static int readBytes(InputStream inputStream, byte[] recBytes, int offset, int length) throws IOException {
        try {
            if (inputStream.available() > 0) {
                int size = inputStream.read(recBytes, offset, length);
                // Logs the whole buffer, including bytes left from earlier reads, not only the
                // bytes just read.
                PrintLog.debug(DataSend.class.getSimpleName(), "readData", String.format("SDK测试-receive data %s", HexByteUtils.bytesToHexDebugString(recBytes)));
                return size;
            } else {
                return 0;
            }
        } catch (NullPointerException e) {
            throw new IOException();
        }
    }


    /**
     * Returns as soon as a reply holds a valid checkOutBytes frame, contains
     * ACTION_EXCEPTION_REPLY or BUSY_REPLY, or holds a PRINT_STOPPED_REPLY frame. A reply matching
     * none of these ends the retries at once; only silence or an empty read leads to another
     * attempt. Both failure paths return the buffer zeroed, so callers tell success from failure
     * by its contents.
     */
    public static byte[] sendAndWaitReply(OutputStream outputStream, InputStream inputStream, byte[] returnData, byte[] sendBytes, byte[] checkOutBytes) throws IOException {
        for (int i = 0; i < retryCount; i++) {
            // Each attempt pauses 10 ms before writing, then waits up to about 500 ms in
            // waitAvailable.
            SystemClock.sleep(10);
            writeData(outputStream, sendBytes);

            if (waitAvailable(inputStream)) {
                // Cleared before reading because readAvailable overwrites only the bytes it
                // actually reads.
                clearBuffer(returnData);
                int length = readAvailable(inputStream, returnData);
                if (length <= 0) {
                    continue;
                }
                if (PrinterParser.findValidFrame(returnData, checkOutBytes)) {

                    //打印结束
                    return returnData;
                } else if (PrinterParser.containsSequence(returnData, PrinterConstants.ACTION_EXCEPTION_REPLY)) {

                    return returnData;

                } else if (PrinterParser.containsSequence(returnData, PrinterConstants.BUSY_REPLY)) {

                    return returnData;

                } else if (PrinterParser.findValidFrame(returnData, PrinterConstants.PRINT_STOPPED_REPLY)) {
                    return returnData;
                } else {
                    break;
                }
            }
        }
        clearBuffer(returnData);
        return returnData;
    }

    /**
     * Unlike sendAndWaitReply, a non-matching reply does not stop the loop: it resends up to
     * retryCount times and accepts only a valid matchData frame. Otherwise it returns a zeroed
     * buffer. The reply is taken in one read, so it must arrive together and fit in returnData.
     */
    public static byte[] sendAndWaitMatch(OutputStream outputStream, InputStream inputStream, byte[] returnData, byte[] sendData, byte[] matchData) throws IOException {
        for (int i = 0; i < retryCount; i++) {
            SystemClock.sleep(10);
            writeData(outputStream, sendData);

            if (waitAvailable(inputStream)) {
                clearBuffer(returnData);
                int length = readAvailable(inputStream, returnData);
                if (length > 0) {
                    if (PrinterParser.findValidFrame(returnData, matchData)) {
                        return returnData;
                    }
                }
            }
        }
        clearBuffer(returnData);
        return returnData;
    }



    /**
     * 发送指令，最多15次，每次按可读长度重新创建returnData并校验返回帧
     */
    public static byte[] sendAndMatch(OutputStream outputStream, InputStream inputStream, byte[] returnData, byte[] sendBytes, byte[] checkOutBytes, int dataLength, ByteCallback callback, boolean isSetting) throws IOException {
        for (int i = 0; i < 15; i++) {
            // Drains leftovers into the current returnData before each send, so an earlier reply
            // is not taken as this one's answer.
            flushInput(inputStream, returnData);
            writeData(outputStream, sendBytes);
            if (waitAvailable(inputStream)) {
                // Only the bytes available at this moment are read. Bytes that arrive later in the
                // same reply are not seen by this attempt's matching and stay in the stream for
                // the next flush.
                returnData = new byte[inputStream.available()];
                readAvailable(inputStream, returnData);
                if (isSetting) {
                    // With isSetting, every reply is first handed to PaperSizeTable.acceptReply
                    // together with the callback, before any matching and whether or not it
                    // matches.
                    PaperSizeTable.acceptReply(returnData, callback);
                }

                // hasValidFrame also gets dataLength. Action-exception and busy replies are
                // returned unchanged, so the caller must inspect the bytes to tell them from
                // success.
                if (PrinterParser.hasValidFrame(returnData, checkOutBytes, dataLength)) {
                    return returnData;
                } else if (PrinterParser.containsSequence(returnData, PrinterConstants.ACTION_EXCEPTION_REPLY)) {

                    return returnData;

                } else if (PrinterParser.containsSequence(returnData, PrinterConstants.BUSY_REPLY)) {

                    return returnData;

                }
                // The unmatched reply is zeroed; if this was the last attempt, that zeroed array
                // is what the caller gets.
                clearBuffer(returnData);
            }
        }

        return returnData;
    }


    /**
     * Gathers a reply in pieces into the caller's own array until a complete frame is present,
     * then matches it. The array is never replaced, so the returned reference is always
     * returnData. Each of up to retryCount sends is followed by up to 50 read turns, with a 10 ms
     * sleep when nothing is available. If no attempt succeeds, the array holds zeros after an
     * unmatched complete frame, or a partial read when the last attempt never completed a frame.
     */
    public static byte[] pollResponse(OutputStream outputStream, InputStream inputStream, byte[] returnData, byte[] sendBytes, byte[] checkOutBytes, ByteCallback callback, boolean isSetting) throws IOException {
        for (int i = 0; i < retryCount; i++) {
            clearBuffer(returnData);
            writeData(outputStream, sendBytes);

            boolean canFinish = false;
            // A frame counts only if its AA AA tail falls inside the array, so replies longer than
            // returnData.length are never seen as complete.
            int returnLength = returnData.length;
            int offset = 0;
            int recFrameLength = 0;
            int readCount = 50;
            while (0 < readCount) {
                if (inputStream == null) {
                    return returnData;
                }
                int length = inputStream.available();
                if (length > 0) {
                    // Appends at offset; once the array is full the remaining length is 0 and
                    // further reads add nothing.
                    int readLength = readBytes(inputStream, returnData, offset, (returnLength - offset));
                    offset += readLength;
                    // 查找以 55 55 开头、AA AA 结尾的完整帧
                    for (int j = 0; j < returnLength; j++) {
                        // Each pass rescans from the start of the array, not just the new bytes.
                        // recFrameLength keeps the length byte of the latest 55 55 header seen and
                        // starts at 0, so positions before any header are tested as zero-length
                        // frames.
                        if (j + 4 > returnLength) {
                            break;
                        }
                        if (returnData[j] == 0x55 && returnData[j + 1] == 0x55) {
                            recFrameLength = HexByteUtils.toUnsignedInt(returnData[j + 3]);
                        }
                        if (j + 6 + recFrameLength + 1 > returnLength) {
                            break;
                        }
                        // With a header at j and length n, the checksum sits at j+4+n and the tail
                        // at j+5+n and j+6+n. For n = 2 at j = 0 the tail is at indexes 7 and 8,
                        // and the bound check above needs at least 9 bytes. The checksum byte
                        // itself is not verified.
                        if (returnData[j + 4 + recFrameLength + 1] == (byte) 0xAA && returnData[j + 4 + recFrameLength + 2] == (byte) 0xAA) {
                            canFinish = true;
                            break;
                        }
                    }

                    if (canFinish) {
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                readCount--;
            }

            // checkOutBytes is matched with findValidFrame, while the exception and busy replies
            // only need to appear as sequences. All three return the array as it is.
            if (canFinish) {
                if (isSetting) {
                    PaperSizeTable.acceptReply(returnData, callback);
                }


                if (PrinterParser.findValidFrame(returnData, checkOutBytes)) {
                    return returnData;
                } else if (PrinterParser.containsSequence(returnData, PrinterConstants.ACTION_EXCEPTION_REPLY)) {

                    return returnData;

                } else if (PrinterParser.containsSequence(returnData, PrinterConstants.BUSY_REPLY)) {

                    return returnData;

                }
                // Cleared so the next attempt starts empty; a complete frame that did not match is
                // dropped.
                clearBuffer(returnData);
            }
        }

        return returnData;
    }


    /**
     * The tests run in a fixed order, so a reply that holds both checkOutBytes and a busy reply
     * counts as 0. Results are 0 for OK, -1 for exceptionBytes, -3 for an action exception, -2 for
     * busy and -4 when retryCount attempts bring no recognised reply. Unrecognised replies and
     * silence both lead to a resend.
     */
    public static int sendAndWaitCallback(OutputStream outputStream, InputStream inputStream, byte[] returnData, byte[] sendBytes, byte[] checkOutBytes, byte[] exceptionBytes, ByteCallback callback, boolean isSetting) throws IOException {
        for (int i = 0; i < retryCount; i++) {
            flushInput(inputStream, returnData);
            writeData(outputStream, sendBytes);

            if (waitAvailable(inputStream)) {
                returnData = new byte[inputStream.available()];
                readAvailable(inputStream, returnData);
                if (isSetting) {
                    PaperSizeTable.acceptReply(returnData, callback);
                }

                if (PrinterParser.containsSequence(returnData, checkOutBytes)) {
                    return 0;
                } else if (PrinterParser.containsSequence(returnData, exceptionBytes)) {
                    return -1;
                } else if (PrinterParser.containsSequence(returnData, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                    return -3;
                } else if (PrinterParser.containsSequence(returnData, PrinterConstants.BUSY_REPLY)) {
                    //正在打印中
                    return -2;
                }
                clearBuffer(returnData);
            }
        }

        return -4;
    }

    /**
     * Any of three connect-level replies counts as OK. Busy is tested before exceptionBytes, so a
     * reply holding both yields -2. -1 is returned both for an exceptionBytes reply and after
     * retryCount attempts without a recognised one, so the two cannot be told apart.
     */
    public static int sendAndWaitOk(OutputStream outputStream, InputStream inputStream, byte[] returnData, byte[] sendBytes, byte[] checkOutBytes, byte[] exceptionBytes, byte[] busyBytes, ByteCallback callback, boolean isSetting) throws IOException {
        for (int i = 0; i < retryCount; i++) {
            flushInput(inputStream, returnData);
            writeData(outputStream, sendBytes);

            if (waitAvailable(inputStream)) {
                returnData = new byte[inputStream.available()];
                readAvailable(inputStream, returnData);
                if (isSetting) {
                    PaperSizeTable.acceptReply(returnData, callback);
                }

                boolean hasOk = PrinterParser.containsSequence(returnData, checkOutBytes);
                if (!hasOk) {
                    hasOk = PrinterParser.containsSequence(returnData, PrinterConstants.CONNECT_LEVEL_1_REPLY);
                }
                if (!hasOk) {
                    hasOk = PrinterParser.containsSequence(returnData, PrinterConstants.CONNECT_LEVEL_0_REPLY);
                }

                if (hasOk) {
                    return 0;
                } else if (PrinterParser.containsSequence(returnData, busyBytes)) {
                    return -2;
                }
                if (PrinterParser.containsSequence(returnData, exceptionBytes)) {
                    return -1;
                }
                if (PrinterParser.containsSequence(returnData, PrinterConstants.INVALID_COMMAND_REPLY)) {
                    //打印机返回无效指令，也当打印机已经返回ready
                    return 0;
                }
                clearBuffer(returnData);
            }
        }
        return -1;
    }


    /**
     * 读取一次指令，有返回则停止，没有返回直接返回returnData
     */
    public static byte[] readOnce(OutputStream outputStream, InputStream inputStream, byte[] returnData, byte[] sendBytes) throws IOException {
        // Holds lock and writes exactly once. With a reply, it reads once without clearing, so new
        // bytes overlay whatever flushInput left (zeros or a frame it kept). With silence, it
        // returns a zeroed buffer. No matching is done.
        synchronized (lock) {
            for (int i = 0; i < 1; i++) {
                flushInput(inputStream, returnData);
                writeData(outputStream, sendBytes);

                if (waitAvailable(inputStream)) {
                    readAvailable(inputStream, returnData);
                    break;
                } else {
                    clearBuffer(returnData);
                }
            }
        }
        return returnData;
    }


    /**
     * 发送指令-读取返回的指令，包含打印机异常判断
     */
    public static int sendAndCheck(OutputStream outputStream, InputStream inputStream, PrintCallback callback, byte[] recBytes, byte[] sendBytes, byte[] checkOutBytes) throws IOException {
        int result;
        for (int i = 0; i < retryCount; i++) {

            // Bytes already waiting are checked before anything is sent, so a reply that is
            // already pending can settle the call without a write. scanReply's nonzero code is
            // thrown as PrinterException.
            if (inputStream.available() > 0) {
                readAvailable(inputStream, recBytes);

                result = PaperSizeTable.scanReply(recBytes);//获取返回的异常值
                if (result != 0) {
                    throw new JCPrinter.PrinterException(result);
                }
                if (PrinterParser.containsSequence(recBytes, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                    return -3;
                } else if (PrinterParser.containsSequence(recBytes, checkOutBytes)) {
                    return 0;
                }
            }

            flushInput(inputStream, recBytes);
            writeData(outputStream, sendBytes);

            if (waitAvailable(inputStream)) {
                readAvailable(inputStream, recBytes);

                // After a send, the scanReply and action-exception tests run only when callback is
                // non-null; with a null callback only checkOutBytes is tested and error replies
                // just lead to another attempt.
                if (callback != null) {
                    result = PaperSizeTable.scanReply(recBytes);//获取返回的异常值
                    if (result != 0) {
                        throw new JCPrinter.PrinterException(result);
                    }
                    if (PrinterParser.containsSequence(recBytes, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                        return -3;
                    }
                }

                if (PrinterParser.containsSequence(recBytes, checkOutBytes)) {
                    return 0;
                } else {
                    clearBuffer(recBytes);
                }
            }
        }


        // Reached after retryCount attempts without a match; callers pass 5632 on as their timeout
        // result.
        return 5632;
    }

    /**
     * 发送指令-重试并比对返回，收到重发标记时等待后重发，可处理打印机异常
     */
    public static int sendWithRetry(int times, OutputStream outputStream, InputStream inputStream, PrintCallback callback, byte[] recBytes, byte[] sendBytes, byte[] checkOutBytes, byte[] retryBytes) throws IOException {
        // Each pass first checks bytes already waiting, then sends. Nonzero scanReply codes are
        // thrown after mapErrorCode refines them by the command sent. Here ACTION_EXCEPTION_REPLY
        // must form a valid frame, which is stricter than the sequence test in sendAndCheck.
        for (int i = 0; i < times; i++) {
            if (inputStream.available() > 0) {
                readAvailable(inputStream, recBytes);
                logReceiveData(recBytes, sendBytes);
                int result = PaperSizeTable.scanReply(recBytes);
                if (result != 0) {
                    throw new JCPrinter.PrinterException(mapErrorCode(result, sendBytes));
                }
                if (PrinterParser.findValidFrame(recBytes, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                    return -3;
                }
                if (PrinterParser.containsSequence(recBytes, checkOutBytes)) {
                    return 0;
                }
            }

            flushInput(inputStream, recBytes);
            writeData(outputStream, sendBytes);

            if (waitAvailable(inputStream)) {
                readAvailable(inputStream, recBytes);
                logReceiveData(recBytes, sendBytes);
                int result = PaperSizeTable.scanReply(recBytes);
                if (result != 0) {
                    throw new JCPrinter.PrinterException(mapErrorCode(result, sendBytes));
                }
                if (PrinterParser.findValidFrame(recBytes, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                    return -3;
                }
                boolean matched = PrinterParser.containsSequence(recBytes, checkOutBytes);
                PrintLog.info("DataSend", "repeatRequestAndTimeoutWithRefuseAndExceptionProcessing",
                        "SDK-功能测试-比对数据：\n收到的数据：" + HexByteUtils.bytesToHexDebugString(recBytes)
                                + "\n比对数据：" + HexByteUtils.bytesToHexDebugString(checkOutBytes)
                                + "\n是否通过：" + matched);
                if (matched) {
                    return 0;
                }

                // A retryBytes reply leads to a 500 ms pause, after which the next pass writes the
                // command again.
                if (PrinterParser.containsSequence(recBytes, retryBytes)) {
                    clearBuffer(recBytes);
                    SystemClock.sleep(500);
                } else {
                    // Any other reply starts up to 50 read turns, about 500 ms when idle, in which
                    // a late matching reply still returns 0 and errors are still thrown. If none
                    // comes, the outer loop resends.
                    clearBuffer(recBytes);
                    for (int j = 0; j < 50; j++) {
                        if (inputStream.available() > 0) {
                            readAvailable(inputStream, recBytes);
                            logReceiveData(recBytes, sendBytes);
                            int error = PaperSizeTable.scanReply(recBytes);
                            if (error != 0) {
                                throw new JCPrinter.PrinterException(mapErrorCode(error, sendBytes));
                            }
                            if (PrinterParser.findValidFrame(recBytes, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                                return -3;
                            }
                            boolean laterMatched = PrinterParser.containsSequence(recBytes, checkOutBytes);
                            PrintLog.info("DataSend", "repeatRequestAndTimeoutWithRefuseAndExceptionProcessing",
                                    "SDK-功能测试-比对数据：\n收到的数据：" + HexByteUtils.bytesToHexDebugString(recBytes)
                                            + "\n比对数据：" + HexByteUtils.bytesToHexDebugString(checkOutBytes)
                                            + "\n是否通过：" + laterMatched);
                            if (laterMatched) {
                                return 0;
                            }
                        } else {
                            SystemClock.sleep(10);
                        }
                    }
                }
            }
        }
        // After `times` passes with no match, 5632 is refined by mapErrorCode, for example to 5638
        // when the command was PAGE_END_CMD. With times 0 nothing is sent and this is returned at
        // once.
        return mapErrorCode(5632, sendBytes);
    }

    /**
     * Zeros in place. Many helpers rely on this so that an unmatched reply reaches the caller as
     * all zeros.
     */
    public static void clearBuffer(byte[] recBytes) {
        int len = recBytes.length;
        for (int i = 0; i < len; i++) {
            recBytes[i] = 0x00;
        }
    }

    /**
     * 根据发送的指令细分错误码
     */
    public static int mapErrorCode(int code, byte[] sendBytes) {
        // Only codes 1536 and 5632 are refined, and only when sendBytes equals one of four
        // commands exactly (Arrays.equals, not a substring test). For example, 1536 with
        // PAGE_START_CMD becomes 1543. Any other code passes through unchanged.
        if (code == 1536) {
            if (Arrays.equals(sendBytes, PrinterConstants.CANCEL_CMD)) {
                code = 1542;
            } else if (Arrays.equals(sendBytes, PrinterConstants.PAGE_START_CMD)) {
                code = 1543;
            } else if (Arrays.equals(sendBytes, PrinterConstants.PAGE_END_CMD)) {
                code = 1544;
            } else if (Arrays.equals(sendBytes, PrinterConstants.PRINT_END_CMD)) {
                code = 1545;
            }
        }

        if (code == 5632) {
            if (Arrays.equals(sendBytes, PrinterConstants.CANCEL_CMD)) {
                code = 5641;
            } else if (Arrays.equals(sendBytes, PrinterConstants.PAGE_START_CMD)) {
                code = 5637;
            } else if (Arrays.equals(sendBytes, PrinterConstants.PAGE_END_CMD)) {
                code = 5638;
            } else if (Arrays.equals(sendBytes, PrinterConstants.PRINT_END_CMD)) {
                code = 5640;
            }
        }

        return code;
    }

    /**
     * 发送指令-判断指令返回值
     */
    public static int sendAndWaitResult(OutputStream outputStream, InputStream inputStream, byte[] recBytes, byte[] sendBytes, byte[] checkOutBytes, byte[] exceptionBytes, ByteCallback callback, boolean isSetting) throws IOException {
        // Same flow as sendAndWaitCallback, except that silence or unrecognised replies through
        // all retryCount attempts end as -1, the same value as an exceptionBytes reply.
        for (int i = 0; i < retryCount; i++) {
            flushInput(inputStream, recBytes);
            writeData(outputStream, sendBytes);
            if (waitAvailable(inputStream)) {
                recBytes = new byte[inputStream.available()];
                readAvailable(inputStream, recBytes);
                if (isSetting) {
                    PaperSizeTable.acceptReply(recBytes, callback);
                }
                if (PrinterParser.containsSequence(recBytes, checkOutBytes)) {

                    return 0;
                } else if (PrinterParser.containsSequence(recBytes, exceptionBytes)) {
                    return -1;
                } else if (PrinterParser.containsSequence(recBytes, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                    return -3;
                } else if (PrinterParser.containsSequence(recBytes, PrinterConstants.BUSY_REPLY)) {
                    return -2;
                } else {
                    clearBuffer(recBytes);
                }
            }
        }
        return -1;
    }

    /**
     * 只发送一次指令并读取一次返回
     */
    public static byte[] sendOnce(OutputStream outputStream, InputStream inputStream, byte[] returnData, byte[] sendBytes, byte[] checkOutBytes
    ) throws IOException {
        // One write and one read with no retry. The buffer is returned whether or not a frame
        // matched, so callers must check its contents. It is cleared only when a reply arrives;
        // with no reply within about 500 ms it is returned as given.
        writeData(outputStream, sendBytes);
        if (waitAvailable(inputStream)) {

            clearBuffer(returnData);
            if (readAvailable(inputStream, returnData) > 0) {
                if (PrinterParser.findValidFrame(returnData, checkOutBytes)) {
                    return returnData;
                }

                if (PrinterParser.findValidFrame(returnData, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                    return returnData;
                }

                PrinterParser.findValidFrame(returnData, PrinterConstants.BUSY_REPLY);
            }

        }
        return returnData;
    }


    /**
     * 发送固定指令
     */
    public static int sendFixedCommand(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[20];

        int temp;
        try {
            // Returns 0, -3 or 5632 from sendAndCheck, or -1 for an IOException; scanReply error
            // codes are thrown instead.
            temp = sendAndCheck(outputStream, inputStream, callback, recBytes, PrinterConstants.FIXED_CMD, PrinterConstants.FIXED_REPLY);
        } catch (IOException e) {
            e.printStackTrace();
            temp = -1;
        }

        return temp;
    }

    /**
     * 发送标签参数，标签大小
     */
    public static int sendLabelParams(int width, int height, int a, int b, int c, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            // Width, height, a and b go out as two bytes each, high byte first; c keeps its low 8
            // bits. For example, width 384 becomes 0x01 0x80.
            byte BWidth = (byte) (width / 256);
            byte LWidth = (byte) (width % 256);
            byte BHeight = (byte) (height / 256);
            byte LHeight = (byte) (height % 256);
            byte Ba = (byte) (a / 256);
            byte La = (byte) (a % 256);
            byte Bb = (byte) (b / 256);
            byte Lb = (byte) (b % 256);
            byte C = (byte) c;
            // 0x1A is command 0x13 XOR length 0x09, followed by the nine payload bytes.
            byte BCC = (byte) (0x1A ^ BWidth ^ LWidth ^ BHeight ^ LHeight ^ Ba ^ La ^ Bb ^ Lb ^C);
            byte[] data = {0x55, 0x55, 0x13, 0x09, BWidth, LWidth, BHeight, LHeight, Ba, La, Bb, Lb, C, BCC, (byte) 0xaa, (byte) 0xaa};
            return sendAndCheck(outputStream, inputStream, callback, recBytes, data, PrinterConstants.LABEL_PARAMS_REPLY);
        } catch (IOException e) {
            // A stream failure is reported as 5632, the same code sendAndCheck returns on timeout.
            return 5632;
        }
    }

    /**
     * 发送标签参数,标签位置
     */

    public static int sendPositionParams(int a, int b, int c, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            byte Ba = (byte) (a / 256);
            byte La = (byte) (a % 256);
            byte Bb = (byte) (b / 256);
            byte Lb = (byte) (b % 256);
            byte Bc = (byte) (c / 256);
            byte Lc = (byte) (c % 256);
            // 0x15 is command 0x13 XOR length 0x06, mixed with the six bytes of a, b and c.
            byte BCC = (byte) (0x15 ^ Ba ^ La ^ Bb ^ Lb ^ Bc ^ Lc);
            byte[] data = {0x55, 0x55, 0x13, 0x06, Ba, La, Bb, Lb, Bc, Lc, BCC, (byte) 0xaa, (byte) 0xaa};
            return sendAndCheck(outputStream, inputStream, callback, recBytes, data, PrinterConstants.LABEL_PARAMS_REPLY);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 发送页面参数
     */
    public static int sendPageParams(PageParams params, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            int width = params.width;
            byte BWidth = (byte) (width / 256);
            byte LWidth = (byte) (width % 256);
            int height = params.height;
            byte BHeight = (byte) (height / 256);
            byte LHeight = (byte) (height % 256);
            int offsetX = params.offsetX;
            byte BOffsetX = (byte) (offsetX / 256);
            byte LOffsetX = (byte) (offsetX % 256);
            int offsetY = params.offsetY;
            byte BOffsetY = (byte) (offsetY / 256);
            byte LOffsetY = (byte) (offsetY % 256);
            byte Rotation = (byte) params.rotation;
            byte Mode = (byte) params.mode;
            int margin = params.margin;
            byte BMargin = (byte) (margin / 256);
            byte LMargin = (byte) (margin % 256);
            // The seed 0x1E is command 0x13 XOR length 0x0D. The 13 payload bytes are width,
            // height, offsetX and offsetY as two bytes each, then rotation, a zero byte, mode, and
            // margin as two bytes. XOR order does not matter, so LMargin outside the parentheses
            // still gives the plain XOR of all payload bytes.
            byte BCC = (byte) (LMargin ^ (0x1E ^ BWidth ^ LWidth ^ BHeight ^ LHeight ^ BOffsetX ^ LOffsetX ^ BOffsetY ^ LOffsetY ^ Rotation ^ 0x00 ^ Mode ^ BMargin));
            byte[] data = {0x55, 0x55, 0x13, 0x0D, BWidth, LWidth, BHeight, LHeight, BOffsetX, LOffsetX, BOffsetY, LOffsetY, Rotation, 0x00, Mode, BMargin, LMargin, BCC, (byte) 0xaa, (byte) 0xaa};
            return sendAndCheck(outputStream, inputStream, callback, recBytes, data, PrinterConstants.LABEL_PARAMS_REPLY);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 打印机状态-看机器是否非忙碌
     */
    public static int checkStatus(OutputStream outputStream, InputStream inputStream) {
        byte[] recBytes = new byte[30];

        int result;
        try {
            // Sends CANCEL_CMD and waits for CANCEL_OK_REPLY through sendWithRetry. It returns 0,
            // -3, 5641 on timeout (the refined 5632 for CANCEL_CMD) or -1 on IOException. Error
            // codes are thrown, with 1536 becoming 1542.
            result = sendWithRetry(retryCount, outputStream, inputStream, null, recBytes, PrinterConstants.CANCEL_CMD, PrinterConstants.CANCEL_OK_REPLY, PrinterConstants.CANCEL_RETRY_REPLY);
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    public static int checkNotBusy(OutputStream outputStream, InputStream inputStream) {
        // Runs the same exchange as checkStatus with identical arguments, so the two methods
        // return alike.
        byte[] recBytes = new byte[30];

        int result;
        try {
            result = sendWithRetry(retryCount, outputStream, inputStream, null, recBytes, PrinterConstants.CANCEL_CMD, PrinterConstants.CANCEL_OK_REPLY, PrinterConstants.CANCEL_RETRY_REPLY);
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * 发送标签参数,标签大小
     */
    public static int sendSizeParams(int width, int height, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            byte BWidth = (byte) (width / 256);
            byte LWidth = (byte) (width % 256);
            byte BHeight = (byte) (height / 256);
            byte LHeight = (byte) (height % 256);
            // 0x17 is command 0x13 XOR length 0x04. Width 384 and height 240 give 0x01 0x80 0x00
            // 0xF0 and checksum 0x17 ^ 0x01 ^ 0x80 ^ 0x00 ^ 0xF0 = 0x66.
            byte BCC = (byte) (0x17 ^ BWidth ^ LWidth ^ BHeight ^ LHeight);
            byte[] data = {0x55, 0x55, 0x13, 0x04, BWidth, LWidth, BHeight, LHeight, BCC, (byte) 0xaa, (byte) 0xaa};
            return sendAndCheck(outputStream, inputStream, callback, recBytes, data, PrinterConstants.LABEL_PARAMS_REPLY);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 设置浓度
     */
    public static int sendDensityCommand(int density, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            byte BDensity = (byte) (density / 256);
            byte LDensity = (byte) (density % 256);
            // 0x11 is command 0x13 XOR length 0x02, so a density of 3 goes out as 0x00 0x03 with
            // checksum 0x12.
            byte BCC = (byte) (0x11 ^ BDensity ^ LDensity);
            byte[] data = {0x55, 0x55, 0x13, 0x02, BDensity, LDensity, BCC, (byte) 0xaa, (byte) 0xaa};
            return sendAndCheck(outputStream, inputStream, callback, recBytes, data, PrinterConstants.LABEL_PARAMS_REPLY);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 发送标签参数，标签大小
     */
    public static int sendSizeCommand(int width, int height, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            byte BWidth = (byte) (width / 256);
            byte LWidth = (byte) (width % 256);
            byte BHeight = (byte) (height / 256);
            byte LHeight = (byte) (height % 256);
            // 0x01 is command 0x05 XOR length 0x04, and the reply must contain PAPER_SIZE_REPLY
            // rather than LABEL_PARAMS_REPLY.
            byte BCC = (byte) (0x01 ^ BWidth ^ LWidth ^ BHeight ^ LHeight);
            byte[] data = {0x55, 0x55, 0x05, 0x04, BWidth, LWidth, BHeight, LHeight, BCC, (byte) 0xaa, (byte) 0xaa};
            return sendAndCheck(outputStream, inputStream, callback, recBytes, data, PrinterConstants.PAPER_SIZE_REPLY);
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike the 0x13 parameter senders, an IOException here yields -1, not 5632.
            return -1;
        }

    }

    /**
     * 页开始指令，按次数重试
     */
    public static int sendRetryWithCount(OutputStream outputStream, InputStream inputStream, int times, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            // times bounds the passes of sendWithRetry. A timeout comes back as 5637, the refined
            // 5632 for PAGE_START_CMD, while a stream failure returns plain 5632.
            return sendWithRetry(times, outputStream, inputStream, callback, recBytes, PrinterConstants.PAGE_START_CMD, PrinterConstants.PAGE_START_OK_REPLY, PrinterConstants.PAGE_START_RETRY_REPLY);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int sendDefaultRetry(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];

        try {
            // Same page-start exchange as sendRetryWithCount, with retryCount passes.
            return sendWithRetry(retryCount, outputStream, inputStream, callback, recBytes, PrinterConstants.PAGE_START_CMD, PrinterConstants.PAGE_START_OK_REPLY, PrinterConstants.PAGE_START_RETRY_REPLY);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 发送总开始相关指令，没有回复抛出通讯异常，收到其他回复则判断进入忙碌
     */
    public static int sendPrintStart(OutputStream outputStream, InputStream inputStream, byte[] recBytes, byte[] sendBytes, byte[] Out1Bytes, byte[] Out2Bytes) throws IOException {

        int result;

        // value records the largest read count seen, only to tell total silence (5635) from
        // replies that never matched (2306). It returns 0 on an Out1Bytes reply and throws in
        // every other outcome.
        int value = 0;
        for (int i = 0; i < retryCount; i++) {
            flushInput(inputStream, recBytes);
            writeData(outputStream, sendBytes);

            if (waitAvailable(inputStream)) {
                int bufferSize = readAvailable(inputStream, recBytes);
                value = Math.max(value, bufferSize);//非0


                // scanReply codes are thrown before the OK test, so an error code wins over an OK
                // sequence in the same reply.
                result = PaperSizeTable.scanReply(recBytes);
                if (result != 0) {
                    throw new JCPrinter.PrinterException(result);
                }

                if (PrinterParser.containsSequence(recBytes, Out1Bytes)) {
                    return 0;
                }
                // A busy reply throws 2306 at once instead of retrying.
                if (PrinterParser.containsSequence(recBytes, PrinterConstants.BUSY_REPLY)) {
                    throw new JCPrinter.PrinterException(2306);
                }


            }
        }

        //没有任何回复判断通信异常
        if (value == 0) {
            throw new JCPrinter.PrinterException(5635);
        }

        PrintLog.debug("DataSend", "sendPrintStart", "发送总开始读取到数据-进入忙碌-读取到的数据：" + HexByteUtils.bytesToHexDebugString(recBytes));
        throw new JCPrinter.PrinterException(2306);

    }

    public static byte[] printCancelSend(OutputStream outputStream, InputStream inputStream) {
        byte[] recBytes = new byte[30];
        try {
            // Returns the buffer holding a recognised reply, a zeroed buffer when nothing matched,
            // or null after an IOException, so callers must handle all three.
            recBytes = sendAndWaitReply(outputStream, inputStream, recBytes, PrinterConstants.CANCEL_CMD, PrinterConstants.CANCEL_PAGE_REPLY);
        } catch (IOException e) {
            PrintLog.debug("DataSend", "printCancelInstructionSendWaitPageNumber", "IOException:" + e.getMessage());
            e.printStackTrace();
            recBytes = null;
        }

        return recBytes;
    }

    /**
     * 发送页打印长度并等待返回
     */
    public static byte[] sendWaitPageNumber(OutputStream outputStream, InputStream inputStream, int pageLengh) {
        byte[] recBytes = new byte[100];
        byte BPageLengh = (byte) (pageLengh / 256);
        byte LPageLengh = (byte) (pageLengh % 256);
        // 0x8B is command 0x89 XOR length 0x02. A page length of 600 goes out as 0x02 0x58 with
        // checksum 0x8B ^ 0x02 ^ 0x58 = 0xD1.
        byte BCC = (byte) (0x8B ^ BPageLengh ^ LPageLengh);
        byte[] data = {0x55, 0x55, (byte) 0x89, 0x02, BPageLengh, LPageLengh, BCC, (byte) 0xaa, (byte) 0xaa};

        try {
            synchronized (lock) {
                recBytes = sendOnce(outputStream, inputStream, recBytes, data, PrinterConstants.PAGE_DONE_REPLY);
            }
        } catch (IOException e) {
            PrintLog.debug("DataSend", "printWaitPageNumber", "IOException:" + e.getMessage());
            e.printStackTrace();
        }

        return recBytes;
    }

    /**
     * 总打印结束指令
     */
    public static int sendEndInstruction(int times, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            synchronized (lock) {
                // Pending bytes are read into a throwaway 100-byte array, so up to 100 of them are
                // dropped before sendWithRetry, whose own checks use only the 30-byte recBytes.
                flushInput(inputStream, new byte[100]);
                return sendWithRetry(times, outputStream, inputStream, callback, recBytes, PrinterConstants.PRINT_END_CMD, PrinterConstants.PRINT_END_OK_REPLY, PrinterConstants.PRINT_END_RETRY_REPLY);
            }
        } catch (IOException e) {
            e.printStackTrace();
            PrintLog.debug("DataSend", "printEndInstructionSend", "IOException:" + e.getMessage() + "返回通讯异常");
        }
        // Reached only after an IOException. A timeout returns 5640, the refined 5632 for
        // PRINT_END_CMD, from sendWithRetry instead.
        return 5632;
    }

    /**
     * 总打印结束指令,并等待返回指令
     */
    public static byte[] sendEndInstructionWait(OutputStream outputStream, InputStream inputStream) {
        byte[] recBytes = new byte[30];
        try {
            // Returns the reply buffer, zeroed when nothing matched, or null after an IOException.
            // No lock is held.
            return sendAndWaitReply(outputStream, inputStream, recBytes, PrinterConstants.PRINT_END_CMD, PrinterConstants.PRINT_END_PAGE_REPLY);
        } catch (IOException e) {
            e.printStackTrace();
            PrintLog.debug("DataSend", "printEndInstructionSendWaitPageNumber", "IOException:" + e.getMessage());
        }
        return null;
    }


    /**
     * 速度(发送速度并检测返回)
     */
    public static int sendSpeed(int speed, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] recBytes = new byte[30];
        try {
            byte Bspeed = (byte) (speed / 256);
            byte Lspeed = (byte) (speed % 256);
            // 0x1C is command 0x1E XOR length 0x02, mixed with the two speed bytes.
            byte BCC = (byte) (0x1C ^ Bspeed ^ Lspeed);
            byte[] data = {0x55, 0x55, 0x1E, 0x02, Bspeed, Lspeed, BCC, (byte) 0xAA, (byte) 0xAA};
            return sendAndCheck(outputStream, inputStream, callback, recBytes, data, PrinterConstants.SPEED_REPLY);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 页结束指令
     */
    public static int sendPrintCount(int printCount, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        int result;
        byte[] recBytes = new byte[30];
        try {
            // printCount is not put in the frame; it is the number of passes sendWithRetry makes
            // with PAGE_END_CMD. A timeout comes back as 5638.
            result = sendWithRetry(printCount, outputStream, inputStream, callback, recBytes, PrinterConstants.PAGE_END_CMD, PrinterConstants.PAGE_END_OK_REPLY, PrinterConstants.PAGE_END_RETRY_REPLY);
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }


    /**
     * 按类型发送状态查询指令
     */
    public static int sendStatusCommand(int type, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        byte[] recBytes = new byte[20];

        int result;
        byte[] data;
        // Only types 1 and 2 are sent. Any other type returns -3 without writing, the same value
        // sendAndWaitResult uses for an action-exception reply.
        if (type == 1) {
            data = PrinterConstants.STATUS_QUERY_CMD_1;
        } else {
            if (type != 2) {
                return -3;
            }

            data = PrinterConstants.STATUS_QUERY_CMD_2;
        }

        try {
            result = sendAndWaitResult(outputStream, inputStream, recBytes, data, PrinterConstants.STATUS_QUERY_OK_REPLY, PrinterConstants.STATUS_QUERY_ERROR_REPLY, callback, false);
        } catch (IOException e) {
            // On IOException the callback is closed before -1 is returned.
            callback.close();
            result = -1;
        }

        return result;
    }

    /**
     * 检查输入流在约500毫秒内是否有可读数据
     */
    public static boolean waitAvailable(InputStream inputStream) throws IOException {
        // Returns as soon as any byte is available, so it says nothing about whether a whole reply
        // has arrived; a read right after may get only its first part.
        for (int i = 0; i < 50; i++) {
            if (inputStream.available() > 0) {
                return true;
            }
            SystemClock.sleep(10);
        }
        return false;

    }

    /**
     * 读取打印机信息
     */
    public static byte[] readPrinterInfo(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        // 240 bytes so that a long info reply fits into the single read sendAndWaitMatch does. A
        // zeroed result means no matching frame was seen.
        byte[] recBytes = new byte[240];
        try {
            recBytes = sendAndWaitMatch(outputStream, inputStream, recBytes, PrinterConstants.PRINTER_INFO_CMD, PrinterConstants.PRINTER_INFO_REPLY);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
        return recBytes;
    }

    /**
     * 判断打印机设备是否可用
     */
    public static byte[] readPrinterStatus(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        byte[] recBytes = new byte[20];
        try {
            // Only an IOException becomes PrinterException 5632; no reply yields a zeroed buffer
            // rather than an exception.
            recBytes = sendAndWaitMatch(outputStream, inputStream, recBytes, PrinterConstants.STATUS_CMD, PrinterConstants.STATUS_REPLY);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
        return recBytes;
    }

    public static byte[] readExtendedInfo(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        byte[] recBytes = new byte[80];
        try {
            // Unlike the two readers above, a stream failure is not thrown; the 80-byte buffer is
            // returned instead.
            return sendAndWaitMatch(outputStream, inputStream, recBytes, PrinterConstants.INFO_QUERY_CMD, PrinterConstants.INFO_QUERY_REPLY);
        } catch (IOException e) {
            return recBytes;
        }
    }

    /**
     * 写入打印数据
     */
    public static int sendPrintData(byte[] data, OutputStream outputStream, InputStream inputStream, PrintCallback callback) throws IOException {
        byte[] recBytes = new byte[30];
        // Wraps data in a frame with command byte 112 (0x70); a payload {0x01, 0x02} becomes 55 55
        // 70 02 01 02 71 AA AA. IOException is passed to the caller unmapped.
        byte[] sendBytes = buildFrame((byte) 112, data);
        return sendWithRetry(retryCount, outputStream, inputStream, callback, recBytes, sendBytes, PrinterConstants.PRINT_DATA_OK_REPLY, PrinterConstants.PRINT_DATA_RETRY_REPLY);
    }

    /**
     * 查询打印机状态，读取一次返回
     */
    public static byte[] queryDeviceStatus(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        // Sends STATUS_CMD once under lock and returns the reply bytes as read, with no matching,
        // or zeros when nothing arrives. IOException becomes PrinterException 5632; any other
        // exception is ignored and a zeroed buffer is returned.
        byte[] recBytes = new byte[20];
        try {
            synchronized (lock) {
                // 10 ms pause before the write, as sendAndWaitReply also does.
                SystemClock.sleep(10);
                writeData(outputStream, PrinterConstants.STATUS_CMD);
                if (!waitAvailable(inputStream)) {
                    return recBytes;
                }
                clearBuffer(recBytes);
                if (readAvailable(inputStream, recBytes) > 0) {
                    return recBytes;
                }
            }
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);

        } catch (Exception ignored) {
        }
        clearBuffer(recBytes);
        return recBytes;
    }

    /**
     * 读取纸张信息
     */
    public static PaperInfo readDeviceInfo(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        byte[] recBytes = new byte[40];
        PaperInfo paperInfo = new PaperInfo();
        byte[] bytesStatus;

        try {
            // pollResponse fills recBytes itself, so bytesStatus and recBytes are the same array
            // and the later tests on recBytes see this same reply.
            bytesStatus = pollResponse(outputStream, inputStream, recBytes, PrinterConstants.PAPER_INFO_CMD, PrinterConstants.PAPER_INFO_REPLY, null, false);

            int index = ByteArrayMatcher.indexOfSubarray(bytesStatus, PrinterConstants.PAPER_INFO_REPLY);
            if (index != -1) {
                // Offsets count from the start of PAPER_INFO_REPLY inside the reply. Byte index+3
                // holds the payload length, and the fields follow from index+4 as big-endian byte
                // pairs.
                int dataLength = HexByteUtils.toUnsignedInt(bytesStatus[index + 3]);//03后面的数据长度

                int gapPixelHigh = HexByteUtils.toUnsignedInt(bytesStatus[index + 4]);
                int gapPixelLow = HexByteUtils.toUnsignedInt(bytesStatus[index + 5]);
                // The gap and total pixel heights are read whatever the declared length; 0x01
                // 0x2C, for example, gives 300.
                paperInfo.gapHeightPixel = gapPixelHigh * 256 + gapPixelLow;

                int totalPixelHigh = HexByteUtils.toUnsignedInt(bytesStatus[index + 6]);
                int totalPixelLow = HexByteUtils.toUnsignedInt(bytesStatus[index + 7]);
                paperInfo.totalHeightPixel = totalPixelHigh * 256 + totalPixelLow;

                paperInfo.state = 0;

                // With dataLength at least 9, each field is read only when it lies within the
                // declared data. An index past the end of the 40-byte buffer throws and ends in the
                // catch below as state -1.
                if (dataLength >= 9) {
                    paperInfo.paperType = HexByteUtils.toUnsignedInt(bytesStatus[index + 8]);

                    float gapHigh = HexByteUtils.toUnsignedInt(bytesStatus[index + 9]);
                    float gapLow = HexByteUtils.toUnsignedInt(bytesStatus[index + 10]);
                    // Physical sizes are sent in tenths: 0x01 0x2C gives 300 / 10.0 = 30.0.
                    paperInfo.gapHeight = (gapHigh * 256 + gapLow) / 10.0f;

                    float totalHigh = HexByteUtils.toUnsignedInt(bytesStatus[index + 11]);
                    float totalLow = HexByteUtils.toUnsignedInt(bytesStatus[index + 12]);
                    paperInfo.totalHeight = (totalHigh * 256 + totalLow) / 10.0f;


                    // Each threshold is the payload length needed to include the field: width
                    // pixels end at payload byte 11, paper width at 13, direction at 14, tail
                    // pixels at 16 and tail length at 18.
                    if (dataLength >= 11) {
                        int widthPixelHigh = HexByteUtils.toUnsignedInt(bytesStatus[index + 13]);
                        int widthPixelLow = HexByteUtils.toUnsignedInt(bytesStatus[index + 14]);
                        paperInfo.paperWidthPixel = widthPixelHigh * 256 + widthPixelLow;
                    }

                    if (dataLength >= 13) {
                        float widthHigh = HexByteUtils.toUnsignedInt(bytesStatus[index + 15]);
                        float widthLow = HexByteUtils.toUnsignedInt(bytesStatus[index + 16]);
                        paperInfo.paperWidth = (widthHigh * 256 + widthLow) / 10.0f;
                    }


                    if (dataLength >= 14) {
                        paperInfo.direction = HexByteUtils.toUnsignedInt(bytesStatus[index + 17]);
                    }

                    if (dataLength >= 16) {
                        int tailPixelHigh = HexByteUtils.toUnsignedInt(bytesStatus[index + 18]);
                        int tailPixelLow = HexByteUtils.toUnsignedInt(bytesStatus[index + 19]);
                        paperInfo.tailLengthPixel = tailPixelHigh * 256 + tailPixelLow;
                    }

                    if (dataLength >= 18) {
                        float tailHigh = HexByteUtils.toUnsignedInt(bytesStatus[index + 20]);
                        float tailLow = HexByteUtils.toUnsignedInt(bytesStatus[index + 21]);
                        paperInfo.tailLength = (tailHigh * 256 + tailLow) / 10.0f;
                    }

                }

                return paperInfo;
            } else if (PrinterParser.containsSequence(recBytes, PrinterConstants.ACTION_EXCEPTION_REPLY)) {
                return paperInfo;
            } else if (PrinterParser.containsSequence(recBytes, PrinterConstants.BUSY_REPLY)) {
                paperInfo.state = -2;
                return paperInfo;
            } else {
                paperInfo.state = -1;
                return paperInfo;
            }
        } catch (Exception e) {
            // Any exception, including an index past the end of the 40-byte array, gives state -1.
            paperInfo.state = -1;
            return paperInfo;
        }


    }

    /**
     * 发送打印头方向
     */
    public static int sendDirection(boolean isUp, OutputStream outputStream, InputStream inputStream, PrintCallback callback) throws Exception {
        int result;
        byte[] len = new byte[30];
        // isUp sends 1 and otherwise 2. With seed 0xA7 (command 0xA6 XOR length 0x01), the
        // checksums are 0xA6 and 0xA5.
        int isU = isUp ? 1 : 2;
        byte[] sendBytes = {0x55, 0x55, (byte) 0xA6, 0x01, (byte) isU, (byte) (isU ^ 0xA7), (byte) 0xAA, (byte) 0xAA};
        // Holds lock while sendAndCheck runs; its PrinterException and IOException pass straight
        // to the caller.
        synchronized (lock) {
            result = sendAndCheck(outputStream, inputStream, callback, len, sendBytes, PrinterConstants.DIRECTION_REPLY);
        }
        return result;
    }

    /**
     * 组帧：55 55 指令 长度 数据 校验 AA AA
     */
    public static byte[] buildFrame(byte code, byte[] data) {
        // Payloads must fit in 255 bytes for the length byte to be exact, because stream.write and
        // the byte cast keep only the low 8 bits of data.length.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int length = data.length;
        stream.write(0x55);
        stream.write(0x55);
        stream.write(code);
        // The checksum starts as code XOR length and then takes each data byte: code 0x70 with
        // {0x01, 0x02} gives 0x70 ^ 0x02 ^ 0x01 ^ 0x02 = 0x71.
        byte bcc = (byte) (code ^ length);
        stream.write(length);
        for (int i = 0; i < data.length; i++) {
            bcc ^= data[i];
            stream.write(data[i]);
        }
        stream.write(bcc);
        stream.write(0xAA);
        stream.write(0xAA);
        return stream.toByteArray();
    }

    /**
     * 组帧，长度字段2字节
     *
     * @param data
     * @param sign 单机地址  一般不用
     * @return
     */
    public static byte[] buildPacket(byte[] data, int sign) {
        // Ten bytes of overhead: 55 55, command 0x87, two length bytes, two sign bytes, checksum
        // and AA AA. The length counts the payload plus the two sign bytes, so 300 data bytes give
        // 302, sent as 0x01 0x2E.
        byte[] packet = new byte[data.length + 10];
        int index = 0;
        packet[index++] = 0x55;
        packet[index++] = 0x55;
        packet[index++] = (byte) 0x87;
        packet[index++] = (byte) ((data.length + 2) / 256);
        packet[index++] = (byte) ((data.length + 2) % 256);
        packet[index++] = (byte) (sign / 256);
        packet[index++] = (byte) (sign % 256);
        // The checksum starts from the command, length and sign bytes and then XORs each data byte
        // in turn.
        byte bcc = (byte) (packet[2] ^ packet[3] ^ packet[4] ^ packet[5] ^ packet[6]);

        for (int i = 0; i < data.length; i++) {
            packet[index++] = data[i];
            bcc = (byte) (bcc ^ data[i]);
        }
        packet[index++] = bcc;
        packet[index++] = (byte) 0xAA;
        packet[index] = (byte) 0xAA;

        return packet;
    }

    /**
     * 组帧，长度字段4字节
     *
     * @param data
     * @param sign 单机地址  一般不用
     * @return
     */
    public static byte[] buildLongPacket(byte[] data, int sign) {
        // Twelve bytes of overhead, with command 0xA7 and a four-byte big-endian length; 300 data
        // bytes give 302, sent as 00 00 01 2E.
        byte[] packet = new byte[data.length + 12];
        int index = 0;
        packet[index++] = 0x55;
        packet[index++] = 0x55;
        packet[index++] = (byte) 0xA7;

        long lenmath = (data.length + 2);

        PrintLog.info("DataSend", "A3数据长度", "dataLength：" + lenmath);

        packet[index++] = (byte) (lenmath >> 24);//高位
        packet[index++] = (byte) (lenmath >> 16);//高位
        packet[index++] = (byte) (lenmath >> 8);//高位
        packet[index++] = (byte) (lenmath);//低位

        packet[index++] = (byte) (sign / 256);
        packet[index++] = (byte) (sign % 256);
        // The checksum covers the command, the four length bytes and the two sign bytes, then each
        // data byte.
        byte bcc = (byte) (packet[2] ^ packet[3] ^ packet[4] ^ packet[5] ^ packet[6] ^ packet[7] ^ packet[8]);

        for (int i = 0; i < data.length; i++) {
            packet[index++] = data[i];
            bcc = (byte) (bcc ^ data[i]);
        }
        packet[index++] = bcc;
        packet[index++] = (byte) 0xAA;
        packet[index] = (byte) 0xAA;

        return packet;
    }

    /**
     * 发送指令并解析返回的帧，已有数据时直接解析
     */
    public static Frame[] readPackets(int times, OutputStream outputStream, InputStream inputStream, byte[] data) throws IOException {
        new ArrayList<>();
        // Bytes already waiting are parsed directly, and nothing is sent.
        if (inputStream.available() > 0) {
            return Frame.parseStream(inputStream);

        }
        for (int i = 0; i < times; i++) {
            // Before each send, pending bytes are read into a throwaway 128-byte array, so up to
            // 128 leftover bytes per pass are discarded.
            flushInput(inputStream, new byte[128]);

            writeData(outputStream, data);

            // Each pass is one send plus about 500 ms of waiting. If none of the `times` passes is
            // answered, the result is an empty array, not null.
            if (waitAvailable(inputStream) && inputStream.available() > 0) {
                return Frame.parseStream(inputStream);
            }
        }
        return new Frame[0];
    }

    /**
     * 清空输入流中残留数据；读到完整帧时保留在buffer中
     */
    public static void flushInput(InputStream inputStream, byte[] buffer) throws IOException {
        // A null stream makes this a no-op that leaves buffer untouched. At most buffer.length
        // bytes are read, so a longer backlog stays in the stream.
        int length = buffer.length;
        if (inputStream == null) {
            return;
        }
        if (inputStream.available() > 0) {
            readAvailable(inputStream, buffer);
            byte[] tail = {(byte) 0xAA, (byte) 0xAA};
            // The header and tail are searched for independently, anywhere in the buffer. Any
            // bytes holding both 55 55 and AA AA are kept and stay visible to the caller, even if
            // the two sequences do not belong to one frame.
            if (PrinterParser.containsSequence(buffer, new byte[]{0x55, 0x55}) && PrinterParser.containsSequence(buffer, tail)) {
                return;
            }
            for (int i = 0; i < length; i++) {
                buffer[i] = 0;
            }
        } else {
            for (int i = 0; i < length; i++) {
                buffer[i] = 0;
            }
        }
    }

    /**
     * IOException and the NullPointerException from a null stream are both rethrown as a new
     * IOException without the original message. Being static synchronized on the class, concurrent
     * writes cannot interleave within one frame, and readBytes is excluded while a write runs.
     */
    public static synchronized void writeData(OutputStream outputStream, byte[] data) throws IOException {
        try {
            outputStream.write(data);
        } catch (IOException e) {
            PrintLog.debug(DataSend.class.getSimpleName(), "writeData",
                    String.format("SDK测试-send data %s", HexByteUtils.bytesToHexDebugString(data)) + "    Exception:" + e.getMessage());
            // The failed data is logged before the rethrow; a successful write is logged only
            // after it completes.
            throw new IOException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new IOException();
        }
        PrintLog.debug(DataSend.class.getSimpleName(), "writeData",
                String.format("SDK测试数据-send data %s", HexByteUtils.bytesToHexDebugString(data)));
    }

    /**
     * Logs only when the sent bytes contain the page-end, print-end or page-start command, each
     * found by a sequence search; other commands produce no log.
     */
    public static void logReceiveData(byte[] recBytes, byte[] sendBytes) {
        if (PrinterParser.containsSequence(sendBytes, PrinterConstants.PAGE_END_CMD)) {
            PrintLog.info("DataSend", "logReceiveData",
                    "SDK-功能测试-清除缓存-页结束收到指令:" + HexByteUtils.bytesToHexDebugString(recBytes));
        }
        if (PrinterParser.containsSequence(sendBytes, PrinterConstants.PRINT_END_CMD)) {
            PrintLog.info("DataSend", "logReceiveData",
                    "SDK-功能测试--清除缓存-总结束收到指令:" + HexByteUtils.bytesToHexDebugString(recBytes));
        }
        if (PrinterParser.containsSequence(sendBytes, PrinterConstants.PAGE_START_CMD)) {
            PrintLog.info("DataSend", "logReceiveData",
                    "SDK-功能测试-清除缓存-页开始收到指令:" + HexByteUtils.bytesToHexDebugString(recBytes));
        }
    }
}
