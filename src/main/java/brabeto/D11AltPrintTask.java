package brabeto;

import app.rfid.printer.D11CompatPrintTask;

/**
 * The 4096 family's alternate page task (type 2); it prints as the D11 family's compatible task.
 */
public class D11AltPrintTask extends D11CompatPrintTask {
    public static volatile D11AltPrintTask instance;

    public static D11AltPrintTask getInstance() {
        if (instance == null) {
            synchronized (D11AltPrintTask.class) {
                if (instance == null) {
                    instance = new D11AltPrintTask();
                }
            }
        }
        return instance;
    }
}
