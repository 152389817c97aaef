package com.zalbera.isharent.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide executor for short background jobs (database reads, API calls, preference writes).
 * Some jobs block while waiting for SDK callbacks, so the pool grows on demand instead of queueing
 * work behind a fixed number of threads; idle threads end after 60 seconds.
 */
public class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ExecutorService mExecutor;

    private ThreadPool() {
        final AtomicInteger count = new AtomicInteger(1);
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThreadPool-" + count.getAndIncrement());
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        };
        mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), threadFactory);
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task on a pool thread and returns at once. A null task is ignored.
     */
    public void excute(Runnable runnable) {
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }
}
