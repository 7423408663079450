package app.pool;

import app.printtask.B16QueryTask;

/**
 * Adds nothing to B16QueryTask and only passes the level on.
 */
public class SizedPageCache extends B16QueryTask {

    public SizedPageCache(int level) {
        super(level);
    }

}
