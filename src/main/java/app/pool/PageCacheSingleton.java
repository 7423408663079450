/*
 * Lazily creates one shared PageCacheSingleton using double-checked locking. The volatile field
 * makes the fully built object visible to other threads.
 */
package app.pool;

import app.rfid.printer.SharedPrinter;

/**
 * 延迟创建的单例
 */
public class PageCacheSingleton extends SharedPrinter {
    public static volatile PageCacheSingleton instance = null;

    public static PageCacheSingleton getOwnInstance() {
        if (instance == null) {
            synchronized (PageCacheSingleton.class) {
                // A second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new PageCacheSingleton();
                }
            }
        }
        return instance;
    }


}
