package seriesj;

import printtask.PaperConfig;

/**
 * SeriesJPageLayout: the J family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesJPageLayout extends PaperConfig {
    public static volatile SeriesJPageLayout instance;

    public static SeriesJPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesJPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesJPageLayout();
                }
            }
        }
        return instance;
    }
}
