// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /**
     * Runs the task on the main thread after delay ticks of 50 ms.
     */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
