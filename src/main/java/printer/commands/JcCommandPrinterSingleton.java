package printer.commands;

import com.melbebex.www.jcprintersdk.printer.h_2;

public class JcCommandPrinterSingleton extends h_2 {
    public static JcCommandPrinterSingleton Instance;

    /**
     * Creates one shared instance lazily; the class lock stops concurrent threads both creating
     * it.
     */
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
