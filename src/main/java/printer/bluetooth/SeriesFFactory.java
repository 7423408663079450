/*
 * Returns one PageCacheSingleton regardless of blockSize and builds a new SizedPageCache and a new
 * BoundedPageCache with blockSize on every call. SeriesEFactory extends this class and replaces
 * all three getters.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import app.pool.BoundedPageCache;
import app.pool.PageCacheSingleton;
import app.pool.SizedPageCache;

public class SeriesFFactory extends SeriesAFactory {
    public SeriesFFactory(int blockSize) {
        super(blockSize);
    }

    @Override
    public PageLayout getPageLayout() {
        return PageCacheSingleton.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SizedPageCache(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new BoundedPageCache(blockSize);
    }
}
