package seriesu;

import printtask.PaperConfig;

/**
 * SeriesUPageLayout: the U family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesUPageLayout extends PaperConfig {
    public static volatile SeriesUPageLayout instance;

    public static SeriesUPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesUPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesUPageLayout();
                }
            }
        }
        return instance;
    }
}
