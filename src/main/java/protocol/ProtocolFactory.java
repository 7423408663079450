/*
 * Picks printer layout and command objects from the number given to the constructor, which is kept
 * in the inherited blockSize field. The page layout is a shared instance, while metrics and
 * command objects are built new on each call.
 */
package protocol;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;
import printtask.PaperConfig;

public class ProtocolFactory extends PrinterFactory {
	
	public ProtocolFactory(int version) {
		this.blockSize = version;
	}

    @Override
    public PageLayout getPageLayout() {
    	// Examples: 1 gives DefaultLabelPrinter, 2 or more gives PaperConfig, and 0 or a negative
    	// value gives SecondaryLabelPrinter.
    	if (blockSize == 1) {
    		return DefaultLabelPrinter.getInstance();
    	} else if (blockSize >= 2) {
    		return PaperConfig.getInstance();
    	} else {
    		return SecondaryLabelPrinter.getInstance();
    	}
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new RfidPrinter(blockSize);
    }
	
	@Override
	public CommandCallback getCommandCallback() {
		return new BasicPrinter(blockSize);
	}
}
