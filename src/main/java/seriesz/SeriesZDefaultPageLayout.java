package seriesz;

import printtask.PaperConfig;

/**
 * SeriesZDefaultPageLayout: the Z family's page task; it prints as the JC family's generic 384-dot
 * task (printtask.PaperConfig).
 */
public class SeriesZDefaultPageLayout extends PaperConfig {
    public static volatile SeriesZDefaultPageLayout instance;

    public static SeriesZDefaultPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesZDefaultPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesZDefaultPageLayout();
                }
            }
        }
        return instance;
    }
}
