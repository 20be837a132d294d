// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    boolean hasPlayedBefore();
}
