package factory;

import printer.base.CommandCallback;
import printtask.ResultPrinter;

/**
 * The setting commands of a printer model; every model sends them as the JC family does.
 */
public class CommandSetFactory {
    public static CommandCallback create(int model) {
        return new ResultPrinter(model);
    }
}
