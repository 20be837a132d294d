// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
