// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
