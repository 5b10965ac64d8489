package com.fenrevel.onedata.android.tasks;

/**
 * 公用的线程相关常量
 */
public interface ThreadNameConstants {
    /**
     * 队列消费数据的线程名
     */
    String THREAD_TASK_QUEUE = "OD.TaskQueueThread";

    /**
     * 执行任务数据的线程
     */
    String THREAD_TASK_EXECUTE = "OD.TaskExecuteThread";
}
