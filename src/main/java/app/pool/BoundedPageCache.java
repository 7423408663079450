package app.pool;

import app.printtask.B16ControlTask;

/**
 * Adds nothing to B16ControlTask and only passes pageIndex on.
 */
public class BoundedPageCache extends B16ControlTask {
    public BoundedPageCache(int pageIndex) {
        super(pageIndex);
    }
}
