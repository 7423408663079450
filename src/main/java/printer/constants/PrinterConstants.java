package printer.constants;

import printer.info.PrinterStatus;

/**
 * The label printer's wire protocol: every frame is 55 55 CMD LEN DATA XOR AA AA (XOR over CMD,
 * LEN and DATA); the connect request alone has a leading 03. Byte values that the SDK's own code
 * fixes (the frames DataSend, SimpleCommandFrames and the tasks build; the replies it parses: 0xB3
 * and 0x88 progress, 0xB5 device state, 0xDB error, 0xDD/0xD9 heartbeat, 0xE0 progress, 0xD0 cancel,
 * 0xE4 page end and 0xF4 print end answers) are kept; the rest follow one rule: the reply to request
 * CMD is CMD+0x10 (CMD+1 for the job frames 01/03/E3/F3, 0x40+key for PrinterInfo key requests
 * 40 01 key), one data byte 01 = ok, 00 = refused or retry. Names ending in _CMD/_COMMAND are whole request frames; reply
 * patterns are the frame start a reply must hold (55 55 CMD [LEN DATA]).
 * The printer stand-in speaks the same set.
 */
public class PrinterConstants {

    /** A whole frame: 55 55 cmd len data xor AA AA. */
    public static byte[] frame(int cmd, int... data) {
        byte[] out = new byte[data.length + 7];
        out[0] = 0x55;
        out[1] = 0x55;
        out[2] = (byte) cmd;
        out[3] = (byte) data.length;
        byte xor = (byte) (cmd ^ data.length);
        for (int i = 0; i < data.length; i++) {
            out[4 + i] = (byte) data[i];
            xor ^= (byte) data[i];
        }
        out[4 + data.length] = xor;
        out[5 + data.length] = (byte) 0xAA;
        out[6 + data.length] = (byte) 0xAA;
        return out;
    }

    /** The start of a reply: 55 55 cmd, then len and data when given. */
    public static byte[] head(int cmd, int... lenAndData) {
        byte[] out = new byte[3 + lenAndData.length];
        out[0] = 0x55;
        out[1] = 0x55;
        out[2] = (byte) cmd;
        for (int i = 0; i < lenAndData.length; i++) out[3 + i] = (byte) lenAndData[i];
        return out;
    }

    public static byte[] withPrefix(int prefix, byte[] frame) {
        byte[] out = new byte[frame.length + 1];
        out[0] = (byte) prefix;
        System.arraycopy(frame, 0, out, 1, frame.length);
        return out;
    }

    // ---- Connect (0xC1 → 0xC2 with the protocol level) ----
    public static final byte[] STATUS_CMD = withPrefix(0x03, frame(0xC1, 0x01));
    public static final byte[] STATUS_REPLY = head(0xC2);
    /** Level 0, 1 and 2 answers to Connect; DataSend.waitForReady takes any of them as ready. */
    public static final byte[] CONNECT_LEVEL_0_REPLY = head(0xC2, 1, 0);
    public static final byte[] CONNECT_LEVEL_1_REPLY = head(0xC2, 1, 1);
    public static final byte[] CONNECT_LEVEL_2_REPLY = head(0xC2, 1, 2);
    /** Busy at connect (the connection goes on, reported as abnormal). */
    public static final byte[] CONNECT_BUSY_REPLY = head(0xC2, 1, 3);
    /** Busy at connect, refusing the connection. */
    public static final byte[] CONNECT_REFUSED_REPLY = head(0xC2, 1, 4);
    public static final byte[] READY_ERROR_REPLY = head(0xC2, 1, 0xFF);

    // ---- General answers ----
    /** The printer cannot do the action asked (0x00 frame, 01). */
    public static final byte[] ACTION_EXCEPTION_REPLY = head(0x00, 1, 1);
    /** The printer does not know the command (0x00 frame, 00); treated as ready. */
    public static final byte[] INVALID_COMMAND_REPLY = head(0x00, 1, 0);
    /** Busy printing (0xD5 frame). */
    public static final byte[] BUSY_REPLY = head(0xD5, 1, 1);
    /** Error frame 55 55 DB 01 code: PaperSizeTable.scanReply maps the code. */
    public static final byte[] ERROR_RESPONSE = head(0xDB);
    public static final byte[] ERROR_HEADER = ERROR_RESPONSE;

    // ---- PrinterInfo (40 01 key → reply 0x40+key) ----
    /** Device code (key 8) reply. */
    public static final byte[] DEVICE_CODE_REPLY = head(0x48);
    /** Key 9 (software version) reply. */
    public static final byte[] SOFTWARE_VERSION_REPLY = head(0x49);
    /** Key 10 (battery) reply. */
    public static final byte[] BATTERY_REPLY = head(0x4A);
    /** Key 11 (serial number) reply. */
    public static final byte[] SERIAL_NUMBER_REPLY = head(0x4B);
    /** Key 12 (hardware version) reply. */
    public static final byte[] HARDWARE_VERSION_REPLY = head(0x4C);

