package printer.info;

/**
 * Job-side status of the printer link, replaced for each heartbeat. pendingFlag is set while the
 * printer owes an answer and cleared by its 0xC4 frame.
 */
public class PrinterStatus {
    public volatile int pendingFlag;
}
