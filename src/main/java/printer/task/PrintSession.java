/*
 * Supplies one lazily created PrintSession through double-checked locking on the volatile
 * instance3, with all printing behaviour taken from B16PrintJob.
 */
package printer.task;

import app.printtask.B16PrintJob;

public class PrintSession extends B16PrintJob {
    public static volatile PrintSession instance3;

    public static PrintSession getInstance3() {
        if (instance3 == null) {
            synchronized (PrintSession.class) {
                if (instance3 == null) {
                    instance3 = new PrintSession();
                }
            }
        }
        return instance3;
    }
}