    // ---- Device state (0xA5 → 0xB5), printer status packet (0xA7 → 0xB7), TLV info (0xA9 → 0xB9) ----
    public static final byte[] INFO_QUERY_CMD = frame(0xA5, 0x01);
    public static final byte[] INFO_QUERY_REPLY = head(0xB5);
    public static final byte[] STATUS_PACKET_CMD = frame(0xA7, 0x01);
    public static final byte[] STATUS_PACKET_REPLY = head(0xB7);
    public static final byte[] STATUS_UNSUPPORTED_RESPONSE = head(0xB7, 1, 0);
    public static final byte[] STATUS_FAILED_RESPONSE = head(0xB7, 1, 1);
    public static final byte[] PRINTER_INFO_CMD = frame(0xA9, 0x01);
    public static final byte[] PRINTER_INFO_REPLY = head(0xB9);
    public static final byte[] PAPER_INFO_CMD = frame(0xAD, 0x01);
    public static final byte[] PAPER_INFO_REPLY = head(0xBD);

    // ---- RFID read (0x1A → 0x1B) ----
    public static final byte[] RFID_READ_CMD = frame(0x1A, 0x01);
    public static final byte[] RFID_READ_REPLY = head(0x1B);
    /** No tag. */
    public static final byte[] RFID_NO_TAG_REPLY = head(0x1B, 1, 0);
    /** Tag still being read. */
    public static final byte[] BUSY_MARKER = head(0x1B, 1, 2);

    // ---- Settings ----
    public static final byte[] DENSITY_OK_REPLY = head(0x31, 1, 1);
    public static final byte[] DENSITY_ERROR_REPLY = head(0x31, 1, 0);
    public static final byte[] MODE_OK_REPLY = head(0x33, 1, 1);
    public static final byte[] MODE_ERROR_REPLY = head(0x33, 1, 0);
    public static final byte[] PAGE_COUNT_OK_REPLY = head(0x37, 1, 1);
    public static final byte[] PAGE_COUNT_ERROR_REPLY = head(0x37, 1, 0);
    public static final byte[] STATUS_QUERY_CMD_1 = frame(0x2B, 0x01);
    public static final byte[] STATUS_QUERY_CMD_2 = frame(0x2B, 0x02);
    public static final byte[] STATUS_QUERY_OK_REPLY = head(0x3B, 1, 1);
    public static final byte[] STATUS_QUERY_ERROR_REPLY = head(0x3B, 1, 0);
    public static final byte[] SPEED_REPLY = head(0x2E, 1, 1);
    public static final byte[] DIRECTION_REPLY = head(0xB6, 1, 1);
    /** Reply to SimpleCommandFrames.queryFrame(code) (0x5A → 0x6A). */
    public static final byte[] CHECK_CODE_REPLY = head(0x6A, 1, 1);
    public static final byte[] FIXED_CMD = frame(0x5B, 0x01);
    public static final byte[] FIXED_REPLY = head(0x6B, 1, 1);

    // ---- Job: PrintStart 01 → 02, PageStart 03 → 04, SetPageSize 13 → 14, PageEnd E3 → E4, PrintEnd F3 → F4 ----
    /** PrintStart for one copy. */
    public static final byte[] DEFAULT_PARAMS_CMD = frame(0x01, 0x00, 0x01);
    public static final byte[] PARAMS_OK_REPLY = head(0x02, 1, 1);
    public static final byte[] PARAMS_ERROR_REPLY = head(0x02, 1, 0);
    public static final byte[] PRINT_QUANTITY_HEADER = head(0x02);
    public static final byte[] PAGE_START_CMD = frame(0x03, 0x01);
    public static final byte[] PAGE_START_OK_REPLY = head(0x04, 1, 1);
    public static final byte[] PAGE_START_RETRY_REPLY = head(0x04, 1, 0);
    public static final byte[] LABEL_PARAMS_REPLY = head(0x14, 1, 1);
    public static final byte[] PAPER_SIZE_REPLY = head(0x06, 1, 1);
    public static final byte[] PAGE_END_CMD = frame(0xE3, 0x01);
    public static final byte[] PAGE_END_OK_REPLY = head(0xE4, 1, 1);
    public static final byte[] PAGE_END_RETRY_REPLY = head(0xE4, 1, 0);
    public static final byte[] PRINT_END_CMD = frame(0xF3, 0x01);
    public static final byte[] PRINT_END_OK_REPLY = head(0xF4, 1, 1);
    public static final byte[] PRINT_END_RETRY_REPLY = head(0xF4, 1, 0);
    public static final byte[] PRINT_END_PAGE_REPLY = head(0xF4);
    public static final byte[] END_JOB_RESPONSE_HEADER = PRINT_END_PAGE_REPLY;
    /** Written when the paper type cannot be set: ends whatever job the printer holds. */
    public static final byte[] ABORT_CMD = PRINT_END_CMD;
    /** Cancel (0xC0 → 0xD0, the answer the D11 and B32 tasks check for). */
    public static final byte[] CANCEL_CMD = frame(0xC0, 0x01);
    public static final byte[] CANCEL_OK_REPLY = head(0xD0, 1, 1);
    public static final byte[] CANCEL_RETRY_REPLY = head(0xD0, 1, 0);
    public static final byte[] CANCEL_PAGE_REPLY = head(0xD0);
    public static final byte[] CANCEL_RESPONSE_HEADER = CANCEL_PAGE_REPLY;
    /** The printer stopped the job on its own. */
    public static final byte[] PRINT_STOPPED_REPLY = head(0xF9);
    /** Framed print data (0x70 → 0x71). */
    public static final byte[] PRINT_DATA_OK_REPLY = head(0x71, 1, 1);
    public static final byte[] PRINT_DATA_RETRY_REPLY = head(0x71, 1, 0);
    /** Reply to sendWaitPageNumber (0x89 → 0x88, the protocol-6 progress frame). */
    public static final byte[] PAGE_DONE_REPLY = head(0x88);

