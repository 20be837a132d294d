/*
 * Builds the JSON body for a Discord webhook message by hand with a StringBuilder and escapes
 * every string through JsonUtil.quote. The message holds one embed whose title and color come from
 * the punishment type and the settings. The embed has seven fixed fields taken from the record and
 * an optional footer. When settings allow, a link button follows, with the record's placeholders
 * filled into its URL. The result is one JSON object string, ready to post.
 */
package com.melvelin.punishbridge.discord;

import com.melvelin.punishbridge.config.PluginSettings;
import com.melvelin.punishbridge.model.PunishmentRecord;
import com.melvelin.punishbridge.model.PunishmentType;

import java.util.Map;

public final class DiscordEmbedBuilder {

    private DiscordEmbedBuilder() {
    }

    public static String buildPayload(PunishmentRecord record, PluginSettings settings) {
        StringBuilder payload = new StringBuilder(1024);
        PunishmentType type = record.type();

        payload.append('{');
        // An empty parse list tells Discord not to turn mentions in player-supplied text into
        // pings.
        payload.append("\"allowed_mentions\":{\"parse\":[]},");
        payload.append("\"embeds\":[{");
        payload.append("\"title\":").append(JsonUtil.quote(type.title())).append(',');
        // Written as a decimal integer; for example, FF0000 in the config is emitted as 16711680.
        payload.append("\"color\":").append(settings.color(type)).append(',');
        payload.append("\"fields\":[");
        // A comma is written between fields and never after the last one, which keeps the array
        // valid JSON.
        appendField(payload, "Player", record.player(), true);
        payload.append(',');
        appendField(payload, "UUID", record.uuidText(), true);
        payload.append(',');
        appendField(payload, "Punished By", record.staff(), true);
        payload.append(',');
        appendField(payload, "Reason", record.reason(), false);
        payload.append(',');
        appendField(payload, "Duration", record.duration(), true);
        payload.append(',');
        appendField(payload, "Server Name", record.server(), true);
        payload.append(',');
        appendField(payload, "Date & Time", record.timeText(), true);
        payload.append(']');

        // The footer is added when either the text or the icon is set; with only an icon, the text
        // goes out blank.
        if (!settings.footer().isBlank() || !settings.iconUrl().isBlank()) {
            payload.append(",\"footer\":{");
            payload.append("\"text\":").append(JsonUtil.quote(applyPlaceholders(settings.footer(), record)));
            if (!settings.iconUrl().isBlank()) {
                payload.append(",\"icon_url\":").append(JsonUtil.quote(settings.iconUrl()));
            }
            payload.append('}');
        }

        // Closes the embed object and the embeds array; the optional components key follows at the
        // top level.
        payload.append("}]");

        if (settings.appealEnabled()) {
            payload.append(",\"components\":[{\"type\":1,\"components\":[{");
            payload.append("\"type\":2,\"style\":5,");
            payload.append("\"label\":").append(JsonUtil.quote("\ud83d\udcdd Appeal Punishment")).append(',');
            payload.append("\"url\":").append(JsonUtil.quote(applyPlaceholders(settings.appealUrl(), record)));
            payload.append("}]}]");
        }

        payload.append('}');
        return payload.toString();
    }

    private static void appendField(StringBuilder payload, String name, String value, boolean inline) {
        payload.append('{');
        payload.append("\"name\":").append(JsonUtil.quote(name)).append(',');
        payload.append("\"value\":").append(JsonUtil.quote(value)).append(',');
        payload.append("\"inline\":").append(inline);
        payload.append('}');
    }

    /**
     * Replaces each placeholder key with its value in the map's iteration order, each pass working
     * on the previous result; null input becomes an empty string.
     */
    private static String applyPlaceholders(String input, PunishmentRecord record) {
        String output = input == null ? "" : input;
        for (Map.Entry<String, String> entry : record.placeholders().entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue());
        }
        return output;
    }
}
