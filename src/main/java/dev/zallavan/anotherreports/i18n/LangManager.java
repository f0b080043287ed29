package dev.zallavan.anotherreports.i18n;

import dev.zallavan.anotherreports.AnotherReports;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Texts of lang/<language>.yml in the data folder. A key missing there falls back to the bundled
 * lang/en.yml.
 */
public class LangManager {

    private final AnotherReports plugin;
    private YamlConfiguration messages;

    public LangManager(AnotherReports plugin) {
        this.plugin = plugin;
    }

    /**
     * The bundled en.yml is written out only when missing, so edits to it are kept. A language
     * with no file falls back to en.
     */
    public void load() {
        File en = new File(plugin.getDataFolder(), "lang/en.yml");
        if (!en.exists()) plugin.saveResource("lang/en.yml", false);

        String language = plugin.getConfig().getString("language", "en");
        File file = new File(plugin.getDataFolder(), "lang/" + language + ".yml");
        if (!file.exists()) {
            plugin.getLogger().warning("Language file lang/" + language + ".yml not found, using en.");
            file = en;
        }
        messages = YamlConfiguration.loadConfiguration(file);
        messages.setDefaults(YamlConfiguration.loadConfiguration(
                new InputStreamReader(plugin.getResource("lang/en.yml"), StandardCharsets.UTF_8)));
    }

    /**
     * Takes placeholder names and values in pairs, so get("report-cooldown", "cooldown", "5")
     * fills {cooldown}. An unknown key returns the key itself.
     */
    public String get(String key, String... kv) {
        String text = messages.getString(key);
        return text == null ? key : format(text, kv);
    }

    public List<String> getList(String key, String... kv) {
        return messages.getStringList(key).stream().map(line -> format(line, kv)).toList();
    }

    /**
     * Colour codes are turned before the values go in, so a value's & stays as typed.
     */
    private String format(String text, String[] kv) {
        String result = ChatColor.translateAlternateColorCodes('&', text);
        for (int i = 0; i + 1 < kv.length; i += 2) result = result.replace("{" + kv[i] + "}", kv[i + 1]);
        return result;
    }
}
