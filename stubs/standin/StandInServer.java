// Stand-in for a Paper server, the host of this plug-in, which no registry here serves: it loads the plug-in named by
// plugin.yml from the classpath, runs console lines and scheduled tasks on one main thread and plays the players' part.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: any server command, "join NAME [op]", "as NAME /COMMAND", "tab COMMAND LINE" and "stop".
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler, CommandMap {
    private static final String PUNISHMENT_PLUGIN = "LiteBans";
    private static final List<String> PUNISHMENT_LABELS = List.of("tempban", "temp-ban", "tban", "unban", "warn",
            "warning", "mute", "tempmute", "temp-mute", "tmute", "unmute", "banip", "ipban");

    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Gamer> known = new HashMap<>();
    private final Map<String, Gamer> online = new HashMap<>();
    private final List<String> replies = new ArrayList<>();
    private final Console console = new Console();
    private final JavaPlugin plugin;

    public StandInServer(Path serverFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, serverFolder.resolve("plugins").resolve(name), name);
        plugins.put(name, plugin);
        plugins.put(PUNISHMENT_PLUGIN, () -> true);
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((label, properties) -> {
            PluginCommand command = new PluginCommand(label);
            command.setPermission(properties.get("permission"));
            commands.put(label, command);
        });
        for (String label : List.of("ban", "pardon", "ban-ip")) {
            register("minecraft", label, (sender, args) -> sender.sendMessage("Vanilla " + label + " done."));
        }
        register("minecraft", "kick", this::kick);
        for (String label : PUNISHMENT_LABELS) {
            register(PUNISHMENT_PLUGIN, label, (sender, args) -> sender.sendMessage(PUNISHMENT_PLUGIN + " " + label + " done."));
        }
        Bukkit.setServer(this);
        mainThread.submit(() -> plugin.setEnabled(true)).get();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        StandInServer server = new StandInServer(Path.of(args.length > 0 ? args[0] : "target/server"));
        System.out.println("Done. Type a console command, join NAME [op], as NAME /COMMAND, tab COMMAND LINE or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.run(line.trim());
                }
            } catch (ExecutionException ex) {
                System.out.println("Error: " + ex.getCause());
            }
        }
        server.stop();
    }

    /**
     * Runs one console line on the main thread and returns the messages that it sent to any sender.
     */
    public List<String> run(String line) throws Exception {
        return mainThread.submit(() -> {
            replies.clear();
            handle(line);
            return List.copyOf(replies);
        }).get();
    }

    public void stop() throws Exception {
        mainThread.submit(() -> plugin.setEnabled(false)).get();
        mainThread.shutdown();
    }

    private void handle(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                Gamer player = new Gamer(words[1], words.length > 2 && words[2].equals("op"));
                known.put(key(player.getName()), player);
                online.put(key(player.getName()), player);
                reply(player.getName() + " joined the game");
            }
            case "as" -> {
                Gamer player = online.get(key(words[1]));
                if (player == null) {
                    reply(words[1] + " is not online.");
                    return;
                }
                dispatchUnlessCancelled(new PlayerCommandPreprocessEvent(player, words[2]), player, words[2]);
            }
            case "tab" -> {
                String[] parts = line.substring(4).split(" ", -1);
                Command command = getCommand(parts[0]);
                reply("Completions: " + (command == null ? List.of()
                        : command.tabComplete(console, parts[0], Arrays.copyOfRange(parts, 1, parts.length))));
            }
            default -> dispatchUnlessCancelled(new ServerCommandEvent(console, line), console, line);
        }
    }

    /**
     * Fires the event for a typed command, then runs the command unless a listener cancelled it.
     */
    private void dispatchUnlessCancelled(Event event, CommandSender sender, String commandLine) {
        callEvent(event);
        if (!event.isCancelled()) {
            // The typed line runs unchanged after the event, so a listener that rewrites the
            // command through the event has no effect here, unlike Paper, which runs the rewritten
            // command.
            dispatch(sender, commandLine);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" +");
        Command command = getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
        } else if (!command.testPermissionSilent(sender)) {
            sender.sendMessage("You do not have permission to use this command.");
        } else {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    private void kick(CommandSender sender, String[] args) {
        Gamer player = args.length == 0 ? null : online.get(key(args[0]));
        if (player == null) {
            sender.sendMessage("No player was found");
            return;
        }
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "Kicked by an operator";
        PlayerKickEvent event = new PlayerKickEvent(player, Component.text(reason));
        callEvent(event);
        if (!event.isCancelled()) {
            online.remove(key(player.getName()));
            sender.sendMessage("Kicked " + player.getName() + ": " + reason);
        }
    }

    private void register(String owner, String label, BiConsumer<CommandSender, String[]> action) {
        Command command = new Command(label) {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                action.accept(sender, args);
                return true;
            }
        };
        command.setPermission(owner.toLowerCase(Locale.ROOT) + ".command." + label);
        commands.put(label, command);
        commands.put(owner.toLowerCase(Locale.ROOT) + ":" + label, command);
    }

    /**
     * Calls the handlers that take this event in EventPriority order, skipping ignoreCancelled ones once it is
     * cancelled.
     */
    private void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)
                    && !(handler.annotation().ignoreCancelled() && event.isCancelled())) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException ex) {
                    // A handler's exception is rethrown, which aborts the rest of the command and
                    // reaches main as an ExecutionException; Paper instead logs it and calls the
                    // next handler.
                    throw new IllegalStateException(ex.getCause());
                }
            }
        }
    }

    private void reply(String message) {
        System.out.println(message);
        replies.add(message);
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods, inherited ones included, are found here, so a non-public
        // @EventHandler method is never called, though Paper also registers the listener class's
        // own non-public ones; the owner is ignored.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                handlers.add(new Handler(listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        // Each tick is a fixed 50 ms of wall time, with no tick loop that can fall behind, and the
        // owner is ignored, while Paper refuses tasks for a disabled plug-in; a task's runtime
        // exception is only printed.
        ScheduledFuture<?> future = mainThread.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }, delay * 50, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }

    @Override
    public Command getCommand(String name) {
        return commands.get(key(name));
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return getCommand(name) instanceof PluginCommand command ? command : null;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public CommandMap getCommandMap() {
        return this;
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.get(key(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        // An unknown name yields a new, unstored player with the offline-mode UUID, whereas Paper
        // may look the name up over the web and block.
        return known.getOrDefault(key(name), new Gamer(name, false));
    }

    private record Handler(Listener listener, Method method, EventHandler annotation) {
    }

    private final class Console implements ConsoleCommandSender {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            reply(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    }

    /**
     * A player with a fixed offline-mode UUID; an operator has every permission, others none.
     */
    private final class Gamer implements Player {
        private final String name;
        private final boolean op;

        private Gamer(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean hasPlayedBefore() {
            return known.containsKey(key(name));
        }

        @Override
        public void sendMessage(String message) {
            reply("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Paper also grants non-operators every permission whose default is true; here they
            // fail every check.
            return op;
        }
    }
}
