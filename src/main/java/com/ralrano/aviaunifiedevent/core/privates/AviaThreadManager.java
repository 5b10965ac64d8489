/*
 * Runs submitted tasks one at a time, in submission order, on a single named background thread
 * owned by a lazily created shared instance.
 */
package com.ralrano.aviaunifiedevent.core.privates;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AviaThreadManager {
    private static final int POOL_SIZE = 1; // 只保留一个工作者
    private final ExecutorService mPool;

    public static AviaThreadManager sharedInstance() {
        return ThreadManagerHolder.threadManager;
    }

    public AviaThreadManager() {
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, AviaUnifiedEventConstantPrivate.THREAD_NAME);
            }
        };
        // With core and max size both one and an unbounded queue, tasks wait behind the running
        // one instead of being rejected for capacity.
        this.mPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
    }

    public void executeTask(Runnable runnable) {
        try {
            // Only a failure to submit is caught here; exceptions thrown while a task runs are
            // not.
            mPool.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 管理线程持有者
     */
    private final static class ThreadManagerHolder{
        /**
         * The holder class is initialized on first access through sharedInstance, so class loading
         * gives lazy, thread-safe creation.
         */
        static final AviaThreadManager threadManager = new AviaThreadManager();
    }
}
