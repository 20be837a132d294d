/*
 * Bootstraps the plugin and routes every punishment record to Discord. On enable it writes the
 * default config, builds the settings and a webhook client, registers the kick listener and the
 * command listener, and connects the punishbridge command. Both listeners build records and pass
 * them to dispatchPunishment. That method filters records by the per-type enable flags and the
 * shared recent-record cache, then sends them through the current webhook client. reloadSettings
 * replaces the settings and the client together, so other code reads them through the accessors
 * each time.
 */
package com.melvelin.punishbridge;

import com.melvelin.punishbridge.command.PunishBridgeCommand;
import com.melvelin.punishbridge.config.PluginSettings;
import com.melvelin.punishbridge.discord.DiscordWebhookClient;
import com.melvelin.punishbridge.listener.PaperPunishmentListener;
import com.melvelin.punishbridge.listener.PunishmentCommandListener;
import com.melvelin.punishbridge.model.PunishmentRecord;
import com.melvelin.punishbridge.model.RecentPunishmentCache;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class PunishBridgePlugin extends JavaPlugin {

    private PluginSettings settings;
    private DiscordWebhookClient webhookClient;
    /**
     * Created once with the plugin and never replaced by reloadSettings, so duplicate suppression
     * carries across config reloads.
     */
    private final RecentPunishmentCache recentPunishments = new RecentPunishmentCache();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Must run before the listeners and the command are set up, since they read settings() and
        // dispatchPunishment uses the webhook client.
        reloadSettings();

        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new PaperPunishmentListener(this), this);
        pluginManager.registerEvents(new PunishmentCommandListener(this), this);

        PluginCommand command = getCommand("punishbridge");
        // getCommand gives null when the command is not declared in the plugin descriptor; the
        // plugin then runs without its command.
        if (command != null) {
            PunishBridgeCommand executor = new PunishBridgeCommand(this);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        logStartupIntegrations();
        getLogger().info("PunishBridge enabled. Discord webhook " + (settings.hasValidWebhook() ? "configured." : "not configured."));
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped before reloadSettings created a client.
        if (webhookClient != null) {
            webhookClient.close();
        }
        getLogger().info("PunishBridge disabled.");
    }

    public void reloadSettings() {
        reloadConfig();
        this.settings = PluginSettings.from(getConfig(), getLogger());
        // The old client is closed before its replacement is built, so only one client is held
        // after a reload.
        if (webhookClient != null) {
            webhookClient.close();
        }
        this.webhookClient = new DiscordWebhookClient(this, settings);
    }

    public PluginSettings settings() {
        return settings;
    }

    public DiscordWebhookClient webhookClient() {
        return webhookClient;
    }

    public void dispatchPunishment(PunishmentRecord record) {
        // Checked again here because the command listener dispatches a tick later, and settings
        // may have been reloaded in between.
        if (!settings.eventEnabled(record.type())) {
            return;
        }
        // Skip records already sent recently (e.g. a kick seen by both listeners).
        if (!recentPunishments.markIfNew(record)) {
            return;
        }
        webhookClient.send(record);
    }

    private void logStartupIntegrations() {
        PluginManager pluginManager = getServer().getPluginManager();
        // Only detection is logged here; capture itself depends on the command listener matching
        // generic command labels, not on these plugins' APIs.
        String[] supported = {"LiteBans", "AdvancedBan", "BanManager"};
        for (String pluginName : supported) {
            if (pluginManager.getPlugin(pluginName) != null) {
                getLogger().info("Detected " + pluginName + ". Command-based punishment capture is active.");
            }
        }
        getLogger().info("Paper kick listener is active.");
    }
}
