package seriesi;

import printtask.PaperConfig;

/**
 * SeriesIAltPageLayout: the I family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesIAltPageLayout extends PaperConfig {
    public static volatile SeriesIAltPageLayout instance;

    public static SeriesIAltPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesIAltPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesIAltPageLayout();
                }
            }
        }
        return instance;
    }
}
