// Stand-in for the server's scheduler: one main thread with 50 ms ticks, where console lines run too, and other threads for async tasks.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService async = Executors.newCachedThreadPool();
    /** Tasks queued or running. */
    private final AtomicInteger pending = new AtomicInteger();

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 0);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long ticks) {
        main.schedule(counted(task), ticks * 50, TimeUnit.MILLISECONDS);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        async.execute(counted(task));
    }

    /** Waits until no task is queued or running; a task queues the ones it starts before it ends. */
    public void awaitIdle() {
        while (pending.get() > 0) LockSupport.parkNanos(1_000_000);
    }

    public void shutdown() {
        main.shutdown();
        async.shutdown();
    }

    private Runnable counted(Runnable task) {
        pending.incrementAndGet();
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                pending.decrementAndGet();
            }
        };
    }
}
