package factory;

import printer.base.CommandCallback;
import printtask.ResultPrinter;

/**
 * The setting commands of a model's model, written nowhere else; until they exist every model
 * sends them as the JC family does.
 */
public class CommandSetFactory {
    public static CommandCallback create(int model) {
        return new ResultPrinter(model);
    }
}
