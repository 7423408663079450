package seriesw;

import printtask.PaperConfig;

/**
 * SeriesWPageLayout: the W family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesWPageLayout extends PaperConfig {
    public static volatile SeriesWPageLayout instance;

    public static SeriesWPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesWPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesWPageLayout();
                }
            }
        }
        return instance;
    }
}
