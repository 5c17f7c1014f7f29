// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** An unreadable file is reported and gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (fromYaml(new Yaml().load(Files.readString(file.toPath()))) instanceof Map map) config.root = map;
        } catch (Exception e) {
            Bukkit.getServer().print("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
