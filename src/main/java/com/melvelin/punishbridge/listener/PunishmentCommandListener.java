/*
 * Watches commands typed by players and by the console, recognizes punishment commands by their
 * label, and turns them into punishment records. Each raw command is split into tokens, with
 * double quotes grouping words. The label is lowercased and any namespace prefix is removed, and
 * the punishment type comes from fixed alias sets. A record is kept only when its type is enabled,
 * a target is given and the sender has permission for the registered command. Reason and duration
 * then come from later tokens, by type. Dispatch is put off by one tick, so it runs after the
 * command itself.
 */
package com.melvelin.punishbridge.listener;

import com.melvelin.punishbridge.PunishBridgePlugin;
import com.melvelin.punishbridge.model.PunishmentRecord;
import com.melvelin.punishbridge.model.PunishmentType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public final class PunishmentCommandListener implements Listener {

    /**
     * Aliases are matched after lowercasing and namespace removal, so both litebans:ban and BAN
     * map to BAN.
     */
    private static final Set<String> BAN_COMMANDS = Set.of("ban");
    private static final Set<String> TEMPBAN_COMMANDS = Set.of("tempban", "temp-ban", "tban");
    private static final Set<String> UNBAN_COMMANDS = Set.of("unban", "pardon");
    private static final Set<String> KICK_COMMANDS = Set.of("kick");
    private static final Set<String> WARN_COMMANDS = Set.of("warn", "warning");
    /**
     * Timed and plain mute aliases share one set and both produce MUTE; parseDetails tells them
     * apart by prefix.
     */
    private static final Set<String> MUTE_COMMANDS = Set.of("mute", "tempmute", "temp-mute", "tmute");
    private static final Set<String> UNMUTE_COMMANDS = Set.of("unmute");
    private static final Set<String> IPBAN_COMMANDS = Set.of("banip", "ipban", "ban-ip");

    private final PunishBridgePlugin plugin;

    public PunishmentCommandListener(PunishBridgePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * This event fires before the command executes, and with ignoreCancelled only commands left
     * uncancelled by other listeners reach here.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // Player messages carry a leading slash, which parse strips.
        handleCommand(event.getPlayer(), event.getMessage());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsoleCommand(ServerCommandEvent event) {
        // Console commands usually arrive without a slash, and parse accepts either form.
        handleCommand(event.getSender(), event.getCommand());
    }

    private void handleCommand(CommandSender sender, String rawCommand) {
        // Dispatch on the next tick, after the command itself has been processed.
        parse(sender, rawCommand).ifPresent(record -> plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Skips dispatch if the plugin was disabled during the one-tick delay, since onDisable
            // closes the webhook client.
            if (plugin.isEnabled()) {
                plugin.dispatchPunishment(record);
            }
        }, 1L));
    }

    private Optional<PunishmentRecord> parse(CommandSender sender, String rawCommand) {
        // Example: /ban "Some Name" griefing spawn becomes the tokens ban, Some Name, griefing and
        // spawn.
        List<String> tokens = tokenize(rawCommand.startsWith("/") ? rawCommand.substring(1) : rawCommand);
        if (tokens.isEmpty()) {
            return Optional.empty();
        }

        String label = tokens.getFirst().toLowerCase(Locale.ROOT);
        // label keeps any namespace for the command-map lookup, while baseCommand is used for
        // alias matching.
        String baseCommand = stripNamespace(label);

        PunishmentType type = typeFrom(baseCommand);
        if (type == null || !plugin.settings().eventEnabled(type)) {
            return Optional.empty();
        }
        // A command without a target, such as a bare /ban, is not recorded.
        if (tokens.size() < 2) {
            return Optional.empty();
        }

        // Only record commands that exist and that the sender is allowed to run.
        Command command = plugin.getServer().getCommandMap().getCommand(label);
        if (command == null || !command.testPermissionSilent(sender)) {
            return Optional.empty();
        }

        String target = tokens.get(1);
        ParsedDetails details = parseDetails(type, baseCommand, tokens);
        UUID uuid = resolveUuid(target, type);

        return Optional.of(new PunishmentRecord(
                type,
                target,
                uuid,
                senderName(sender),
                details.reason(),
                details.duration(),
                plugin.settings().serverName(),
                ZonedDateTime.now()
        ));
    }

    private static PunishmentType typeFrom(String command) {
        if (BAN_COMMANDS.contains(command)) {
            return PunishmentType.BAN;
        }
        if (TEMPBAN_COMMANDS.contains(command)) {
            return PunishmentType.TEMPBAN;
        }
        if (UNBAN_COMMANDS.contains(command)) {
            return PunishmentType.UNBAN;
        }
        if (KICK_COMMANDS.contains(command)) {
            return PunishmentType.KICK;
        }
        if (WARN_COMMANDS.contains(command)) {
            return PunishmentType.WARN;
        }
        if (MUTE_COMMANDS.contains(command)) {
            return PunishmentType.MUTE;
        }
        if (UNMUTE_COMMANDS.contains(command)) {
            return PunishmentType.UNMUTE;
        }
        if (IPBAN_COMMANDS.contains(command)) {
            return PunishmentType.IPBAN;
        }
        return null;
    }

    private ParsedDetails parseDetails(PunishmentType type, String baseCommand, List<String> tokens) {
        if (type == PunishmentType.UNBAN || type == PunishmentType.UNMUTE) {
            return new ParsedDetails(joinFrom(tokens, 2, "No reason provided"), "Lifted");
        }
        if (type == PunishmentType.BAN || type == PunishmentType.IPBAN) {
            return new ParsedDetails(joinFrom(tokens, 2, "No reason provided"), "Permanent");
        }

        // Example: tmute Steve 1h spam starts with t, so the duration is 1h and the reason is
        // spam; mute Steve spam gives the reason spam and the duration Permanent.
        boolean hasDuration = type == PunishmentType.TEMPBAN
                || baseCommand.startsWith("temp")
                || baseCommand.startsWith("t");
        // With a duration alias but only a target, the call falls through: tempban Steve yields No
        // reason provided and Permanent.
        if (hasDuration && tokens.size() >= 3) {
            return new ParsedDetails(joinFrom(tokens, 3, "No reason provided"), tokens.get(2));
        }

        return new ParsedDetails(joinFrom(tokens, 2, "No reason provided"),
                type == PunishmentType.KICK || type == PunishmentType.WARN ? "Instant" : "Permanent");
    }

    /**
     * Splits on whitespace outside double quotes. Quote characters are dropped and only toggle
     * grouping, so an unmatched quote puts the rest of the line into one token, and an empty pair
     * of quotes adds no token.
     */
    private static List<String> tokenize(String input) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                continue;
            }
            if (Character.isWhitespace(c) && !quoted) {
                if (!current.isEmpty()) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
                continue;
            }
            current.append(c);
        }
        if (!current.isEmpty()) {
            tokens.add(current.toString());
        }
        return tokens;
    }

    private static String joinFrom(List<String> tokens, int start, String fallback) {
        // Returns the fallback when there is no token at start or beyond; otherwise joins the rest
        // with single spaces, so the original spacing and quotes are lost.
        if (tokens.size() <= start) {
            return fallback;
        }
        return String.join(" ", tokens.subList(start, tokens.size()));
    }

    private static String stripNamespace(String command) {
        // Drops everything up to the first colon; for example, minecraft:ban becomes ban.
        int index = command.indexOf(':');
        return index >= 0 ? command.substring(index + 1) : command;
    }

    private static String senderName(CommandSender sender) {
        if (sender instanceof Player player) {
            return player.getName();
        }
        if (sender instanceof ConsoleCommandSender) {
            return "Console";
        }
        // Any other sender is named by its own getName().
        return sender.getName();
    }

    private static UUID resolveUuid(String target, PunishmentType type) {
        // IP address targets have no player UUID.
        if (type == PunishmentType.IPBAN || target.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return null;
        }
        // An exact match on an online name is tried first.
        Player online = Bukkit.getPlayerExact(target);
        if (online != null) {
            return online.getUniqueId();
        }
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(target);
        // An offline name keeps its UUID only if that player has joined this server before, so
        // unknown names yield null.
        return offlinePlayer.hasPlayedBefore() ? offlinePlayer.getUniqueId() : null;
    }

    /**
     * Holds the reason and duration text chosen by parseDetails for one record.
     */
    private record ParsedDetails(String reason, String duration) {
    }
}
