// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** A repeating task; the server's tick loop runs it. */
public abstract class BukkitRunnable implements Runnable {
    private long wait, period;
    private boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        wait = delay;
        this.period = period;
        plugin.getServer().tasks.add(this);
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }

    /** Counts one tick down; true when the task is due to run now. */
    public boolean due() {
        if (--wait > 0) return false;
        wait = period;
        return true;
    }
}
