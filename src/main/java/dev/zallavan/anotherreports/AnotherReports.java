/*
 * Sets the plugin up on enable and tears it down on disable. It loads the config and language
 * strings, opens the repository, and builds the report service from the repository, anti-spam
 * service and webhook. It then builds the two menus and the listener that routes clicks in them,
 * and binds four commands. The repository is initialised before the service is built on it. The
 * listener is created before the list command, which needs it. reloadPlugin rereads only the
 * config and language files; the repository, service, menus and commands built here stay as they
 * are.
 */
package dev.zallavan.anotherreports;

import dev.zallavan.anotherreports.command.ReportCommand;
import dev.zallavan.anotherreports.command.ReportHistoryCommand;
import dev.zallavan.anotherreports.command.ReportListCommand;
import dev.zallavan.anotherreports.command.ReportsAdminCommand;
import dev.zallavan.anotherreports.gui.GUIListener;
import dev.zallavan.anotherreports.gui.ReportDetailGUI;
import dev.zallavan.anotherreports.gui.ReportListGUI;
import dev.zallavan.anotherreports.i18n.LangManager;
import dev.zallavan.anotherreports.repository.ReportRepository;
import dev.zallavan.anotherreports.service.AntiSpamService;
import dev.zallavan.anotherreports.service.ReportService;
import dev.zallavan.anotherreports.util.DiscordWebhook;

import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class AnotherReports extends JavaPlugin {

    private LangManager lang;
    private ReportRepository repository;
    private ReportService reportService;
    private GUIListener guiListener;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when the data folder has none, so edits a server
        // owner made are kept.
        saveDefaultConfig();
        lang = new LangManager(this);
        // Language strings are loaded before any other component is created.
        lang.load();

        repository = new ReportRepository(this);
        // The repository must be initialised before ReportService is given it.
        repository.init();

        AntiSpamService antiSpam = new AntiSpamService(this);
        DiscordWebhook webhook = new DiscordWebhook(this);
        reportService = new ReportService(this, repository, antiSpam, webhook);

        ReportListGUI listGUI = new ReportListGUI(this);
        ReportDetailGUI detailGUI = new ReportDetailGUI(this);
        guiListener = new GUIListener(this, reportService, listGUI, detailGUI);
        getServer().getPluginManager().registerEvents(guiListener, this);

        ReportCommand reportCmd = new ReportCommand(this, reportService);
        // getCommand returns null when plugin.yml does not declare the command, so enabling fails
        // here with a message naming the command instead of with a bare NullPointerException.
        Objects.requireNonNull(getCommand("report"), "Command 'report' is missing in plugin.yml").setExecutor(reportCmd);
        Objects.requireNonNull(getCommand("report"), "Command 'report' is missing in plugin.yml").setTabCompleter(reportCmd);

        Objects.requireNonNull(getCommand("reportlist"), "Command 'reportlist' is missing in plugin.yml").setExecutor(new ReportListCommand(this, guiListener));

        ReportHistoryCommand historyCmd = new ReportHistoryCommand(this, reportService);
        Objects.requireNonNull(getCommand("reporthistory"), "Command 'reporthistory' is missing in plugin.yml").setExecutor(historyCmd);
        Objects.requireNonNull(getCommand("reporthistory"), "Command 'reporthistory' is missing in plugin.yml").setTabCompleter(historyCmd);

        ReportsAdminCommand adminCmd = new ReportsAdminCommand(this);
        Objects.requireNonNull(getCommand("reports"), "Command 'reports' is missing in plugin.yml").setExecutor(adminCmd);
        Objects.requireNonNull(getCommand("reports"), "Command 'reports' is missing in plugin.yml").setTabCompleter(adminCmd);

        printBanner();
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed before the repository was created.
        if (repository != null) repository.close();
        getLogger().info("AnotherReports has been disabled.");
    }

    /**
     * The null check on lang covers a call made before onEnable has created it.
     */
    public void reloadPlugin() {
        reloadConfig();
        if (lang != null) lang.load();
    }

    public LangManager getLang() {
        return lang;
    }

    private void printBanner() {
        Logger log = getLogger();

        String gold = ChatColor.GOLD.toString();
        String aqua  = ChatColor.AQUA.toString();
        String reset = ChatColor.RESET.toString();
        String gray  = ChatColor.GRAY.toString();

        log.info(gold  + "====================================================");
        log.info("  " + aqua  + "AnotherReports" + reset + " by " + gold + "ExampleDev");
        log.info("  " + gray + "https://plugins.example/organization/ExampleDev");
        log.info(gold  + "====================================================");
        log.info("  Version: " + getDescription().getVersion());
        // Shows "en" when the config has no language key.
        log.info("  Language: " + getConfig().getString("language", "en"));
        log.info(gold  + "====================================================");
    }
}
