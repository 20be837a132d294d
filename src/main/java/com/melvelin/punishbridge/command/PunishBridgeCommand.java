package com.melvelin.punishbridge.command;

import com.melvelin.punishbridge.PunishBridgePlugin;
import com.melvelin.punishbridge.model.PunishmentRecord;
import com.melvelin.punishbridge.model.PunishmentType;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /punishbridge reload and /punishbridge test [type]. The host checks punishbridge.admin before this runs.
 */
public final class PunishBridgeCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "test");
    private static final List<String> TYPE_KEYS = Arrays.stream(PunishmentType.values()).map(PunishmentType::configKey).toList();

    private final PunishBridgePlugin plugin;

    public PunishBridgeCommand(PunishBridgePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String subcommand = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        if (subcommand.equals("reload")) {
            plugin.reloadSettings();
            sender.sendMessage("PunishBridge config reloaded. Discord webhook "
                    + (plugin.settings().hasValidWebhook() ? "configured." : "not configured."));
        } else if (subcommand.equals("test")) {
            sendTest(sender, args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "ban");
        } else {
            sender.sendMessage("Usage: /" + label + " reload | /" + label + " test [" + String.join("|", TYPE_KEYS) + "]");
        }
        return true;
    }

    /**
     * Sent straight to the webhook client, past the event toggles and the recent-punishment cache.
     */
    private void sendTest(CommandSender sender, String key) {
        PunishmentType type = Arrays.stream(PunishmentType.values())
                .filter(candidate -> candidate.configKey().equals(key)).findFirst().orElse(null);
        if (type == null) {
            sender.sendMessage("Unknown punishment type '" + key + "'. Valid types: " + String.join(", ", TYPE_KEYS));
            return;
        }
        if (!plugin.settings().hasValidWebhook()) {
            sender.sendMessage("No valid Discord webhook is configured.");
            return;
        }
        plugin.webhookClient().send(new PunishmentRecord(type, sender.getName(), null, sender.getName(),
                "This is a PunishBridge test.", null, plugin.settings().serverName(), ZonedDateTime.now()));
        sender.sendMessage("Sent a test " + type.displayName() + " punishment to Discord.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        Stream<String> options = args.length == 1 ? SUBCOMMANDS.stream()
                : args.length == 2 && args[0].equalsIgnoreCase("test") ? TYPE_KEYS.stream() : Stream.empty();
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.filter(option -> option.startsWith(typed)).toList();
    }
}
