// Stand-in for a Minecraft server, which no reachable registry serves: it loads one plug-in jar, ticks
// 20 times a second and takes console lines that act as players (see README.md). Not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final File folder;
    private final PrintStream out;
    public final World world = new World("world");
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final List<BossBar> bars = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<BukkitRunnable> tasks = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final JavaPlugin plugin;

    /** Enables the plug-in that the plugin.yml found by loader names; folder holds plugins/. */
    public Server(File folder, ClassLoader loader, PrintStream out) throws Exception {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, description);
        plugin.onEnable();
    }

    /** java -jar this.jar PLUGIN.jar: console lines come from standard input; end of input stops. */
    public static void main(String[] args) throws Exception {
        URL jar = new File(args[0]).toURI().toURL();
        Server server = new Server(new File("."), new URLClassLoader(new URL[] {jar}, Server.class.getClassLoader()), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) server.tick();
            else if (!server.exec(line)) return;
        }
    }

    public void print(String line) {
        out.println(line);
        out.flush();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public void tick() {
        world.particles.clear();
        for (BukkitRunnable task : List.copyOf(tasks)) {
            if (task.isCancelled()) tasks.remove(task);
            else if (task.due()) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    print("error in task: " + e);
                }
            }
        }
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean exec(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("stop")) {
            // Only onDisable runs; Bukkit's plug-in manager also cancels the plug-in's scheduled
            // tasks and unregisters its listeners when disabling it.
            plugin.onDisable();
            status();
            print("stopped");
            return false;
        }
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(w);
                case "hold" -> hold(w);
                case "tab" -> tab(w);
                case "craft" -> craft(w);
                case "die" -> pluginManager.callEvent(new PlayerDeathEvent(player(w[1])));
                case "wait" -> waitTicks(Math.round(Double.parseDouble(w[1]) * 20));
                case "status" -> status();
                default -> {
                    if (w[0].startsWith("/")) command(console, w, 0);
                    else if (w.length > 1 && w[1].startsWith("/")) command(player(w[0]), w, 1);
                    else print("unknown line: " + line);
                }
            }
        } catch (InvocationTargetException e) {
            print("error: " + e.getCause());
        } catch (Exception e) {
            print("error: " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static Material material(String name) { return Material.valueOf(name.toUpperCase(Locale.ROOT)); }

    /** join NAME [op] [X Y Z] */
    private void join(String[] w) throws ReflectiveOperationException {
        boolean op = w.length > 2 && w[2].equals("op");
        int i = op ? 3 : 2;
        Location at = w.length < i + 3 ? new Location(world, 0, 64, 0)
                : new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
        Player player = new Player(w[1], op, at);
        players.put(w[1], player);
        print(w[1] + " joined at " + at);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** hold NAME MATERIAL [AMOUNT] [DISPLAY NAME...] */
    private void hold(String[] w) {
        ItemStack stack = new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
        if (w.length > 4) {
            stack.getItemMeta().setDisplayName(ChatColor.translateAlternateColorCodes('&', String.join(" ", Arrays.copyOfRange(w, 4, w.length))));
        }
        player(w[1]).getInventory().setItemInMainHand(stack);
    }

    /** [NAME] /COMMAND [ARGS...]: w[at] is the command. */
    private void command(CommandSender sender, String[] w, int at) {
        String label = w[at].substring(1);
        PluginCommand command = plugin.getCommand(label.toLowerCase(Locale.ROOT));
        // No permission declared in plugin.yml is checked before the executor runs, whereas Bukkit
        // refuses a sender who lacks the command's permission.
        if (command == null) sender.sendMessage("Unknown command: /" + label);
        else if (!command.executor.onCommand(sender, command, label, Arrays.copyOfRange(w, at + 1, w.length))) {
            // Sends the usage text as stored; Bukkit replaces <command> with the label, sends one
            // message per line, and sends nothing when the usage is empty.
            sender.sendMessage(command.usage);
        }
    }

    /** tab /COMMAND [ARGS...]: what the completer offers for the next argument. */
    private void tab(String[] w) {
        String label = w[1].substring(1);
        PluginCommand command = plugin.getCommand(label.toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(w, 2, w.length + 1);
        args[args.length - 1] = "";
        // A command without a completer offers nothing here; Bukkit falls back to an executor that
        // completes tabs, then to online player names.
        print("tab " + (command == null || command.completer == null ? List.of()
                : command.completer.onTabComplete(console, command, label, args)));
    }

    /** craft NAME RESULT INGREDIENT[:AMOUNT]... */
    private void craft(String[] w) throws ReflectiveOperationException {
        Player player = player(w[1]);
        ItemStack result = new ItemStack(material(w[2]));
        CraftingInventory grid = new CraftingInventory();
        ItemStack[] matrix = grid.getMatrix();
        for (int i = 3; i < Math.min(w.length, 3 + matrix.length); i++) {
            String[] ingredient = w[i].split(":");
            matrix[i - 3] = new ItemStack(material(ingredient[0]), ingredient.length > 1 ? Integer.parseInt(ingredient[1]) : 1);
        }
        grid.setResult(result.clone());
        CraftItemEvent event = new CraftItemEvent(player, new Recipe(result), grid);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            for (int i = 0; i < matrix.length; i++) {
                if (matrix[i] != null) matrix[i].setAmount(matrix[i].getAmount() - 1);
                if (matrix[i] != null && matrix[i].getAmount() == 0) matrix[i] = null;
            }
            if (player.getInventory().getItemInMainHand().getType() == Material.AIR) player.getInventory().setItemInMainHand(result);
            else world.dropItem(player.getLocation(), result);
        }
        print("craft " + (event.isCancelled() ? "cancelled" : "done") + ", grid " + Arrays.toString(grid.getMatrix())
                + ", result " + grid.getResult());
    }

    private void waitTicks(long ticks) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (long i = 1; i <= ticks; i++) {
            tick();
            Thread.sleep(Math.max(0, start + i * 50 - System.currentTimeMillis()));
        }
    }

    private void status() {
        print("bars " + bars.stream().filter(bar -> !bar.players.isEmpty()).toList());
        items.forEach(item -> print("item " + item));
        print("force-loaded chunks " + world.forcedChunks);
        print("tasks " + tasks.stream().filter(task -> !task.isCancelled()).count());
        print("particles last tick " + world.particles.size() + (world.particles.isEmpty() ? "" : ", one: " + world.particles.get(0)));
        players.values().forEach(player -> print("hand " + player.getName() + " " + player.getInventory().getItemInMainHand()));
    }
}
