package seriesx;

import printtask.PaperConfig;

/**
 * SeriesXPageLayout: the X family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesXPageLayout extends PaperConfig {
    public static volatile SeriesXPageLayout instance;

    public static SeriesXPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesXPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesXPageLayout();
                }
            }
        }
        return instance;
    }
}
