package com.melvelin.punishbridge;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.DiscordStandIn;
import standin.StandInServer;

/**
 * The stand-in server with PunishBridge enabled, its webhook-url pointed at the Discord stand-in.
 */
final class Harness implements AutoCloseable {
    final DiscordStandIn discord = new DiscordStandIn(0);
    final String webhook = "http://localhost:" + discord.port() + "/discord.com/api/webhooks/1/token";
    private final Path config;
    final StandInServer server;

    Harness(Path folder, String yaml) throws Exception {
        config = folder.resolve("plugins/PunishBridge/config.yml");
        Files.createDirectories(config.getParent());
        writeConfig("discord: {webhook-url: \"" + webhook + "\"}\n" + yaml);
        server = new StandInServer(folder);
    }

    void writeConfig(String yaml) throws Exception {
        Files.writeString(config, yaml);
    }

    List<String> run(String line) throws Exception {
        return server.run(line);
    }

    /**
     * The next webhook payload, with the URI it was posted to under "uri".
     */
    JsonObject nextPost() throws Exception {
        DiscordStandIn.Post post = discord.received.poll(5, TimeUnit.SECONDS);
        assertNotNull(post, "no webhook post arrived");
        JsonObject payload = JsonParser.parseString(post.body()).getAsJsonObject();
        payload.addProperty("uri", post.uri());
        return payload;
    }

    static JsonObject embed(JsonObject payload) {
        return payload.getAsJsonArray("embeds").get(0).getAsJsonObject();
    }

    static String field(JsonObject payload, String name) {
        for (JsonElement field : embed(payload).getAsJsonArray("fields")) {
            if (field.getAsJsonObject().get("name").getAsString().equals(name)) {
                return field.getAsJsonObject().get("value").getAsString();
            }
        }
        throw new AssertionError("no field " + name);
    }

    @Override
    public void close() throws Exception {
        server.stop();
        discord.stop();
    }
}
