package seriesz;

import printtask.PaperConfig;

/**
 * SeriesZAltPageLayout: the Z family's page task; it prints as the JC family's generic 384-dot task
 * (printtask.PaperConfig).
 */
public class SeriesZAltPageLayout extends PaperConfig {
    public static volatile SeriesZAltPageLayout instance;

    public static SeriesZAltPageLayout getInstance() {
        if (instance == null) {
            synchronized (SeriesZAltPageLayout.class) {
                if (instance == null) {
                    instance = new SeriesZAltPageLayout();
                }
            }
        }
        return instance;
    }
}
