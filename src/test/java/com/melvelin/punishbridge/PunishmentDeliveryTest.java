package com.melvelin.punishbridge;

import static com.melvelin.punishbridge.Harness.embed;
import static com.melvelin.punishbridge.Harness.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerCommandEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunishmentDeliveryTest {

    @TempDir
    Path folder;

    @Test
    void consoleBanPostsTheFullEmbed() throws Exception {
        try (Harness harness = new Harness(folder, """
                server: {name: Test Network}
                embed: {footer: "%staff% on %server%"}
                appeal: {appeal-url: "https://appeals.test/%player%?id=%uuid%"}
                """)) {
            harness.run("join Steve");
            String uuid = Bukkit.getPlayerExact("Steve").getUniqueId().toString();
            harness.run("ban Steve Griefing at spawn");
            JsonObject post = harness.nextPost();

            assertTrue(post.get("uri").getAsString().endsWith("/api/webhooks/1/token?with_components=true"));
            assertEquals("🚫 Player Banned", embed(post).get("title").getAsString());
            assertEquals(16711680, embed(post).get("color").getAsInt());
            assertEquals(List.of("Steve", uuid, "Console", "Griefing at spawn", "Permanent", "Test Network"),
                    List.of(field(post, "Player"), field(post, "UUID"), field(post, "Punished By"),
                            field(post, "Reason"), field(post, "Duration"), field(post, "Server Name")));
            assertEquals("Console on Test Network", embed(post).getAsJsonObject("footer").get("text").getAsString());
            JsonObject button = post.getAsJsonArray("components").get(0).getAsJsonObject()
                    .getAsJsonArray("components").get(0).getAsJsonObject();
            assertEquals("https://appeals.test/Steve?id=" + uuid, button.get("url").getAsString());

            harness.server.registerEvents(new AlexGuard(), null);
            harness.run("ban Alex");
            harness.run("ban Herobrine");
            post = harness.nextPost();
            assertEquals(List.of("Herobrine", "Unknown"), List.of(field(post, "Player"), field(post, "UUID")));
        }
    }

    /**
     * Another plugin that cancels console commands against Alex.
     */
    public static final class AlexGuard implements Listener {
        @EventHandler
        public void onConsoleCommand(ServerCommandEvent event) {
            event.setCancelled(event.getCommand().startsWith("ban Alex"));
        }
    }

    @Test
    void playerCommandsNeedTheCommandItsPermissionAndATarget() throws Exception {
        try (Harness harness = new Harness(folder, "")) {
            harness.writeConfig("discord: {webhook-url: \"" + harness.webhook + "?thread_id=5\"}");
            harness.run("punishbridge reload");
            harness.run("join Mod op");
            harness.run("join Pleb");
            harness.run("as Pleb /tempban Alex 1d refused");
            harness.run("ban");
            harness.run("as Mod /tempban Alex 7d \"x y\"");
            JsonObject post = harness.nextPost();
            assertTrue(post.get("uri").getAsString().endsWith("?thread_id=5&with_components=true"));
            assertEquals(List.of("Alex", "Mod", "x y", "7d"), List.of(field(post, "Player"),
                    field(post, "Punished By"), field(post, "Reason"), field(post, "Duration")));

            harness.run("as Mod /litebans:tempban Bob 1h z");
            assertEquals("1h", field(harness.nextPost(), "Duration"));

            harness.run("ipban 1.2.3.4");
            post = harness.nextPost();
            assertEquals("🚫 IP Banned", embed(post).get("title").getAsString());
            assertEquals("Unknown", field(post, "UUID"));
        }
    }

    @Test
    void kickCommandAndKickEventAreOnePunishment() throws Exception {
        try (Harness harness = new Harness(folder, "")) {
            harness.run("join Steve");
            harness.run("kick Steve Bye");
            JsonObject post = harness.nextPost();
            assertEquals("👢 Player Kicked", embed(post).get("title").getAsString());
            assertEquals("Bye", field(post, "Reason"));
            assertNotEquals("Unknown", field(post, "UUID"));

            harness.run("warn Alex Spam");
            assertEquals("⚠️ Player Warned", embed(harness.nextPost()).get("title").getAsString());
        }
    }

    @Test
    void configTogglesColoursAndAppealButton() throws Exception {
        try (Harness harness = new Harness(folder, """
                events: {warn: false}
                colors: {ban: "#123456", mute: "purple"}
                appeal: {enabled: false}
                """)) {
            harness.run("warn Alex Spam");
            harness.run("ban Alex");
            JsonObject post = harness.nextPost();
            assertEquals("🚫 Player Banned", embed(post).get("title").getAsString());
            assertEquals(1193046, embed(post).get("color").getAsInt());
            assertFalse(post.has("components"));

            harness.run("mute Alex");
            assertEquals(0x800080, embed(harness.nextPost()).get("color").getAsInt());

            harness.writeConfig("discord: {webhook-url: \"" + harness.webhook + "\"}\nappeal: {appeal-url: \"ftp://appeals.test\"}");
            harness.run("punishbridge reload");
            harness.run("unban Alex");
            assertFalse(harness.nextPost().has("components"));
        }
    }

    @Test
    void badWebhooksAreLoggedAndSendNothing() throws Exception {
        List<String> warnings = new CopyOnWriteArrayList<>();
        Logger logger = Logger.getLogger("PunishBridge");
        logger.setFilter(record -> warnings.add(record.getMessage()));
        try (Harness harness = new Harness(folder, "")) {
            harness.writeConfig("discord: {webhook-url: \"https://example.com/hook\"}");
            assertTrue(harness.run("punishbridge reload").getFirst().endsWith("not configured."));
            assertTrue(warnings.getLast().contains("invalid"));

            int closedPort;
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            harness.writeConfig("discord: {webhook-url: \"" + harness.webhook.replace(":" + harness.discord.port(), ":" + closedPort) + "\"}");
            harness.run("punishbridge reload");
            harness.run("ban Alex");
            for (int i = 0; i < 50 && !warnings.getLast().contains("Ban"); i++) {
                Thread.sleep(100);
            }
            assertTrue(warnings.getLast().startsWith("Could not send Ban punishment"), warnings.getLast());
        } finally {
            logger.setFilter(null);
        }
    }
}
