/*
 * Lists the eight punishment kinds, each with a lowercase config key, an emoji-prefixed title, a
 * short display name and a default color. Each color is given twice, as a "#RRGGBB" string and as
 * the same value in an int literal. For example, KICK uses "#FFA500" and 0xFFA500, which is
 * 16753920. The constructor only stores its arguments, and each accessor returns one field.
 */
package com.melvelin.punishbridge.model;

public enum PunishmentType {
    /**
     * RecentPunishmentCache builds its keys from name(), so renaming a constant changes which
     * entries it treats as the same event.
     */
    BAN(
            "ban",
            "🚫 Player Banned",
            "Ban",
            "#FF0000",
            0xFF0000
    ),
    TEMPBAN(
            "tempban",
            "🚫 Player Temporarily Banned",
            "TempBan",
            "#FF0000",
            0xFF0000
    ),
    UNBAN(
            "unban",
            "✅ Player Unbanned",
            "Unban",
            "#00FF00",
            0x00FF00
    ),
    KICK(
            "kick",
            "👢 Player Kicked",
            "Kick",
            "#FFA500",
            0xFFA500
    ),
    WARN(
            "warn",
            "⚠️ Player Warned",
            "Warn",
            "#FFFF00",
            0xFFFF00
    ),
    MUTE(
            "mute",
            "🔇 Player Muted",
            "Mute",
            "#800080",
            0x800080
    ),
    UNMUTE(
            "unmute",
            "🔊 Player Unmuted",
            "Unmute",
            "#00FF00",
            0x00FF00
    ),
    IPBAN(
            "ipban",
            "🚫 IP Banned",
            "IP Ban",
            "#FF0000",
            0xFF0000
    );

    /**
     * This key is lowercase and single-word, while displayName is capitalised and can contain a
     * space, as in "IP Ban".
     */
    private final String configKey;
    private final String title;
    private final String displayName;
    /**
     * Edit the hex string and the int together, since nothing here checks that they still match.
     */
    private final String defaultHexColor;
    private final int defaultColor;

    PunishmentType(
            String configKey,
            String title,
            String displayName,
            String defaultHexColor,
            int defaultColor
    ) {
        this.configKey = configKey;
        this.title = title;
        this.displayName = displayName;
        this.defaultHexColor = defaultHexColor;
        this.defaultColor = defaultColor;
    }

    public String configKey() {
        return configKey;
    }

    public String title() {
        return title;
    }

    public String displayName() {
        return displayName;
    }

    public String defaultHexColor() {
        return defaultHexColor;
    }

    public int defaultColor() {
        return defaultColor;
    }
}
