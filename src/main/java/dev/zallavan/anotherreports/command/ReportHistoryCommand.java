/*
 * Checks an admin's /reporthistory request and passes the player name and page number to
 * ReportService, which sends the history itself. The permission check comes before any argument
 * check, so a sender without reports.admin never sees the usage text. Tab completion is handed to
 * a ReportCommand instance built for it.
 */
package dev.zallavan.anotherreports.command;

import dev.zallavan.anotherreports.AnotherReports;
import dev.zallavan.anotherreports.service.ReportService;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /reporthistory <player> [page]. It only sends chat, so the console may use it too.
 */
public class ReportHistoryCommand implements CommandExecutor, TabCompleter {

    private final AnotherReports plugin;
    private final ReportService service;
    /**
     * /report completes the same way: online player names for the first argument.
     */
    private final ReportCommand playerNames;

    public ReportHistoryCommand(AnotherReports plugin, ReportService service) {
        this.plugin = plugin;
        this.service = service;
        // A separate ReportCommand instance; only its onTabComplete is called here.
        this.playerNames = new ReportCommand(plugin, service);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("reports.admin")) {
            sender.sendMessage(plugin.getLang().get("no-permission"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(plugin.getLang().get("history-usage"));
            return true;
        }

        // A missing page argument means the first page, and arguments after the second are
        // ignored.
        int page = 1;
        if (args.length > 1) {
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                // A page that is not a whole number, such as "two", gets the usage text rather
                // than a default page.
                sender.sendMessage(plugin.getLang().get("history-usage"));
                return true;
            }
        }

        // The service clamps the page into the pages there are.
        service.showHistory(sender, args[0], page);
        // Returning true on every path keeps Bukkit from also sending the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        return playerNames.onTabComplete(sender, command, alias, args);
    }
}
