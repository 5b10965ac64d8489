/*
 * A lazily created singleton that runs submitted Runnables one after another, in submission order,
 * on background daemon threads. executeTask only puts a task on an unbounded queue. A queue
 * thread, started in the constructor, takes each task and passes it to a single-thread executor,
 * which runs them in turn.
 */
package com.fenrevel.onedata.android.tasks;

import com.fenrevel.onedata.android.utils.ODLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs track tasks off the caller's thread, one at a time in the order they were given: a queue
 * thread takes them from the queue and hands them to the single execute thread.
 */
public class TrackTaskManager {
    private static volatile TrackTaskManager instance;
    private final LinkedBlockingQueue<Runnable> mTaskQueue = new LinkedBlockingQueue<>();
    /**
     * Daemon threads do not keep the process alive at exit.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(
            r -> newDaemon(r, ThreadNameConstants.THREAD_TASK_EXECUTE));

    private TrackTaskManager() {
        newDaemon(() -> {
            while (true) {
                try {
                    // take blocks until a task arrives, so the loop waits without spinning.
                    Runnable task = mTaskQueue.take();
                    mExecutor.execute(task);
                } catch (InterruptedException e) {
                    // An interrupt ends the queue thread; tasks offered after that stay in the
                    // queue and never run.
                    return;
                } catch (Exception e) {
                    // Any other failure, such as the executor rejecting a task, is logged, and the
                    // loop goes on to the next task.
                    ODLog.e("[OneData]", "TrackTaskManager: " + e.getMessage());
                }
            }
        }, ThreadNameConstants.THREAD_TASK_QUEUE).start();
    }

    private static Thread newDaemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static TrackTaskManager getInstance() {
        if (instance == null) {
            synchronized (TrackTaskManager.class) {
                if (instance == null) {
                    // Double-checked locking on the volatile field creates one instance, and with
                    // it one queue thread.
                    instance = new TrackTaskManager();
                }
            }
        }
        return instance;
    }

    public void executeTask(Runnable task) {
        if (task != null) {
            // offer on an unbounded LinkedBlockingQueue always succeeds; null tasks are dropped
            // here because the queue does not accept null.
            mTaskQueue.offer(task);
        }
    }
}
