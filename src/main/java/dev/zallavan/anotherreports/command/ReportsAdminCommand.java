/*
 * Lets reports.admin holders run /reports reload, which reloads the plugin and then confirms in
 * chat. Any other argument gets the usage text, and completion offers only the one sub-command.
 */
package dev.zallavan.anotherreports.command;

import dev.zallavan.anotherreports.AnotherReports;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /reports reload, which re-reads config and language texts for reports.admin holders.
 */
public class ReportsAdminCommand implements CommandExecutor, TabCompleter {

    private final AnotherReports plugin;

    public ReportsAdminCommand(AnotherReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("reports.admin")) {
            sender.sendMessage(plugin.getLang().get("no-permission"));
            return true;
        }

        // "reload" matches in any letter case, and words after it are ignored.
        if (args.length < 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(plugin.getLang().get("reports-usage"));
            return true;
        }

        plugin.reloadPlugin();
        // Sent after the reload, so it already comes from the language just loaded.
        sender.sendMessage(plugin.getLang().get("reload-success"));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Only the first argument completes, on a case-insensitive prefix, so both "" and "re"
        // give reload.
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase())) return List.of("reload");
        // An empty list rather than null, since Bukkit answers null with online player names.
        return List.of();
    }
}
