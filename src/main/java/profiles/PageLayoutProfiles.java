package profiles;

import printer.base.PageLayout;
import printtask.PaperConfig;

/**
 * The page task of a model's version; every version prints with the JC family's generic 384-dot
 * task.
 */
public class PageLayoutProfiles {
    public static PageLayout forVersion(int version) {
        return PaperConfig.getInstance();
    }
}
