package seriese;

import printtask.PaperConfig;

/**
 * SeriesEPageLayout: the E family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesEPageLayout extends PaperConfig {
    public static volatile SeriesEPageLayout instance;

    public static SeriesEPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesEPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesEPageLayout();
                }
            }
        }
        return instance;
    }
}
