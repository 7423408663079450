package printer.info;

/**
 * The printer's last reported state, shared by the whole SDK. -1 = not reported yet, so the first
 * report always reaches the listener.
 */
public class PrinterState {
    public static volatile int level = -1;
    public static volatile int density = -1;
    public static volatile int speed = -1;
    public static volatile int coverOpen = -1;
    public static volatile int paperEnd = -1;
    public static volatile int labelType = -1;
    public static volatile int ribbonStatus = -1;
    public static volatile int sensorMode = -1;
}
