// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private FileConfiguration config;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the server before onEnable, with the plug-in's plugin.yml. */
    public void init(Server server, Map<String, Object> description) {
        this.server = server;
        String name = (String) description.get("name");
        dataFolder = new File(server.folder, "plugins/" + name);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.print(r.getLevel() + " [" + name + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, props) -> commands.put((String) command, new PluginCommand((String) command,
                    props instanceof Map<?, ?> p && p.get("usage") != null ? p.get("usage").toString() : "/" + command)));
        }
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            // A write failure throws here; Bukkit's saveResource logs it and carries on.
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Bukkit, which also sets the jar's config.yml as defaults, this reads only the data
     * folder's file, so absent keys get no default.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
}
