/*
 * Drives request/reply exchanges with the printer over a raw input/output stream pair. Almost
 * every exchange follows the same cycle: readFrame consumes stale input, the command is written,
 * and the input is polled up to fifty times, 10 ms apart. One read then fills a fixed-size buffer,
 * which is searched for the expected reply frames; a miss zeroes the buffer and starts the next
 * attempt. The public wrappers take commands and reply frames from CommandFactory and turn an
 * IOException into a failure value. The static fields are shared by all callers: maxRetries bounds
 * most loops, and strictMode picks the frame validator in the loops that take a PrintCallback.
 */
package printer.protocol;

import app.logging.AppLog;
import app.logging.HexByteUtils;
import callback.ByteCallback;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataTransfer {
    /**
     * Number of send attempts for most loops; exchangeUntilMatch ignores it, and
     * runFunctionTestLoop uses it only when a wrapper passes it in. Each attempt may wait about
     * 500 ms for a reply, so the default of 10 gives up on a silent device after roughly 5 s. Zero
     * or a negative value makes those loops return at once without writing anything.
     */
    public static int maxRetries = 10;
    /**
     * Picks the status-frame check in the loops that take a PrintCallback. When this is true, or
     * the callback is null, PacketValidator.isValidFrame is used, which ignores the checksum and
     * reports nothing. When it is false and a callback is given, checkFrameAndReport also requires
     * the checksum and passes the status to the callback. Either way a match ends the exchange
     * with -3.
     */
    public static boolean strictMode;

    /**
     * Zero-fills the whole array in place so a rejected reply cannot match again on the next
     * attempt; a null array throws NullPointerException.
     */
    public static void clearBuffer(byte[] filter) {
        int len = filter.length;
        for (int i = 0; i < len; i++) {
            filter[i] = 0x00;
        }
    }

    // Drains pending input; keeps it only if it holds both the header and the 0xAA 0xAA trailer
    public static void readFrame(InputStream is, byte[] filter) throws IOException {
        int length = filter.length;

        // Reading here consumes bytes left over from an earlier exchange. Callers run this before
        // writing a command, so the reply read afterwards is not mixed with stale data.
        if (is.available() > 0) {

            // A single read, so at most filter.length bytes are consumed and any excess stays in
            // the stream; positions past the bytes actually read keep their previous contents.
            is.read(filter);
            byte[] startByte = {PrinterConstants.HEADER_BYTE_1, PrinterConstants.HEADER_BYTE_2};
            byte[] endByte = {(byte) 0xaa, (byte) 0xaa};

            if (!(ReplyParser.containsSequence(filter, startByte)
                    && ReplyParser.containsSequence(filter, endByte))) {
                for (int i = 0; i < length; i++) {
                    filter[i] = 0x00;

                }
            }
        } else {
            // With nothing pending, the buffer is zeroed, so an attempt starts from either an
            // all-zero buffer or one holding both marker sequences.
            for (int i = 0; i < length; i++) {
                filter[i] = 0x00;

            }
        }
    }

    /**
     * Announces a payload length as a high byte and a low byte, then waits for the StatusT
     * acknowledgement through sendUntilAck. Returns 0 on acknowledgement, -3 on a device status
     * frame, and -1 after maxRetries misses or an IOException.
     */
    public static int sendLength(int length, OutputStream os, InputStream is, PrintCallback cb) {
        byte[] filter = new byte[30];

        try {
            // For example, 1000 gives high 3 (1000 / 256) and low 232 (1000 % 256, stored as byte
            // 0xE8); only lengths from 0 to 65535 fit in the two bytes.
            byte high = (byte) (length / 256);
            byte low = (byte) (length % 256);
            byte[] command = CommandFactory.getInstance().buildTwoByteCommand(high, low);

            byte[] expect = CommandFactory.getInstance().buildStatusT();
            return sendUntilAck(os, is, cb, filter, command, expect);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends the secondary indexed command for num and returns true only when the StatusE frame
     * arrives; a StatusD frame, maxRetries misses or an IOException all return false. When report
     * is true, cb receives the position found by PacketValidator.reportFirstMarker after every
     * read.
     */
    public static boolean sendCommandAndAwaitB(int num, OutputStream os, InputStream is, ByteCallback cb, boolean report) {
        byte[] sn = CommandFactory.getInstance().buildSecondaryIndexedCommand(num);
        byte[] filter = new byte[20];
        try {
            return exchangeUntilSuccessOrFail(os, is, filter, sn,
                    CommandFactory.getInstance().buildStatusE(),
                    CommandFactory.getInstance().buildStatusD(), cb, report);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works like sendCommandAndAwaitB, with the plain indexed command and StatusA as the only
     * accepted reply. There is no early-fail frame, so any other reply keeps the loop resending
     * until all maxRetries attempts are used.
     */
    public static boolean sendCommandAndAwait(int num, OutputStream os, InputStream is, ByteCallback cb, boolean report) {
        byte[] sn = CommandFactory.getInstance().buildIndexedCommand(num);
        byte[] filter = new byte[20];
        try {
            return exchangeUntilSuccess(os, is, filter, sn,
                    CommandFactory.getInstance().buildStatusA(), cb, report);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Alternative indexed command; succeeds on StatusH and fails at once on StatusG.
     */
    public static boolean sendCommandAndAwaitAlt(int num, OutputStream os, InputStream is, ByteCallback cb, boolean report) {
        byte[] sn = CommandFactory.getInstance().buildIndexedCommandAlt(num);
        byte[] filter = new byte[20];
        try {
            return exchangeUntilSuccessOrFail(os, is, filter, sn,
                    CommandFactory.getInstance().buildStatusH(),
                    CommandFactory.getInstance().buildStatusG(), cb, report);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends StatusQ and returns the 80-byte buffer, which holds the reply when a frame matching
     * StatusR is found. Otherwise it holds whatever the last readFrame or clearBuffer left, so
     * callers must check the contents, not just the reference. report is always true, so cb must
     * be non-null whenever reportFirstMarker finds a position.
     */
    public static byte[] requestStatus(OutputStream os, InputStream is, ByteCallback cb) {
        byte[] filter = new byte[80];
        try {
            return exchangeRepeated(os, is, filter, CommandFactory.getInstance().buildStatusQ(),
                    CommandFactory.getInstance().buildStatusR(), cb, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Sends the frame from WfCommandFrames.buildWfSelectFrame(12) in one attempt and returns the
     * 20-byte buffer for the caller to inspect. The buffer is non-zero only if a reply matched
     * expect at len, held a status OK or fail frame, or readFrame kept earlier framed input.
     */
    public static byte[] sendAndReceive(OutputStream os, InputStream is, byte[] expect, int len, ByteCallback cb, boolean report) {
        byte[] filter = new byte[20];
        try {
            return exchangeUntilMatch(os, is, filter, WfCommandFrames.buildWfSelectFrame(12), expect, len, cb, report);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Same single attempt as sendAndReceive, with the select frame built from 9.
     */
    public static byte[] sendAndReceiveNine(OutputStream os, InputStream is, byte[] expect, int len, ByteCallback cb, boolean report) {
        byte[] filter = new byte[20];
        try {
            return exchangeUntilMatch(os, is, filter, WfCommandFrames.buildWfSelectFrame(9), expect, len, cb, report);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Returns 0 when the StatusP frame is seen, -2 when StatusO is seen, and -1 after maxRetries
     * silent or unmatched attempts or on an IOException.
     */
    public static int queryStatus(OutputStream os, InputStream is, ByteCallback cb, boolean report) {
        byte[] filter = new byte[20];
        try {
            return exchangeWithCodes(os, is, filter, CommandFactory.getInstance().buildStatusQuery(),
                    CommandFactory.getInstance().buildStatusP(),
                    CommandFactory.getInstance().buildStatusO(), cb, report);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // Makes a single attempt only
    public static byte[] exchangeUntilMatch(OutputStream os, InputStream is, byte[] filter,
                                             byte[] command, byte[] expect, int len,
                                             ByteCallback cb, boolean report) throws IOException {
        int filterLen;
        // The breaks below matter only because they skip clearBuffer: a matched reply survives in
        // the returned buffer, while an unmatched one is zeroed.
        for (int retry = 0; retry < 1; retry++) {
            readFrame(is, filter);
            os.write(command);
            boolean ready = false;
            // filterLen is only a poll counter here: up to 50 checks 10 ms apart, about 500 ms,
            // before the attempt counts as silent. A silent attempt neither reads nor clears the
            // buffer.
            for (filterLen = 0; filterLen < 50; filterLen++) {
                if (is.available() > 0) {
                    ready = true;
                    break;
                }
                try {
                    // An interrupt is printed and polling carries on; the interrupt flag is not
                    // restored here, unlike in runFunctionTestLoop.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ready) {
                is.read(filter);
                if (report) PacketValidator.reportFirstMarker(filter, cb);
                // Checked in order: expect at len through ReplyParser, then the shared
                // STATUS_OK_FRAME, then STATUS_FAIL_FRAME; any of the three ends the call with the
                // reply intact.
                if (ReplyParser.checkFrameAndReportOffset(filter, expect, len)) {
                    break;
                }
                if (ReplyParser.containsSequence(filter, PrinterConstants.STATUS_OK_FRAME)) {
                    break;
                }
                if (ReplyParser.containsSequence(filter, PrinterConstants.STATUS_FAIL_FRAME)) {
                    break;
                }
                clearBuffer(filter);
            }
        }
        // The result is the array that was passed in, so a caller's own buffer is filled or zeroed
        // in place.
        return filter;
    }

    /**
     * Repeats the cycle up to maxRetries times until ReplyParser.containsValidFrame accepts the
     * reply against expect, then returns the buffer holding that reply. Failure is shown only by
     * the buffer's contents.
     */
    public static byte[] exchangeRepeated(OutputStream os, InputStream is, byte[] filter,
                                           byte[] command, byte[] expect,
                                           ByteCallback cb, boolean report) throws IOException {
        int filterLen;
        for (int retry = 0; retry < maxRetries; retry++) {
            readFrame(is, filter);
            os.write(command);
            boolean ready = false;
            for (filterLen = 0; filterLen < 50; filterLen++) {
                if (is.available() > 0) {
                    ready = true;
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ready) {
                is.read(filter);
                if (report) PacketValidator.reportFirstMarker(filter, cb);
                if (ReplyParser.containsValidFrame(filter, expect)) {
                    break;
                }
                clearBuffer(filter);
            }
        }
        return filter;
    }

    /**
     * Waits for expect after sending command. Returns 0 once it is seen, -3 as soon as the chosen
     * PacketValidator check finds a status frame with status 1 to 8, or -1 after maxRetries
     * attempts. The -3 check runs before the expect check, so a buffer holding both yields -3.
     */
    public static int sendUntilAck(OutputStream os, InputStream is, PrintCallback cb, byte[] filter,
                                    byte[] command, byte[] expect) throws IOException {
        int filterLen;
        for (int retry = 0; retry < maxRetries; retry++) {
            // Before each new write, bytes that arrived since the last attempt are examined, so an
            // acknowledgement that came after the previous 500 ms poll still counts instead of
            // causing another write.
            if (is.available() > 0) {
                is.read(filter);
                // The validator choice follows strictMode and whether cb is null; here it runs on
                // the late bytes before they are tested for expect.
                if (cb != null) {
                    if (strictMode) {
                        if (PacketValidator.isValidFrame(filter)) {
                            return -3;
                        }
                    } else {
                        if (PacketValidator.checkFrameAndReport(filter, cb)) {
                            return -3;
                        }
                    }
                } else {
                    if (PacketValidator.isValidFrame(filter)) {
                        return -3;
                    }
                }
                if (ReplyParser.containsSequence(filter, expect)) {
                    return 0;
                }
            }

            // The buffer is not cleared after a late-bytes miss; readFrame then replaces it with
            // newer pending input or zeroes it.
            readFrame(is, filter);
            os.write(command);
            boolean ready = false;
            for (filterLen = 0; filterLen < 50; filterLen++) {
                if (is.available() > 0) {
                    ready = true;
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ready) {
                is.read(filter);
                if (cb != null) {
                    if (strictMode) {
                        if (PacketValidator.isValidFrame(filter)) {
                            return -3;
                        }
                    } else {
                        if (PacketValidator.checkFrameAndReport(filter, cb)) {
                            return -3;
                        }
                    }
                } else {
                    if (PacketValidator.isValidFrame(filter)) {
                        return -3;
                    }
                }
                if (ReplyParser.containsSequence(filter, expect)) {
                    return 0;
                }
                clearBuffer(filter);
            }
        }
        return -1;
    }

    /**
     * Separates three outcomes for callers such as queryStatus: 0 when okFrame is found, -2 when
     * errFrame is found, and -1 when every attempt is silent or unmatched. okFrame is tested
     * first, so a buffer holding both returns 0.
     */
    public static int exchangeWithCodes(OutputStream os, InputStream is, byte[] filter,
                                         byte[] command, byte[] okFrame, byte[] errFrame,
                                         ByteCallback cb, boolean report) throws IOException {
        int filterLen;
        for (int retry = 0; retry < maxRetries; retry++) {
            readFrame(is, filter);
            os.write(command);
            boolean ready = false;
            for (filterLen = 0; filterLen < 50; filterLen++) {
                if (is.available() > 0) {
                    ready = true;
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ready) {
                is.read(filter);
                if (report) PacketValidator.reportFirstMarker(filter, cb);
                if (ReplyParser.containsSequence(filter, okFrame)) {
                    return 0;
                }
                if (ReplyParser.containsSequence(filter, errFrame)) {
                    return -2;
                }
                clearBuffer(filter);
            }
        }
        return -1;
    }

    /**
     * Resends command until expect appears and returns true, or returns false after maxRetries
     * attempts; other replies are discarded.
     */
    public static boolean exchangeUntilSuccess(OutputStream os, InputStream is, byte[] filter,
                                                byte[] command, byte[] expect,
                                                ByteCallback cb, boolean report) throws IOException {
        int filterLen;
        for (int retry = 0; retry < maxRetries; retry++) {
            readFrame(is, filter);
            os.write(command);
            boolean ready = false;
            for (filterLen = 0; filterLen < 50; filterLen++) {
                if (is.available() > 0) {
                    ready = true;
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ready) {
                is.read(filter);
                if (report) PacketValidator.reportFirstMarker(filter, cb);
                if (ReplyParser.containsSequence(filter, expect)) {
                    return true;
                }
                clearBuffer(filter);
            }
        }
        return false;
    }

    /**
     * Works like exchangeUntilSuccess, but failFrame ends the loop at once with false. A false
     * result therefore does not separate an explicit failure from used-up attempts. okFrame is
     * checked first.
     */
    public static boolean exchangeUntilSuccessOrFail(OutputStream os, InputStream is, byte[] filter,
                                                      byte[] command, byte[] okFrame, byte[] failFrame,
                                                      ByteCallback cb, boolean report) throws IOException {
        int filterLen;
        for (int retry = 0; retry < maxRetries; retry++) {
            readFrame(is, filter);
            os.write(command);
            boolean ready = false;
            for (filterLen = 0; filterLen < 50; filterLen++) {
                if (is.available() > 0) {
                    ready = true;
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ready) {
                is.read(filter);
                if (report) PacketValidator.reportFirstMarker(filter, cb);
                if (ReplyParser.containsSequence(filter, okFrame)) {
                    return true;
                }
                if (ReplyParser.containsSequence(filter, failFrame)) {
                    return false;
                }
                clearBuffer(filter);
            }
        }
        return false;
    }

    /**
     * Runs runFunctionTestLoop for up to maxCalculateRetries attempts, with StatusN as the
     * command, StatusJ as success, and StatusV as the frame that causes a 500 ms pause before
     * resending.
     */
    public static int runTestWithCount(int maxCalculateRetries, OutputStream os, InputStream is,
                                       PrintCallback cb) {
        byte[] rec = new byte[30];
        try {
            byte[] test1 = CommandFactory.getInstance().buildStatusN();
            byte[] test2 = CommandFactory.getInstance().buildStatusJ();
            byte[] test3 = CommandFactory.getInstance().buildStatusV();
            return runFunctionTestLoop(maxCalculateRetries, os, is, cb, rec, test1, test2, test3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same loop with StatusM as the command, StatusI as success and StatusU as the pause frame,
     * bounded by maxRetries.
     */
    public static int runTestWithDefaultCount(OutputStream os, InputStream is, PrintCallback cb) {
        byte[] rec = new byte[30];
        try {
            byte[] test1 = CommandFactory.getInstance().buildStatusM();
            byte[] test2 = CommandFactory.getInstance().buildStatusI();
            byte[] test3 = CommandFactory.getInstance().buildStatusU();
            return runFunctionTestLoop(maxRetries, os, is, cb, rec, test1, test2, test3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same loop with QueryW as the command, StatusK as success and StatusW as the pause frame.
     */
    public static int runPageReadTest(OutputStream os, InputStream is, PrintCallback cb) {
        byte[] rec = new byte[30];
        try {
            byte[] test1 = CommandFactory.getInstance().buildQueryW();
            byte[] test2 = CommandFactory.getInstance().buildStatusK();
            byte[] test3 = CommandFactory.getInstance().buildStatusW();
            return runFunctionTestLoop(maxRetries, os, is, cb, rec, test1, test2, test3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Unlike the three wrappers above, this uses exchangeWithErrorCodes: QueryT is sent, StatusL
     * gives 0 and StatusX gives -2, with no pause and no late-reply listening.
     */
    public static int runRetryTest(OutputStream os, InputStream is, PrintCallback cb) {
        byte[] rec = new byte[30];
        try {
            byte[] test1 = CommandFactory.getInstance().buildQueryT();
            byte[] test2 = CommandFactory.getInstance().buildStatusL();
            byte[] test3 = CommandFactory.getInstance().buildStatusX();
            return exchangeWithErrorCodes(os, is, cb, rec, test1, test2, test3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns -3 for a validated status frame, 0 for okFrame, -2 for errFrame1 and -4 when the
     * reply contains the StatusO frame, checked in that order; returns -1 after maxRetries
     * attempts. Unmatched replies are not zeroed here, but readFrame at the start of the next
     * attempt replaces or zeroes them.
     */
    public static int exchangeWithErrorCodes(OutputStream os, InputStream is, PrintCallback cb,
                                              byte[] filter, byte[] command,
                                              byte[] okFrame, byte[] errFrame1) throws IOException {
        int filterLen;
        for (int retry = 0; retry < maxRetries; retry++) {
            readFrame(is, filter);
            os.write(command);
            boolean ready = false;
            for (filterLen = 0; filterLen < 50; filterLen++) {
                if (is.available() > 0) {
                    ready = true;
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ready) {
                is.read(filter);
                if (cb != null) {
                    if (strictMode) {
                        if (PacketValidator.isValidFrame(filter)) {
                            return -3;
                        }
                    } else {
                        if (PacketValidator.checkFrameAndReport(filter, cb)) {
                            return -3;
                        }
                    }
                } else {
                    if (PacketValidator.isValidFrame(filter)) {
                        return -3;
                    }
                }
                if (ReplyParser.containsSequence(filter, okFrame)) {
                    return 0;
                }
                if (ReplyParser.containsSequence(filter, errFrame1)) {
                    return -2;
                }
                // Reached only when neither okFrame nor errFrame1 is present, so -4 never hides
                // those two results.
                if (ReplyParser.containsSequence(filter, CommandFactory.getInstance().buildStatusO())) {
                    return -4;
                }
            }
        }
        return -1;
    }

    /**
     * Sends command until okFrame is seen, for up to maxCalculateRetries attempts. Returns 0 on
     * success, -3 when a status frame is validated, and -1 when attempts run out or the thread is
     * interrupted. An errFrame reply causes a 500 ms pause before the next write; any other reply
     * starts further short listens for a late okFrame. A worst-case attempt takes about one
     * second, so 10 attempts can take about ten seconds.
     */
    public static int runFunctionTestLoop(int maxCalculateRetries, OutputStream os, InputStream is,
                                           PrintCallback cb, byte[] filter,
                                           byte[] command, byte[] okFrame, byte[] errFrame) throws IOException {
        int filterLen;
        // A count of zero or less skips every attempt, logs the timeout and returns -1 without
        // writing.
        for (int retry = 0; retry < maxCalculateRetries; retry++) {
            // Late bytes from the previous attempt are checked first, as in sendUntilAck, and
            // logged with their match result.
            if (is.available() > 0) {
                is.read(filter);
                if (cb != null) {
                    if (strictMode) {
                        if (PacketValidator.isValidFrame(filter)) {
                            return -3;
                        }
                    } else {
                        if (PacketValidator.checkFrameAndReport(filter, cb)) {
                            return -3;
                        }
                    }
                } else {
                    if (PacketValidator.isValidFrame(filter)) {
                        return -3;
                    }
                }
                boolean ok = ReplyParser.containsSequence(filter, okFrame);
                AppLog.log("DataSendWiFi", "SDK-缓存数据-页开始,页结束,总结束接受数据：" + HexByteUtils.bytesToHexDebugString(filter) + "是否成功：" + ok);
                if (ok) {
                    return 0;
                }
            }

            readFrame(is, filter);
            os.write(command);
            // These comparisons with freshly built QueryW, StatusM and StatusN frames only choose
            // a log line; they do not change the flow.
            if (ReplyParser.containsSequence(command, CommandFactory.getInstance().buildQueryW())) {
                AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-发送-页开始-数据:" + HexByteUtils.bytesToHexDebugString(command));
            }
            if (ReplyParser.containsSequence(command, CommandFactory.getInstance().buildStatusM())) {
                AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-发送-页结束-数据:" + HexByteUtils.bytesToHexDebugString(command));
            }
            if (ReplyParser.containsSequence(command, CommandFactory.getInstance().buildStatusN())) {
                AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-发送-总结束-数据:" + HexByteUtils.bytesToHexDebugString(command));
            }
            boolean ready = false;
            for (filterLen = 0; filterLen < 50; filterLen++) {
                boolean avail = (is.available() > 0);
                if (avail) {
                    ready = true;
                    break;
                }
                // Unlike the other loops, an interrupt during any sleep here restores the
                // interrupt flag and ends the exchange with -1.
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            if (ready) {
                is.read(filter);
                // The StatusK, StatusI and StatusJ markers and the prefixA frame are tested only
                // for logging; the outcome is decided by the checks that follow.
                if (ReplyParser.containsSequence(filter, CommandFactory.getInstance().buildStatusK())) {
                    AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-接受-页开始-数据:" + HexByteUtils.bytesToHexDebugString(filter));
                }
                if (ReplyParser.containsSequence(filter, CommandFactory.getInstance().buildStatusI())) {
                    AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-接受-页结束-数据:" + HexByteUtils.bytesToHexDebugString(filter));
                }
                if (ReplyParser.containsSequence(filter, CommandFactory.getInstance().buildStatusJ())) {
                    AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-接受-总结束-数据:" + HexByteUtils.bytesToHexDebugString(filter));
                }
                if (ReplyParser.containsValidFrame(filter, CommandFactory.prefixA)) {
                    AppLog.log("DataSendWiFi", "SDK-打印出错：" + HexByteUtils.bytesToHexDebugString(filter));
                }
                if (cb != null) {
                    if (strictMode) {
                        if (PacketValidator.isValidFrame(filter)) {
                            return -3;
                        }
                    } else {
                        if (PacketValidator.checkFrameAndReport(filter, cb)) {
                            return -3;
                        }
                    }
                } else {
                    if (PacketValidator.isValidFrame(filter)) {
                        return -3;
                    }
                }
                // okFrame is checked only after status-frame validation, so a reply carrying both
                // returns -3.
                if (ReplyParser.containsSequence(filter, okFrame)) {
                    return 0;
                }
                // errFrame makes the loop wait: the buffer is zeroed and the thread sleeps 500 ms
                // before the next attempt writes the command again.
                if (ReplyParser.containsSequence(filter, errFrame)) {
                    clearBuffer(filter);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return -1;
                    }
                } else {
                    clearBuffer(filter);

                    // Keep listening for a late acknowledgement
                    for (int j = 0; j < 50; j++) {
                        // Each of the up to 50 passes either reads and tests pending bytes without
                        // sleeping, or sleeps 10 ms. The window is therefore about 500 ms only
                        // when nothing arrives, and a read without okFrame is not cleared before
                        // the next read.
                        if (is.available() > 0) {
                            is.read(filter);
                            if (cb != null) {
                                if (strictMode) {
                                    if (PacketValidator.isValidFrame(filter)) {
                                        return -3;
                                    }
                                } else {
                                    if (PacketValidator.checkFrameAndReport(filter, cb)) {
                                        return -3;
                                    }
                                }
                            } else {
                                if (PacketValidator.isValidFrame(filter)) {
                                    return -3;
                                }
                            }
                            boolean ok = ReplyParser.containsSequence(filter, okFrame);
                            AppLog.log("DataSendWiFi", "SDK-完成后清理缓存-页开始,页结束,总结束第" + retry + "次接受数据：" + HexByteUtils.bytesToHexDebugString(filter) + "是否成功：" + ok);
                            if (ok) {
                                return 0;
                            }
                        } else {
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                                return -1;
                            }
                        }
                    }
                }
            } else {
                // No reply came within the poll window; only a timeout line is logged for
                // recognised commands before the next attempt.
                if (ReplyParser.containsSequence(command, CommandFactory.getInstance().buildQueryW())) {
                    AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-发送-页开始-超时退出");
                }
                if (ReplyParser.containsSequence(command, CommandFactory.getInstance().buildStatusM())) {
                    AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-发送-页结束-超时退出");
                }
                if (ReplyParser.containsSequence(command, CommandFactory.getInstance().buildStatusN())) {
                    AppLog.log("DataSendWiFi", "SDK-功能测试-第" + retry + "次-发送-总结束-超时退出");
                }
            }
        }
        // Reached when every attempt ended without okFrame or a status frame.
        AppLog.log("DataSendWiFi", "SDK-功能测试-获取超时退出");
        return -1;
    }
}
