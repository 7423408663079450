/*
 * Lazily creates one shared instance of this ProtocolV4PrinterTask subclass, using double-checked
 * locking with a volatile field so a fully built instance is published.
 */
package printer.commands;

import com.melbebex.www.jcprintersdk.printer.ProtocolV4PrinterTask;

public class JcPrinterSingleton extends ProtocolV4PrinterTask {
    public static volatile JcPrinterSingleton Instance;

    public static JcPrinterSingleton getInstance() {
        if (Instance == null) {
            synchronized (JcPrinterSingleton.class) {
                if (Instance == null) {
                    Instance = new JcPrinterSingleton();
                }
            }
        }
        return Instance;
    }
}
