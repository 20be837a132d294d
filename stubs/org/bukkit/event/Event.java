// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit.event;

/**
 * Holds the flag that the Cancellable events share.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
