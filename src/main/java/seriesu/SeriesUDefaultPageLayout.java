package seriesu;

import printtask.PaperConfig;

/**
 * SeriesUDefaultPageLayout: the U family's page task; it prints as the JC family's generic 384-dot
 * task (printtask.PaperConfig).
 */
public class SeriesUDefaultPageLayout extends PaperConfig {
    public static volatile SeriesUDefaultPageLayout instance;

    public static SeriesUDefaultPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesUDefaultPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesUDefaultPageLayout();
                }
            }
        }
        return instance;
    }
}
