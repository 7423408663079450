package profiles;

import printer.base.PageLayout;
import printtask.PaperConfig;

/**
 * The page task of a model's version, written nowhere else; until the models' own tasks exist every
 * version prints with the JC family's generic 384-dot task.
 */
public class PageLayoutProfiles {
    public static PageLayout forVersion(int version) {
        return PaperConfig.getInstance();
    }
}
