package printer.commands;

import com.melbebex.www.jcprintersdk.printer.g_2;

public class JcPrinterSingleton extends g_2 {
    public static JcPrinterSingleton Instance;

    /**
     * Creates one shared instance lazily; the class lock stops two threads both creating it.
     */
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
