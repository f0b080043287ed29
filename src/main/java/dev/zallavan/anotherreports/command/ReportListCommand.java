/*
 * Opens the report list menu for a player who holds reports.admin. Console senders are refused,
 * and any arguments are ignored.
 */
package dev.zallavan.anotherreports.command;

import dev.zallavan.anotherreports.AnotherReports;
import dev.zallavan.anotherreports.gui.GUIListener;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ReportListCommand implements CommandExecutor {

    private final AnotherReports plugin;
    private final GUIListener guiListener;

    public ReportListCommand(AnotherReports plugin, GUIListener guiListener) {
        this.plugin = plugin;
        this.guiListener = guiListener;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLang().get("player-only"));
            return true;
        }

        if (!player.hasPermission("reports.admin")) {
            player.sendMessage(plugin.getLang().get("no-permission"));
            return true;
        }

        // Always starts on page 1. GUIListener fetches the open reports and remembers the page and
        // list, so later clicks map to the same reports.
        guiListener.openList(player, 1);
        return true;
    }
}
