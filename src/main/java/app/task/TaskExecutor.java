/*
 * Builds a thread pool lazily on the first execute and rebuilds it once it is shut down or
 * terminated, using the constructor's core and maximum sizes. The double-checked creation locks on
 * the class object, so all instances share that lock.
 */
package app.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private int corePoolSize;

    private int maxPoolSize;

    public TaskExecutor(int corePoolSize, int maxPoolSize) {
        super();
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }

    volatile ThreadPoolExecutor executor;

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (TaskExecutor.class) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    long keepAliveTime = 3000L;
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    // With an unbounded queue the pool does not grow past corePoolSize; extra
                    // tasks wait here, and rejected ones are dropped without an error.
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue,
                            threadFactory, handler);
                }
            }
        }
    }

    public void execute(Runnable task) {
        ensureExecutor();
        executor.execute(task);
    }

    public int activeCount() {
        // Zero before the first execute.
        return executor == null ? 0 : executor.getActiveCount();
    }

    public void remove(Runnable task) {
        // Removes the task only while it is still waiting in the queue.
        executor.remove(task);
    }

}
