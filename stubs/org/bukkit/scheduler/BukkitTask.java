// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
