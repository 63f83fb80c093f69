// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        // Comments in the text are dropped here, so saveToString never writes them back, while
        // Paper keeps them by default.
        try { root = new Yaml().load(contents); }
        catch (YAMLException ex) { throw new InvalidConfigurationException(ex.getMessage()); }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("The top level is not a map.");
        load(root == null ? Map.of() : (Map<?, ?>) root);
    }

    @Override public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> raw = dump();
        return raw.isEmpty() ? "" : new Yaml(options).dump(raw);
    }
}
