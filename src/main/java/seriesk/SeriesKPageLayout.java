package seriesk;

import printtask.PaperConfig;

/**
 * SeriesKPageLayout: the K family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesKPageLayout extends PaperConfig {
    public static volatile SeriesKPageLayout instance;

    public static SeriesKPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesKPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesKPageLayout();
                }
            }
        }
        return instance;
    }
}
