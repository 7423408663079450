package seriesz;

import printtask.PaperConfig;

/**
 * SeriesZPageLayout: the Z family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesZPageLayout extends PaperConfig {
    public static volatile SeriesZPageLayout instance;

    public static SeriesZPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesZPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesZPageLayout();
                }
            }
        }
        return instance;
    }
}
