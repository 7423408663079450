/*
 * Builds the printer SDK's executors. getInstance lazily creates one shared cached pool, and
 * create makes a new single-thread executor on each call. Every thread comes from threadFactory,
 * so it is a daemon thread named after its job plus a counter.
 */
package app.logging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools of the printer SDK: one shared pool (heartbeat and other background work) and
 * single-thread executors named after their job.
 */
public class ExecutorFactory {
    public static volatile ExecutorService instance;

    public static ExecutorService getInstance() {
        // Double-checked locking. The volatile field lets the unlocked first check see a fully
        // built pool, and the second check inside the lock stops two threads from each creating
        // one.
        if (instance == null) {
            synchronized (ExecutorFactory.class) {
                if (instance == null) {
                    // No core threads, no upper bound and a SynchronousQueue: each task goes to an
                    // idle thread or a new one, and idle threads end after 60 s.
                    instance = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                            new java.util.concurrent.SynchronousQueue<Runnable>(), threadFactory("PrinterSdk"));
                }
            }
        }
        return instance;
    }

    /** One thread, named name-n, that ends after 60 s idle. */
    public static ThreadPoolExecutor create(String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ExecutorService newNamedExecutor(String name) {
        return create(name);
    }

    public static ExecutorService newExecutor(String name) {
        return create(name);
    }

    public static ThreadFactory threadFactory(final String name) {
        // Each factory gets its own counter, so two executors created with the same name both
        // start at name-1.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
