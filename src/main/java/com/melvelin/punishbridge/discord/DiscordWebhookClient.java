package com.melvelin.punishbridge.discord;

import com.melvelin.punishbridge.PunishBridgePlugin;
import com.melvelin.punishbridge.config.PluginSettings;
import com.melvelin.punishbridge.model.PunishmentRecord;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletionException;

/**
 * Posts punishments to the configured webhook off the main thread. Failures are logged, never thrown.
 */
public final class DiscordWebhookClient {

    private final PunishBridgePlugin plugin;
    private final PluginSettings settings;
    private final HttpClient httpClient = HttpClient.newHttpClient();

    public DiscordWebhookClient(PunishBridgePlugin plugin, PluginSettings settings) {
        this.plugin = plugin;
        this.settings = settings;
    }

    /**
     * Sends nothing without a valid webhook. Discord drops a webhook message's components, the appeal button, unless
     * the query asks for them.
     */
    public void send(PunishmentRecord record) {
        if (!settings.hasValidWebhook()) {
            return;
        }
        String url = settings.webhookUrl();
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + (url.contains("?") ? '&' : '?') + "with_components=true"))
                .header("Content-Type", "application/json; charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(DiscordEmbedBuilder.buildPayload(record, settings), StandardCharsets.UTF_8))
                .build();
        String name = record.type().displayName();
        httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
            if (error != null) {
                Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
                plugin.getLogger().warning("Could not send " + name + " punishment to Discord: " + cause);
            } else if (response.statusCode() / 100 != 2) {
                plugin.getLogger().warning("Discord rejected " + name + " punishment with HTTP status " + response.statusCode() + ".");
            }
        });
    }

    /**
     * Requests already sent run to completion; no new ones are taken.
     */
    public void close() {
        httpClient.shutdown();
    }
}
