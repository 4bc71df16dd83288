/*
 * Runs submitted tasks on one static fixed pool of ten threads shared by all callers; extra tasks
 * wait in its queue.
 */
package com.bridanor.common.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static int THREAD_POOL_COUNT = 10;
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(THREAD_POOL_COUNT);

    public static void execute(Runnable runnable)
    {
        sExecutor.execute(runnable);
    }
}
