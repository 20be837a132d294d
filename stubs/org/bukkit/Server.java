// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit;

import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    CommandMap getCommandMap();

    PluginCommand getPluginCommand(String name);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);
}
