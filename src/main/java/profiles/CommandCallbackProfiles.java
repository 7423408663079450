package profiles;

import printer.base.CommandCallback;
import printtask.ResultPrinter;

/**
 * The setting commands of a model's version; every version sends them as the JC family does.
 */
public class CommandCallbackProfiles {
    public static CommandCallback forVersion(int version) {
        return new ResultPrinter(version);
    }
}
