// Stand-in for the server's YAML configuration, read with SnakeYAML: top-level keys, and defaults for the missing ones.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

    private Map<String, Object> values = Map.of();
    private YamlConfiguration defaults;

    /** A file that can't be read gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML throws here, unlike Bukkit, which logs it and returns an empty
        // configuration.
        Map<String, Object> map = new Yaml().load(reader);
        if (map != null) config.values = map;
        return config;
    }

    public void setDefaults(YamlConfiguration defaults) {
        this.defaults = defaults;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getString(String key, String def) {
        String value = getString(key);
        return value == null ? def : value;
    }

    public int getInt(String key, int def) {
        return get(key) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String key, long def) {
        return get(key) instanceof Number n ? n.longValue() : def;
    }

    public List<String> getStringList(String key) {
        return get(key) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    /**
     * Only top-level keys are read: unlike Bukkit, a dotted path is not followed into nested
     * sections.
     */
    private Object get(String key) {
        Object value = values.get(key);
        return value == null && defaults != null ? defaults.get(key) : value;
    }
}
