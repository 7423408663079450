/*
 * Lazily creates one shared instance of this ProtocolV6PrinterTask subclass, using double-checked
 * locking on the class with a volatile field so threads see a fully built object.
 */
package printer.commands;

import com.melbebex.www.jcprintersdk.printer.ProtocolV6PrinterTask;

public class JcCommandPrinterSingleton extends ProtocolV6PrinterTask {
    public static volatile JcCommandPrinterSingleton Instance;

    public static JcCommandPrinterSingleton getInstance() {
        if (Instance == null) {
            synchronized (JcCommandPrinterSingleton.class) {
                if (Instance == null) {
                    Instance = new JcCommandPrinterSingleton();
                }
            }
        }
        return Instance;
    }
}
