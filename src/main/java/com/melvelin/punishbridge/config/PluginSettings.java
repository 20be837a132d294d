/*
 * Reads the plugin config into a snapshot that is not changed after it is built. It holds the
 * webhook URL and its validity, the server name, the appeal button settings, the embed footer and
 * icon, and a color and an enable flag for each punishment type. from() does all parsing and
 * validation once and logs a warning for a non-blank but unusable webhook URL, so later lookups
 * are plain field reads. Both per-type maps get an entry for every PunishmentType. A missing or
 * malformed key falls back to the type's own default color or to enabled.
 */
package com.melvelin.punishbridge.config;

import com.melvelin.punishbridge.model.PunishmentType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public final class PluginSettings {

    private final String serverName;
    private final String webhookUrl;
    /**
     * Computed once in from(); a blank URL gives false without any warning.
     */
    private final boolean validWebhook;
    private final boolean appealEnabled;
    private final String appealUrl;
    private final String footer;
    private final String iconUrl;
    private final Map<PunishmentType, Integer> colors;
    private final Map<PunishmentType, Boolean> enabledEvents;

    private PluginSettings(String serverName, String webhookUrl, boolean validWebhook, boolean appealEnabled,
                           String appealUrl, String footer, String iconUrl,
                           Map<PunishmentType, Integer> colors, Map<PunishmentType, Boolean> enabledEvents) {
        this.serverName = serverName;
        this.webhookUrl = webhookUrl;
        this.validWebhook = validWebhook;
        this.appealEnabled = appealEnabled;
        this.appealUrl = appealUrl;
        this.footer = footer;
        this.iconUrl = iconUrl;
        this.colors = colors;
        this.enabledEvents = enabledEvents;
    }

    public static PluginSettings from(FileConfiguration config, Logger logger) {
        // Trimmed so spaces around a pasted URL do not fail validation.
        String webhookUrl = config.getString("discord.webhook-url", "").trim();
        boolean validWebhook = isValidWebhookUrl(webhookUrl);
        // A blank URL counts as intentionally unset, so only a non-blank invalid one warns.
        if (!webhookUrl.isBlank() && !validWebhook) {
            logger.warning("Configured Discord webhook URL is invalid. Webhook delivery is disabled until fixed.");
        }

        EnumMap<PunishmentType, Integer> colors = new EnumMap<>(PunishmentType.class);
        EnumMap<PunishmentType, Boolean> events = new EnumMap<>(PunishmentType.class);

        for (PunishmentType type : PunishmentType.values()) {
            String key = type.configKey();
            // The hex default lets getString return a usable string when the key is missing, and
            // the int default covers text that cannot be parsed. Example: "#FF0000" loses its # to
            // become FF0000, which is six hex digits, giving 16711680.
            colors.put(type, parseColor(config.getString("colors." + key, type.defaultHexColor()), type.defaultColor()));
            // A type stays enabled unless its events key is set to false.
            events.put(type, config.getBoolean("events." + key, true));
        }

        return new PluginSettings(
                config.getString("server.name", "Example Network"),
                webhookUrl,
                validWebhook,
                config.getBoolean("appeal.enabled", true),
                config.getString("appeal.appeal-url", "https://appeals.example"),
                config.getString("embed.footer", "Example Network Punishment System"),
                config.getString("embed.icon-url", "").trim(),
                colors,
                events
        );
    }

    public String serverName() {
        return serverName;
    }

    public String webhookUrl() {
        return webhookUrl;
    }

    public boolean hasValidWebhook() {
        return validWebhook;
    }

    /**
     * The appeal button needs both the flag and an http(s) URL with a host. Otherwise it is left
     * out. Placeholders such as %player% are no URL escapes, so their percent signs are not checked.
     */
    public boolean appealEnabled() {
        return appealEnabled && isHttpUrl(appealUrl.replace("%", ""));
    }

    public String appealUrl() {
        return appealUrl;
    }

    public String footer() {
        return footer;
    }

    public String iconUrl() {
        return iconUrl;
    }

    public int color(PunishmentType type) {
        return colors.getOrDefault(type, type.defaultColor());
    }

    public boolean eventEnabled(PunishmentType type) {
        return enabledEvents.getOrDefault(type, true);
    }

    /**
     * Accepts exactly six hex digits after trimming and removing every #; anything else, such as a
     * three-digit short form or eight digits with alpha, yields the fallback.
     */
    private static int parseColor(String raw, int fallback) {
        if (raw == null) {
            return fallback;
        }
        String normalized = raw.trim().replace("#", "");
        if (normalized.length() != 6) {
            return fallback;
        }
        try {
            return Integer.parseInt(normalized, 16);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Passes only an http or https URL with a host whose lowercased text contains a Discord
     * webhook path under either domain, matched as a substring.
     */
    private static boolean isValidWebhookUrl(String url) {
        if (url.isBlank()) {
            return false;
        }
        if (!isHttpUrl(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.contains("discord.com/api/webhooks/") || lower.contains("discordapp.com/api/webhooks/");
    }

    /**
     * Malformed syntax raises URISyntaxException and counts as false; a relative or scheme-less
     * string parses but fails the scheme or host test.
     */
    private static boolean isHttpUrl(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (URISyntaxException ex) {
            return false;
        }
    }
}
