// Stand-in for the game server's API (stubs/, not shipped in the plug-in jar): reads a YAML file through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() {
    }

    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** Loads the file; a file that is missing or can't be read gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object loaded = new Yaml().load(reader);
            return loaded instanceof Map ? new YamlConfiguration(stringKeys((Map<?, ?>) loaded)) : new YamlConfiguration();
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    // YAML reads a key such as 0 as a number; paths name every key as text.
    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map ? stringKeys((Map<?, ?>) value) : value));
        return result;
    }
}
