/*
 * Hands out the page layout, metrics layout and command callback for one protocol version, each
 * looked up by that version in the matching profiles table.
 */
package protocol;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;

public class ModelProtocolFactory extends PrinterFactory {
	
	/**
	 * Fixed in the constructor and read by all three getters on every call.
	 */
	public int version;
	
	public ModelProtocolFactory(int version) {
		this.version = version;
	}

    @Override
    public PageLayout getPageLayout() {
    	return profiles.PageLayoutProfiles.forVersion(version);
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return profiles.MetricsLayoutProfiles.forVersion(version);
    }
	
	@Override
	public CommandCallback getCommandCallback() {
		return profiles.CommandCallbackProfiles.forVersion(version);
	}
}
