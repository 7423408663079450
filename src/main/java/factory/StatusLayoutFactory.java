package factory;

import printer.base.PageLayout;
import printtask.PaperConfig;

/**
 * The page task of a printer model; every model prints with the JC family's generic 384-dot task.
 */
public class StatusLayoutFactory {
    public static PageLayout create(int model) {
        return PaperConfig.getInstance();
    }
}
