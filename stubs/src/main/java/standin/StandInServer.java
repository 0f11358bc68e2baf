// Stand-in for a Spigot 1.12.2 server, which can't be had here: it loads the plugin from its jar
// or classes folder after the stand-in mcMMO, PlaceholderAPI and Vault plugins, passes events to
// listeners, runs commands, ticks the scheduler on one thread, and keeps players and services.
// Whatever a player or the console receives is printed as "[receiver] text". Its main method is
// the console: one line of standard input at a time (see README.md).
package standin;

import com.gmail.nossr50.datatypes.skills.SkillType;
import com.gmail.nossr50.mcMMO;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Acts as plugin manager, services manager and scheduler in one object, so every plugin call that
 * reaches Bukkit ends up in the shared lists of plugins, listeners, services, tasks and players
 * kept here.
 */
public class StandInServer implements PluginManager, ServicesManager, BukkitScheduler {

    private final JavaPluginLoader loader;
    private final File userCache;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Registration> listeners = new ArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private long currentTick;
    private int nextTaskId = 1;

    /**
     * Boots in the working directory root: the stand-in plugins not left out, then the plugin.
     */
    public StandInServer(File root, Collection<String> without, File pluginFile) {
        Bukkit.setServer(this);
        Logger rootLogger = Logger.getLogger("");
        Arrays.stream(rootLogger.getHandlers()).forEach(rootLogger::removeHandler);
        rootLogger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print(record.getLoggerName(), (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ")
                        + record.getMessage() + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        this.loader = new JavaPluginLoader(new File(root, "plugins"));
        // Like a server's usercache.json, it keeps the names of the players who have played.
        this.userCache = new File(root, "usercache.json");
        if (this.userCache.exists()) {
            try (Reader reader = Files.newBufferedReader(this.userCache.toPath(), StandardCharsets.UTF_8)) {
                new Gson().fromJson(reader, JsonObject.class).entrySet().forEach(entry -> {
                    StandInPlayer player = this.known(entry.getKey());
                    player.playedBefore = true;
                });
            } catch (IOException exception) {
                Logger.getLogger("server").log(Level.WARNING, "Could not read " + this.userCache, exception);
            }
        }
        if (!without.contains("mcMMO")) {
            this.enable(this.loader.initialize(new mcMMO(), new PluginDescriptionFile("mcMMO", "1.5.10-standin", "com.gmail.nossr50.mcMMO")));
        }
        if (!without.contains("PlaceholderAPI")) {
            this.enable(this.loader.initialize(new PlaceholderAPIPlugin(), new PluginDescriptionFile("PlaceholderAPI", "2.9.2-standin", "me.clip.placeholderapi.PlaceholderAPIPlugin")));
        }
        if (!without.contains("Vault")) {
            Plugin vault = this.enable(this.loader.initialize(new Vault(), new PluginDescriptionFile("Vault", "1.6.7-standin", "net.milkbowl.vault.Vault")));
            this.register(Economy.class, new MemoryEconomy(), vault, ServicePriority.Normal);
        }
        try {
            this.enable(this.loader.loadPlugin(pluginFile));
        } catch (Exception exception) {
            Logger.getLogger("server").log(Level.SEVERE, "Could not load " + pluginFile, exception);
        }
        this.tick();
    }

    public static void main(String[] args) throws IOException {
        Set<String> without = new TreeSet<>();
        File pluginFile = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without") && i + 1 < args.length) {
                without.add(args[++i]);
            } else {
                pluginFile = new File(args[i]);
            }
        }
        if (pluginFile == null) {
            System.err.println("usage: java -jar standin-server.jar [--without mcMMO|PlaceholderAPI|Vault]... <plugin jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."), without, pluginFile);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            server.line(line);
        }
        server.stop();
        // bStats keeps a thread of its own running.
        System.exit(0);
    }

    public static String strip(String text) {
        return ChatColor.stripColor(text);
    }

    /**
     * Prints each line of a text with its receiver, colour codes stripped.
     */
    public void print(String receiver, String text) {
        for (String line : String.valueOf(text).split("\n")) {
            String printed = ("[" + receiver + "] " + strip(line)).replaceAll("\\s+$", "");
            this.output.add(printed);
            System.out.println(printed);
        }
    }

    public List<String> getOutput() {
        return this.output;
    }

    /**
     * Runs one console line, then one tick, or the ticks of its seconds for wait.
     */
    public void line(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        this.output.add("> " + trimmed);
        System.out.println("> " + trimmed);
        if (trimmed.startsWith("#")) {
            return;
        }
        String[] words = trimmed.split(" +");
        int ticks = 1;
        try {
            switch (words[0]) {
                case "join":
                    this.join(words[1]);
                    break;
                case "quit":
                    this.quit(this.online(words[1]));
                    break;
                case "op":
                    this.known(words[1]).op = true;
                    break;
                case "perm":
                    this.known(words[1]).permissions.add(words[2].toLowerCase());
                    break;
                case "gamemode":
                    this.online(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                    break;
                case "xp":
                    this.xp(this.online(words[1]), SkillType.valueOf(words[2].toUpperCase()), Float.parseFloat(words[3]));
                    break;
                case "click":
                    this.click(this.online(words[1]), Integer.parseInt(words[2]),
                            ClickType.valueOf(words.length > 3 ? words[3].toUpperCase() : "LEFT"));
                    break;
                case "item":
                    this.online(words[1]).getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase())));
                    break;
                case "show":
                    this.online(words[1]).show();
                    break;
                case "close":
                    this.online(words[1]).closeInventory();
                    break;
                case "wait":
                    ticks = 20 * Integer.parseInt(words[1]);
                    break;
                case "papi":
                    this.papi(this.online(words[1]), trimmed.substring(trimmed.indexOf(words[1]) + words[1].length()).trim());
                    break;
                case "money":
                case "balance":
                    this.money(this.getOfflinePlayer(words[1]), words[0].equals("money") ? Double.parseDouble(words[2]) : 0);
                    break;
                default:
                    if (trimmed.startsWith("/")) {
                        this.dispatchCommand(this.console, trimmed.substring(1));
                    } else if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/")) {
                        this.dispatchCommand(this.online(words[0].substring(0, words[0].length() - 1)),
                                trimmed.substring(trimmed.indexOf('/') + 1));
                    } else {
                        this.print("server", "Unknown line: " + trimmed);
                    }
            }
        } catch (RuntimeException exception) {
            this.print("server", "Bad line: " + trimmed + " (" + exception + ")");
        }
        while (ticks-- > 0) {
            this.tick();
        }
    }

    private StandInPlayer known(String name) {
        StandInPlayer player = this.getOfflinePlayer(name);
        this.players.putIfAbsent(player.getUniqueId(), player);
        return player;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = this.known(name);
        if (!player.online) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public void join(String name) {
        StandInPlayer player = this.known(name);
        if (player.online) {
            throw new IllegalArgumentException(name + " is online already");
        }
        player.online = true;
        this.print("server", name + " joined the game");
        this.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        if (player.playedBefore) {
            return;
        }
        player.playedBefore = true;
        JsonObject cache = new JsonObject();
        this.players.values().stream().filter(OfflinePlayer::hasPlayedBefore)
                .forEach(known -> cache.addProperty(known.getName(), known.getUniqueId().toString()));
        try {
            Files.write(this.userCache.toPath(), cache.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException exception) {
            Logger.getLogger("server").log(Level.WARNING, "Could not write " + this.userCache, exception);
        }
    }

    public void quit(StandInPlayer player) {
        player.closeInventory();
        this.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        player.online = false;
        this.print("server", player.getName() + " left the game");
    }

    private void xp(Player player, SkillType skill, float amount) {
        Plugin plugin = this.getPlugin("mcMMO");
        if (plugin == null || !plugin.isEnabled()) {
            this.print("server", "mcMMO is not installed");
            return;
        }
        float given = ((mcMMO) plugin).awardRawXp(player, skill, amount);
        this.print("mcMMO", player.getName() + " gained " + given + " " + skill.getName() + " XP");
    }

    /**
     * A click on a raw slot of the open screen, the player's own inventory after the screen's
     * slots; one that nobody cancels or denies takes the item out, and a shift-click moves it into
     * the other inventory of the view if it fits there.
     */
    private void click(StandInPlayer player, int slot, ClickType clickType) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            this.print("server", player.getName() + " has no screen open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, slot, clickType);
        this.callEvent(event);
        Inventory clicked = event.getClickedInventory();
        ItemStack item = clicked.getItem(event.getSlot());
        if (event.isCancelled() || item == null) {
            return;
        }
        Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
        if (event.isShiftClick() && !other.addItem(item).isEmpty()) {
            return;
        }
        clicked.setItem(event.getSlot(), null);
        this.print("server", player.getName() + " took the item of slot " + slot);
    }

    private void papi(Player player, String text) {
        Plugin plugin = this.getPlugin("PlaceholderAPI");
        this.print("papi", plugin == null || !plugin.isEnabled() ? "PlaceholderAPI is not installed" : PlaceholderAPI.setPlaceholders(player, text));
    }

    private void money(OfflinePlayer player, double amount) {
        RegisteredServiceProvider<Economy> economy = this.getRegistration(Economy.class);
        if (economy == null) {
            this.print("server", "No economy is installed");
            return;
        }
        economy.getProvider().depositPlayer(player, amount);
        this.print("economy", player.getName() + ": " + economy.getProvider().getBalance(player));
    }

    /**
     * Disables the plugins, the last enabled first.
     */
    public void stop() {
        List<JavaPlugin> enabled = new ArrayList<>(this.plugins);
        Collections.reverse(enabled);
        enabled.forEach(this::disablePlugin);
    }

    private Plugin enable(JavaPlugin plugin) {
        this.plugins.add(plugin);
        this.print("server", "Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            this.loader.enablePlugin(plugin);
        } catch (RuntimeException exception) {
            Logger.getLogger("server").log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), exception);
            this.disablePlugin(plugin);
        }
        return plugin;
    }

    public List<JavaPlugin> getPlugins() {
        return this.plugins;
    }

    @Override
    public Plugin getPlugin(String name) {
        return this.plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            this.print("server", "Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                this.loader.disablePlugin(plugin);
            } catch (RuntimeException exception) {
                Logger.getLogger("server").log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), exception);
            }
            this.cancelTasks(plugin);
            synchronized (this.listeners) {
                this.listeners.removeIf(registration -> registration.plugin == plugin);
            }
            this.services.values().removeIf(provider -> provider.getPlugin() == plugin);
        }
    }

    // Events

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, this ignores the priority and ignoreCancelled settings of each
        // EventHandler, and it registers a listener even when its plugin is not enabled. Bukkit
        // would throw in that last case.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                synchronized (this.listeners) {
                    this.listeners.add(new Registration(listener, plugin, method));
                }
            }
        }
    }

    public void unregisterAll(Listener listener) {
        synchronized (this.listeners) {
            this.listeners.removeIf(registration -> registration.listener == listener);
        }
    }

    /**
     * Hands the event to each handler registered when it was called whose parameter type fits.
     */
    @Override
    public void callEvent(Event event) {
        List<Registration> snapshot;
        synchronized (this.listeners) {
            snapshot = new ArrayList<>(this.listeners);
        }
        // Handlers run in the order they were registered, not grouped from lowest to monitor
        // priority as in Bukkit. Every matching handler is called even after an earlier one
        // cancels the event, whereas Bukkit skips handlers marked ignoreCancelled.
        for (Registration registration : snapshot) {
            if (registration.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    registration.method.invoke(registration.listener, event);
                } catch (InvocationTargetException | IllegalAccessException exception) {
                    Logger.getLogger("server").log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                            + registration.plugin.getName(), exception.getCause() == null ? exception : exception.getCause());
                }
            }
        }
    }

    private static final class Registration {
        private final Listener listener;
        private final Plugin plugin;
        private final Method method;

        private Registration(Listener listener, Plugin plugin, Method method) {
            this.listener = listener;
            this.plugin = plugin;
            this.method = method;
        }
    }

    // Services

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Unlike Bukkit, which keeps every provider of a service ordered by priority, this map
        // holds one provider per service. A later registration replaces the earlier one whatever
        // its priority, so getRegistration returns the most recent provider, not the
        // highest-priority one.
        this.services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) this.services.get(service);
    }

    // Scheduler: one thread and a tick clock; asynchronous tasks run on the next tick too.

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return this.schedule(plugin, task, 1, -1, true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return this.schedule(plugin, task, 1, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return this.schedule(plugin, task, delay, period, true);
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        // Bukkit turns a period of 0 into 1 and repeats the task every tick. Here only a period
        // above 0 repeats, so runTaskTimer with period 0 runs once.
        Task task = new Task(this.nextTaskId++, plugin, runnable, this.currentTick + Math.max(1, delay), period, sync);
        this.tasks.add(task);
        return task;
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        this.tasks.removeIf(task -> task.id == taskId);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        this.tasks.removeIf(task -> task.plugin == plugin);
    }

    /**
     * Runs the tasks that are due, in the order they were scheduled.
     */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            this.currentTick++;
            due = this.tasks.stream().filter(task -> task.nextRun <= this.currentTick).collect(Collectors.toList());
        }
        for (Task task : due) {
            synchronized (this) {
                if (!this.tasks.contains(task)) {
                    continue;
                }
                if (task.period > 0) {
                    task.nextRun += task.period;
                } else {
                    this.tasks.remove(task);
                }
            }
            try {
                task.runnable.run();
            } catch (Throwable throwable) {
                Logger.getLogger("server").log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getName()
                        + " generated an exception", throwable);
            }
        }
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private final boolean sync;
        private long nextRun;

        private Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period, boolean sync) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
            this.sync = sync;
        }

        @Override
        public int getTaskId() {
            return this.id;
        }

        @Override
        public Plugin getOwner() {
            return this.plugin;
        }

        @Override
        public boolean isSync() {
            return this.sync;
        }

        @Override
        public void cancel() {
            StandInServer.this.cancelTask(this.id);
        }
    }

    // Players, commands, chat and screens

    public List<StandInPlayer> getOnlinePlayers() {
        return this.players.values().stream().filter(player -> player.online).collect(Collectors.toList());
    }

    /**
     * The online player of that name, else the first whose name starts with it.
     */
    public Player getPlayer(String name) {
        // Bukkit's getPlayer, among names that start with the given text, picks the one closest in
        // length to it. Here the first such player in join order wins. For example, with Alexander
        // joined before Alex_, "Al" gives Alexander here and Alex_ in Bukkit.
        return this.getOnlinePlayers().stream()
                .filter(player -> player.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElseGet(() -> this.getOnlinePlayers().stream()
                        .filter(player -> player.getName().toLowerCase().startsWith(name.toLowerCase()))
                        .findFirst()
                        .orElse(null));
    }

    public Player getPlayer(UUID uuid) {
        StandInPlayer player = this.players.get(uuid);
        return player != null && player.online ? player : null;
    }

    public StandInPlayer getOfflinePlayer(String name) {
        return this.players.values().stream()
                .filter(player -> player.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElseGet(() -> new StandInPlayer(this, name, StandInPlayer.offlineUuid(name)));
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return this.players.getOrDefault(uuid, new StandInPlayer(this, null, uuid));
    }

    public int broadcastMessage(String message) {
        List<StandInPlayer> online = this.getOnlinePlayers();
        online.forEach(player -> player.sendMessage(message));
        this.console.sendMessage(message);
        return online.size();
    }

    public ConsoleCommandSender getConsoleSender() {
        return this.console;
    }

    /**
     * Runs a command line without its slash, by the enabled plugin that has the command.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = this.plugins.stream()
                .filter(Plugin::isEnabled)
                .map(plugin -> plugin.getCommand(words[0]))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException exception) {
            Logger.getLogger("server").log(Level.SEVERE, "Unhandled exception executing command '" + commandLine
                    + "' in plugin " + command.getPlugin().getName(), exception);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }
}
