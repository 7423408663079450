package seriesi;

import printtask.PaperConfig;

/**
 * SeriesIPageLayout: the I family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesIPageLayout extends PaperConfig {
    public static volatile SeriesIPageLayout instance;

    public static SeriesIPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesIPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesIPageLayout();
                }
            }
        }
        return instance;
    }
}
