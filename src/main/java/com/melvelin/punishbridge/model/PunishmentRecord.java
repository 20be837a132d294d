/*
 * Holds one punishment event and exposes it as a map of placeholder tokens to text for template
 * substitution. The constructor trims every text field and replaces null or blank ones with a
 * fallback, and it replaces a null time with the current moment. The uuid is kept as given and
 * rendered as "Unknown" when null.
 */
package com.melvelin.punishbridge.model;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PunishmentRecord {
    /**
     * The trailing z prints the zone's short name, so timeText shows the zone already carried by
     * time and does not convert it.
     */
    private static final DateTimeFormatter FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");

    private final PunishmentType type;
    private final String player;
    private final UUID uuid;
    private final String staff;
    private final String reason;
    private final String duration;
    private final String server;
    private final ZonedDateTime time;

    public PunishmentRecord(
            PunishmentType type,
            String player,
            UUID uuid,
            String staff,
            String reason,
            String duration,
            String server,
            ZonedDateTime time
    ) {
        this.type = type;
        // Each string goes through clean, so "  Steve " becomes "Steve" and "   " becomes
        // "Unknown".
        this.player = clean(player, "Unknown");
        this.uuid = uuid;
        this.staff = clean(staff, "Console");
        this.reason = clean(reason, "No reason provided");
        this.duration = clean(duration, "Permanent");
        this.server = clean(server, "Unknown");
        // ZonedDateTime.now() uses the system default zone, so records built without a time show
        // that zone.
        this.time = time == null ? ZonedDateTime.now() : time;
    }

    public PunishmentType type() {
        return type;
    }

    public String player() {
        return player;
    }

    public String uuidText() {
        return uuid == null ? "Unknown" : uuid.toString();
    }

    public String staff() {
        return staff;
    }

    public String reason() {
        return reason;
    }

    public String duration() {
        return duration;
    }

    public String server() {
        return server;
    }

    public String timeText() {
        return FORMATTER.format(time);
    }

    public Map<String, String> placeholders() {
        // LinkedHashMap keeps insertion order, so callers iterating the result see the tokens in
        // the order they are put below.
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("%player%", player());
        placeholders.put("%uuid%", uuidText());
        placeholders.put("%staff%", staff());
        placeholders.put("%reason%", reason());
        placeholders.put("%duration%", duration());
        placeholders.put("%server%", server());
        placeholders.put("%time%", timeText());
        return placeholders;
    }

    /**
     * isBlank treats empty and whitespace-only strings alike, and the fallback is returned
     * untrimmed.
     */
    private static String clean(String value, String fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        return value.trim();
    }
}
