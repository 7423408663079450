package protocol;

import printspec.CommandCallback;
import printspec.MetricsLayout;
import printspec.PageLayout;

/**
 * Each layout and callback comes from the profile lookup keyed by version.
 */
public class ModelProtocolFactory extends factory.BaseTask {
	
	public int version;
	
	public ModelProtocolFactory(int version) {
		this.version = version;
	}

    @Override
    public PageLayout createPageLayout() {
    	return profiles.PageLayoutProfiles.forVersion(version);
    }

    @Override
    public MetricsLayout createMetricsLayout() {
        return profiles.MetricsLayoutProfiles.forVersion(version);
    }
	
	@Override
	public CommandCallback createCommandCallback() {
		return profiles.CommandCallbackProfiles.forVersion(version);
	}
}
