/*
 * Handles /report <player> <description> for players. It checks, in this order, that the sender is
 * a player, the permission, the argument count, self-reports, that the target is online, the
 * description length, the cooldown and the rate limit. Each failed check sends one language
 * message and stops. A report that passes is recorded with the anti-spam service and then handed
 * to ReportService, whose callback tells the reporter the outcome. Tab completion suggests online
 * player names for the first argument only.
 */
package dev.zallavan.anotherreports.command;

import dev.zallavan.anotherreports.AnotherReports;
import dev.zallavan.anotherreports.service.AntiSpamService;
import dev.zallavan.anotherreports.service.ReportService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ReportCommand implements CommandExecutor, TabCompleter {

    private final AnotherReports plugin;
    private final ReportService service;

    public ReportCommand(AnotherReports plugin, ReportService service) {
        this.plugin = plugin;
        this.service = service;
    }

    /**
     * Both bounds are inclusive and are checked after whitespace is collapsed, so 5 to 200
     * characters pass.
     */
    private static final int DESC_MIN = 5;
    private static final int DESC_MAX = 200;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLang().get("player-only"));
            return true;
        }

        if (!player.hasPermission("reports.use")) {
            player.sendMessage(plugin.getLang().get("no-permission"));
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(plugin.getLang().get("report-usage"));
            return true;
        }

        String targetName = args[0];
        // Runs of whitespace become one space. For example, args {"Steve", "flying", "", "fast"}
        // join to "flying  fast" and become "flying fast", 11 characters.
        String description = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim().replaceAll("\\s+", " ");

        // A name differing only in case still counts as reporting oneself.
        if (player.getName().equalsIgnoreCase(targetName)) {
            player.sendMessage(plugin.getLang().get("report-self"));
            return true;
        }

        // Only players online right now can be reported.
        if (plugin.getServer().getPlayerExact(targetName) == null) {
            player.sendMessage(plugin.getLang().get("report-target-offline"));
            return true;
        }

        if (description.length() < DESC_MIN) {
            player.sendMessage(plugin.getLang().get("report-description-short"));
            return true;
        }

        if (description.length() > DESC_MAX) {
            player.sendMessage(plugin.getLang().get("report-description-long"));
            return true;
        }

        AntiSpamService antiSpam = service.getAntiSpam();
        long remaining = antiSpam.getCooldownRemaining(player.getUniqueId());

        // A positive value means the cooldown is still running; the number is put into the message
        // unchanged.
        if (remaining > 0) {
            player.sendMessage(plugin.getLang().get("report-cooldown", "cooldown", String.valueOf(remaining)));
            return true;
        }

        if (antiSpam.isOverLimit(player.getUniqueId())) {
            // The config value is read only for the message text, with 3 when the key is missing;
            // the limit itself is enforced inside AntiSpamService.
            int limit = plugin.getConfig().getInt("maxReportsPer10Minutes", 3);
            player.sendMessage(plugin.getLang().get("report-limit", "limit", String.valueOf(limit)));
            return true;
        }

        // Recorded before submission, so this attempt counts toward the cooldown and limit even
        // when the service later answers DUPLICATE or DB_ERROR.
        antiSpam.recordReport(player.getUniqueId());

        service.submitReport(player, targetName, description, result -> {
            switch (result.type()) {
                case SUCCESS ->
                        player.sendMessage(plugin.getLang().get("report-success",
                                "target", targetName,
                                "id", String.valueOf(result.id())));
                case DUPLICATE ->
                        player.sendMessage(plugin.getLang().get("report-duplicate"));
                case DB_ERROR ->
                        player.sendMessage(plugin.getLang().get("report-error"));
                // Any other result type sends the reporter nothing.
                default -> {
                }
            }
        });

        // Returning true on every path stops Bukkit from also printing the plugin.yml usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (args.length == 1) {
            // Both the typed text and the names are lowercased, so the match ignores case. Later
            // arguments get an empty list, so no suggestions are offered for the description.
            String partial = args[0].toLowerCase();
            return plugin.getServer().getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
