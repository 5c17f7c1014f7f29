// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Nested maps read and written as YAML; a path's sections are joined by dots. */
public class FileConfiguration {
    Map<String, Object> root = new LinkedHashMap<>();

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) node = node instanceof Map<?, ?> section ? section.get(key) : null;
        return node;
    }

    public boolean isSet(String path) { return get(path) != null; }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    /** The stored list itself, so that changes to it are kept. */
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> list ? list : def; }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.compute(keys[i], (k, v) -> v instanceof Map ? v : new LinkedHashMap<>());
        }
        if (value == null) section.remove(keys[keys.length - 1]);
        else section.put(keys[keys.length - 1], value);
    }

    /**
     * Writes straight to the file without creating missing parent folders, which Bukkit's save
     * creates first.
     */
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(root)));
    }

    private static Object toYaml(Object node) {
        if (node instanceof ItemStack stack) return stack.serialize();
        if (node instanceof List<?> list) return list.stream().map(FileConfiguration::toYaml).toList();
        if (node instanceof Map<?, ?> map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            map.forEach((k, v) -> copy.put(k, toYaml(v)));
            return copy;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object fromYaml(Object node) {
        if (node instanceof List list) list.replaceAll(FileConfiguration::fromYaml);
        if (node instanceof Map map) {
            if (map.containsKey("==")) return ItemStack.deserialize(map);
            map.replaceAll((k, v) -> fromYaml(v));
        }
        return node;
    }
}
