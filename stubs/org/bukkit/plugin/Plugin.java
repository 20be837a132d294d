// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