    // ---- PrintStatus (A3 → B3: pages done u16, status, -, free rows u16, error) ----
    public static final byte[] WAIT_PAGE_NUMBER_CMD = frame(0xA3, 0x01);
    public static final byte[] WAIT_PAGE_NUMBER_REPLY = head(0xB3);
    /** The D11/B32 families' progress frame (0xE0: pages done u16). */
    public static final byte[] PAGE_PROGRESS_HEADER = head(0xE0);
    public static final byte[] PROGRESS_RESPONSE = WAIT_PAGE_NUMBER_REPLY;

    // ---- Heartbeat (DC → DD state frame, D9 status frame, C4 clears the pending flag) ----
    /** Heartbeat of protocol levels below 3. */
    public static final byte[] HEARTBEAT_CMD = frame(0xDC, 0x01);
    /** Heartbeat of protocol level 3 and above. */
    public static final byte[] HEARTBEAT_LEVEL_3_CMD = frame(0xDC, 0x02);
    public static final byte[] HEARTBEAT_STATE_REPLY = head(0xDD);
    public static final byte[] HEARTBEAT_STATUS_REPLY = head(0xD9);
    /** Whole 0xDD frame lengths (data + 7) of PrinterParser.dispatchFrame's four model groups. */
    public static final int FRAME_LENGTH_1 = 17;
    public static final int FRAME_LENGTH_2 = 27;
    public static final int FRAME_LENGTH_3 = 26;
    public static final int FRAME_LENGTH_4 = 20;

    // ---- Other tasks' names for the frames above ----
    /** Error and progress frame starts, as the older tasks search for them. */
    public static final byte[] errorPattern = ERROR_RESPONSE;
    public static final byte[] progressPattern = WAIT_PAGE_NUMBER_REPLY;
    public static final byte[] STATUS_HEADER = WAIT_PAGE_NUMBER_REPLY;
    /** The D11 task's frames: progress (0xE0), cancel answer (0xD0), PrintEnd answer (0xF4). */
    public static final byte[] FRAME_HEADER = PAGE_PROGRESS_HEADER;
    public static final byte[] FRAME_HEADER_PAGE = CANCEL_PAGE_REPLY;
    public static final byte[] FRAME_HEADER_END = PRINT_END_PAGE_REPLY;
    /** Printer status packet answer (0xB7): failed. */
    public static final byte[] BUSY_SEQUENCE = STATUS_FAILED_RESPONSE;

    // ---- Shared state ----
    public static volatile PrinterStatus printerStatus = new PrinterStatus();
    public static volatile PrinterStatus printerState = printerStatus;
    public static volatile boolean abortFlag;
    public static volatile boolean hasError;
    public static volatile boolean communicationError;
    /** Set by the families' tasks when the printer reported an error or stopped the job. */
    public static volatile boolean failed;
    public static volatile boolean aborted;
    public static volatile boolean abortRequested;
    public static volatile boolean hasDeviceError;
    public static volatile boolean errorFlag;
    public static volatile boolean sawPrinterError;
    public static volatile boolean stopFlag;
    public static volatile boolean errorDetected;
    public static volatile boolean waitProgressFailed;
    /** Non-zero: the second vendor's next disconnect is not reported (DetongFactory clears it). */
    public static volatile int disconnectFlag;

    /**
     * Sorts a job's error codes (code = reason << 8): recoverable ones pause the job, terminal
     * ones end it without a cancel frame (the link is gone), any other ends it with one.
     */
    public static class ErrorClassifier {
        /** Paper end (0x0300) and a busy printer (0x0900) wait for the user. */
        public static boolean isRecoverable(int code) {
            int reason = code >> 8;
            return reason == 0x03 || reason == 0x09;
        }

        /** Link failures (0x16xx): nothing more can be sent. */
        public static boolean isTerminal(int code) {
            return (code >> 8) == 0x16;
        }
    }
}
