// Stand-in for the Paper API, which no registry here serves: only the members that are called.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private String permission;

    protected Command(String name) {
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean testPermissionSilent(CommandSender target) {
        return permission == null || target.hasPermission(permission);
    }
}
