// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

/** Sync tasks run on the server's ticks; async ones on a thread of their own at once. */
public final class BukkitScheduler {
    private static final class Task { int id; Runnable run; long due, period; }
    private final List<Task> tasks = new ArrayList<>(); private long tick; private int lastId;

    private synchronized int add(Runnable run, long delay, long period) {
        Task t = new Task(); t.id = ++lastId; t.run = run; t.due = tick + Math.max(1, delay); t.period = period; tasks.add(t); return t.id;
    }
    /**
     * The plugin argument is ignored here; Bukkit ties each task to its plugin and refuses a
     * disabled one.
     */
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable run, long delay, long period) { return add(run, delay, period); }
    public synchronized void cancelTask(int id) { tasks.removeIf(t -> t.id == id); }
    public void runTask(JavaPlugin plugin, Runnable run) { add(run, 1, 0); }
    public void runTaskLater(JavaPlugin plugin, Runnable run, long delay) { add(run, delay, 0); }
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable run) { Thread t = new Thread(run); t.setDaemon(true); t.start(); }
    /** One tick: runs the tasks that are due; a repeating one is due again a period later. */
    public void tick() {
        List<Task> due;
        synchronized (this) { tick++; due = tasks.stream().filter(t -> t.due <= tick).toList(); due.forEach(t -> { if (t.period > 0) t.due += t.period; else tasks.remove(t); }); }
        due.forEach(t -> t.run.run());
    }
}
