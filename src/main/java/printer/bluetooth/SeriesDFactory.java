/*
 * Follows the same pattern as the blockSize factories but is keyed by its own type field. type is
 * passed unchanged to a new BrabeToInfoGetter and a new D11CommandCallback on every call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import brabeto.D11AltPrintTask;
import brabeto.D11CommandCallback;
import brabeto.BrabeToInfoGetter;
import brabeto.BrabeToSingleton;
import brabeto.D11PrintTask;
import printer.base.PrinterFactory;

public class SeriesDFactory extends PrinterFactory {
    public int type;

    public SeriesDFactory(int type) {
        this.type = type;
    }

    @Override
    public PageLayout getPageLayout() {
        // Type 1 maps to BrabeToSingleton and 2 to D11AltPrintTask. Every other type gets
        // D11PrintTask.
        return this.type == 1 ? BrabeToSingleton.getInstance() : (this.type == 2 ? D11AltPrintTask.getInstance() : D11PrintTask.getInstance());
    }

    /**
     * Each call builds a new object, so state kept in one is not seen by the next caller.
     */
    @Override
    public MetricsLayout getMetricsLayout() {
        return new BrabeToInfoGetter(this.type);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new D11CommandCallback(this.type);
    }
}
