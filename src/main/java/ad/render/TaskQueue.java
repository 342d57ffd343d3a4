/*
 * A thin wrapper that hands each runnable straight to the executor; threading and ordering are
 * whatever that executor provides.
 */
package ad.render;

import java.util.concurrent.Executor;

/**
 * Runs posted work on its executor.
 */
public final class TaskQueue {
    public final Executor executor;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
