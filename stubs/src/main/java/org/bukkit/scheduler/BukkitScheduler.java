// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.scheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/** runTask queues work for the server thread; timers count ticks of 50 ms on a thread of their own. */
public class BukkitScheduler {
    private final BlockingQueue<Runnable> serverThread = new LinkedBlockingQueue<>();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(1, r -> {
        Thread t = new Thread(r, "Scheduler");
        t.setDaemon(true);
        return t;
    });
    private final Map<Plugin, List<Future<?>>> timers = new ConcurrentHashMap<>();

    public void runTask(Plugin plugin, Runnable task) { serverThread.add(task); }

    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        timers.computeIfAbsent(plugin, p -> new CopyOnWriteArrayList<>())
                .add(async.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS));
    }

    public void cancelTasks(Plugin plugin) {
        List<Future<?>> list = timers.remove(plugin);
        if (list != null) list.forEach(f -> f.cancel(false));
    }

    /** The next task for the server thread, waiting for one. */
    public Runnable takeServerTask() throws InterruptedException { return serverThread.take(); }
}
