/*
 * Turns each uncancelled player kick into a KICK punishment record and hands it to the plugin for
 * dispatch, while kick events are enabled. The reason is the kick message as plain text. The staff
 * name is a fixed label, because the kick event does not name who issued it, and the duration is
 * Instant.
 */
package com.melvelin.punishbridge.listener;

import com.melvelin.punishbridge.PunishBridgePlugin;
import com.melvelin.punishbridge.model.PunishmentRecord;
import com.melvelin.punishbridge.model.PunishmentType;

import java.time.ZonedDateTime;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

public final class PaperPunishmentListener implements Listener {

    private final PunishBridgePlugin plugin;

    public PaperPunishmentListener(PunishBridgePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled runs after other listeners and only for kicks that remain
     * uncancelled, so the record matches a kick that goes ahead.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKick(PlayerKickEvent event) {
        if (!plugin.settings().eventEnabled(PunishmentType.KICK)) {
            return;
        }

        // The plain-text serializer drops the formatting and colors of the message component,
        // leaving only readable text for the embed.
        String reason = event.reason() == null ? "No reason provided" : PlainTextComponentSerializer.plainText().serialize(event.reason());
        PunishmentRecord record = new PunishmentRecord(
                PunishmentType.KICK,
                event.getPlayer().getName(),
                event.getPlayer().getUniqueId(),
                "Console/Plugin",
                reason,
                "Instant",
                plugin.settings().serverName(),
                ZonedDateTime.now()
        );
        plugin.dispatchPunishment(record);
    }
}
