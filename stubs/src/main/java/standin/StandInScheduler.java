// Stand-in host (stubs/): part of the small in-memory Bukkit server, not a real Minecraft server.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync timers run on the ticks that the host advances; async tasks run on a pool that the host can
 * wait for.
 */
public final class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // Any period under one becomes one, so a negative period repeats each tick; Bukkit's
        // scheduler runs a task with a negative period only once.
        Task task = new Task(plugin, runnable, currentTick + Math.max(0, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(plugin, runnable, 0, 0);
        task.future = pool.submit(task::run);
        tasks.add(task);
        return task;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            // The loop walks a snapshot, so a task cancelled by another task earlier in the same
            // tick still runs that tick; Bukkit skips cancelled tasks.
            for (Task task : tasks) {
                if (task.future == null && task.next <= currentTick) {
                    task.next = currentTick + task.period;
                    task.run();
                }
            }
        }
    }

    /**
     * Waits until every async task has ended, ten seconds at most each.
     */
    public void waitAsync() {
        for (Task task : tasks) {
            if (task.future != null) {
                try {
                    task.future.get(10, TimeUnit.SECONDS);
                } catch (Exception ex) {
                    task.plugin.getLogger().warning("Async task did not end: " + ex);
                }
                tasks.remove(task);
            }
        }
    }

    void shutdown() {
        pool.shutdownNow();
    }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long next;
        private Future<?> future;

        Task(Plugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable ex) {
                plugin.getLogger().log(Level.WARNING, plugin.getName() + " generated an exception while executing a task", ex);
            }
        }

        @Override
        public void cancel() {
            tasks.remove(this);
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
