/*
 * Runs posted tasks one at a time, in post order, on a single daemon thread named dh-executor. The
 * daemon thread does not hold the process open, and a slow task delays every task queued behind
 * it.
 */
package com.dh.framework.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台单线程任务队列
 */
public final class ExecutorManager {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dh-executor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ExecutorManager() {

    }

    public static void post(Runnable task) {
        EXECUTOR.execute(task);
    }
}
