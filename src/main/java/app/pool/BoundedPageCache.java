package app.pool;

import app.printtask.B16ControlTask;

/**
 * Adds nothing to B16ControlTask and only passes the level on.
 */
public class BoundedPageCache extends B16ControlTask {
    public BoundedPageCache(int level) {
        super(level);
    }
}
