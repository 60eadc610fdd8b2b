// Stand-in for the game server (stubs/, not shipped in the plug-in jar), the host's part only: a console
// server that loads the plug-in that plugin.yml names and takes lines from standard input:
//   join <name> [op]     a player joins (an operator with "op")
//   quit <name>          the player leaves
//   <name> /<command>    an online player types a command
//   <command>            the console types a command
//   stop                 the plug-in is disabled and the server exits
// There is no game: a command that no plug-in declares belongs to the game server and is only printed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final PrintStream out;
    // The server's main thread: every command and every scheduled task runs on it.
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<Method, Listener> eventHandlers = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[to console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;

    /** A server whose plug-ins keep their data under root/plugins/, printing to out. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load();
        server.print("Type: join <name> [op] | quit <name> | <name> /<command> | <command> | stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !"stop".equals(line.trim())) {
            server.run(line);
        }
        server.stop();
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public void load() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command, new Command());
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, settings) -> permissionDefaults.put(permission, String.valueOf(settings.get("default"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        runOnMainThread(plugin::onEnable);
    }

    /** Runs one console line on the main thread and returns when it is done. */
    public void run(String line) {
        runOnMainThread(() -> execute(line.trim()));
    }

    /** Disables the plug-in and ends the main thread. */
    public void stop() {
        runOnMainThread(plugin::onDisable);
        mainThread.shutdownNow();
    }

    private void execute(String line) {
        if (line.isEmpty()) {
            return;
        }
        String[] words = line.split("\\s+");
        if ("join".equals(words[0]) && words.length > 1) {
            Player player = new Player(this, words[1], words.length > 2 && "op".equals(words[2]));
            players.put(player.getName().toLowerCase(), player);
            print(player.getName() + " joined the game");
            callEvent(new PlayerJoinEvent(player));
        } else if ("quit".equals(words[0]) && words.length > 1) {
            if (players.remove(words[1].toLowerCase()) != null) {
                print(words[1] + " left the game");
            }
        } else if (words.length > 1 && words[1].startsWith("/")) {
            Player player = getPlayer(words[0]);
            if (player == null) {
                print(words[0] + " is not online");
            } else {
                dispatchCommand(player, line.substring(line.indexOf('/') + 1));
            }
        } else {
            dispatchCommand(console, line.startsWith("/") ? line.substring(1) : line);
        }
    }

    private void callEvent(Object event) {
        eventHandlers.forEach((method, listener) -> {
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + method, e);
                }
            }
        });
    }

    private void runOnMainThread(Runnable task) {
        try {
            mainThread.submit(guarded(task)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    // An error in a command or task is printed, as the real server logs it, and the server goes on.
    private Runnable guarded(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                synchronized (out) {
                    e.printStackTrace(out);
                }
            }
        };
    }

    /** Prints a line to the console, without the colour codes a chat window would show as colours. */
    public void print(String text) {
        synchronized (out) {
            out.println(text.replaceAll("\u00a7.", ""));
            out.flush();
        }
    }

    /** What plugin.yml gives each permission by default: every player for "true", operators otherwise. */
    public boolean hasPermission(String permission, boolean op) {
        String byDefault = permissionDefaults.getOrDefault(permission, "op");
        return "true".equals(byDefault) || "op".equals(byDefault) && op;
    }

    // The scheduler (Bukkit.getScheduler()): tasks run on the main thread, a tick being 50 ms.

    public void runTask(JavaPlugin plugin, Runnable task) {
        mainThread.execute(guarded(task));
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long ticks) {
        mainThread.schedule(guarded(task), ticks * 50, TimeUnit.MILLISECONDS);
    }

    // The plug-in manager (getServer().getPluginManager()): the listener's @EventHandler methods are called on events.

    public Server getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                eventHandlers.put(method, listener);
            }
        }
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Runs a command that a plug-in declared; any other belongs to the game server, which the stand-in only prints. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print("[game server] " + commandLine);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
