package com.melvelin.punishbridge;

import static com.melvelin.punishbridge.Harness.embed;
import static com.melvelin.punishbridge.Harness.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunishBridgeCommandTest {

    @TempDir
    Path folder;

    @Test
    void reloadAppliesTheEditedConfig() throws Exception {
        try (Harness harness = new Harness(folder, "server: {name: Old}")) {
            harness.writeConfig("discord: {webhook-url: \"" + harness.webhook + "\"}\nserver: {name: New}");
            assertEquals(List.of("PunishBridge config reloaded. Discord webhook configured."), harness.run("punishbridge reload"));
            harness.run("ban Alex");
            assertEquals("New", field(harness.nextPost(), "Server Name"));

            harness.writeConfig("discord: {webhook-url: \"\"}");
            assertEquals(List.of("PunishBridge config reloaded. Discord webhook not configured."), harness.run("punishbridge reload"));
            harness.run("ban Bob");
            assertEquals(List.of("No valid Discord webhook is configured."), harness.run("punishbridge test"));
            assertNull(harness.discord.received.poll(1, TimeUnit.SECONDS));
        }
    }

    @Test
    void testSendsPastTheTogglesAndTheCache() throws Exception {
        try (Harness harness = new Harness(folder, "events: {mute: false}")) {
            assertEquals(List.of("Sent a test Mute punishment to Discord."), harness.run("punishbridge test mute"));
            harness.run("punishbridge test MUTE");
            for (int i = 0; i < 2; i++) {
                JsonObject post = harness.nextPost();
                assertEquals("🔇 Player Muted", embed(post).get("title").getAsString());
                assertEquals("CONSOLE", field(post, "Punished By"));
            }
        }
    }

    @Test
    void usageUnknownTypePermissionAndTabCompletion() throws Exception {
        try (Harness harness = new Harness(folder, "")) {
            String keys = "ban, tempban, unban, kick, warn, mute, unmute, ipban";
            assertTrue(harness.run("punishbridge").getFirst().startsWith("Usage: /punishbridge reload"));
            assertTrue(harness.run("punishbridge test nonsense").getFirst().endsWith("Valid types: " + keys));
            harness.run("join Pleb");
            assertEquals(List.of("[to Pleb] You do not have permission to use this command."),
                    harness.run("as Pleb /punishbridge reload"));
            assertEquals(List.of("Completions: [test]"), harness.run("tab punishbridge t"));
            assertEquals(List.of("Completions: [mute]"), harness.run("tab punishbridge test m"));
            assertEquals(List.of("Completions: []"), harness.run("tab punishbridge reload x"));
        }
    }
}
