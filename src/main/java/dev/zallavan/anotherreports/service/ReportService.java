/*
 * Handles report submission, acceptance, rejection and history paging. Repository and webhook work
 * runs on an async scheduler task, and results come back to the main thread through runSync. Each
 * async path reads or writes through ReportRepository, sends a Discord embed, then schedules
 * player messages and the caller's callbacks on the main thread. AntiSpamService is only held here
 * so getAntiSpam can return it; submitReport does not consult it.
 */
package dev.zallavan.anotherreports.service;

import dev.zallavan.anotherreports.AnotherReports;
import dev.zallavan.anotherreports.model.Report;
import dev.zallavan.anotherreports.repository.ReportRepository;
import dev.zallavan.anotherreports.util.DiscordWebhook;
import dev.zallavan.anotherreports.util.TimeFormatter;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportService {

    private final AnotherReports plugin;
    private final ReportRepository repository;
    private final AntiSpamService antiSpam;
    private final DiscordWebhook webhook;

    public ReportService(AnotherReports plugin, ReportRepository repository,
                         AntiSpamService antiSpam, DiscordWebhook webhook) {
        this.plugin = plugin;
        this.repository = repository;
        this.antiSpam = antiSpam;
        this.webhook = webhook;
    }

    /**
     * Submit a report asynchronously. Calls back on main thread with result.
     */
    public void submitReport(Player reporter, String targetName, String description,
                             Consumer<SubmitResult> callback) {
        // Trimming the text and collapsing runs of whitespace to one space makes the duplicate
        // check treat "a  b " and "a b" as the same. This step, and reading the reporter's name,
        // happen on the caller's thread before the async hop.
        String normalizedDesc = description.trim().replaceAll("\\s+", " ");
        String reporterName = reporter.getName();

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // A duplicate result carries a null id, so callers must not unbox the id for this
            // result.
            if (repository.duplicateExists(reporterName, targetName, normalizedDesc)) {
                runSync(() -> callback.accept(SubmitResult.duplicate(null)));
                return;
            }

            Report report = new Report(reporterName, targetName, normalizedDesc);
            int id = repository.insert(report);

            // A negative id from insert signals a failed write. In that case no webhook or admin
            // notification is sent.
            if (id < 0) {
                runSync(() -> callback.accept(SubmitResult.dbError()));
                return;
            }

            // Discord webhook
            String title = plugin.getLang().get("discord-new-report-title").formatted(id);
            String desc = plugin.getLang().get("discord-new-report-desc")
                    .formatted(reporterName, targetName, normalizedDesc);
            webhook.sendEmbed(title, desc, 0xFFAA00);

            runSync(() -> {
                // Notify online admins
                String notifyMsg = plugin.getLang().get("report-notify",
                        "reporter", reporterName,
                        "target", targetName,
                        "description", normalizedDesc);
                for (Player online : Bukkit.getOnlinePlayers()) {
                    if (online.hasPermission("reports.notify")) {
                        online.sendMessage(notifyMsg);
                    }
                }
                callback.accept(SubmitResult.success(id));
            });
        });
    }

    /**
     * onNotFound and onAccepted run on the main thread. No status check is made here, so a report
     * is updated whatever its current status.
     */
    public void acceptReport(int reportId, String adminName, Runnable onNotFound, Runnable onAccepted) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Optional<Report> opt = repository.findById(reportId);
            if (opt.isEmpty()) {
                runSync(onNotFound);
                return;
            }
            Report report = opt.get();
            repository.updateStatus(reportId, Report.Status.ACCEPTED, adminName);
            // onAccepted is scheduled straight after the status update, so the caller hears back
            // before the webhook goes out. The reporter's notice is a separate, later main-thread
            // task.
            runSync(onAccepted);

            String webhookTitle = plugin.getLang().get("discord-accepted-title").formatted(reportId);
            String webhookDesc = plugin.getLang().get("discord-accepted-desc")
                    .formatted(report.getTarget(), adminName);
            webhook.sendEmbed(webhookTitle, webhookDesc, 0x00FF00);

            runSync(() -> notifyReporter(report.getReporter(), "report-accepted-reporter",
                    "target", report.getTarget()));
        });
    }

    /**
     * Works the same way as acceptReport, but sets REJECTED and sends a red embed. The status is
     * overwritten whatever the report's current status is.
     */
    public void rejectReport(int reportId, String adminName, Runnable onNotFound, Runnable onRejected) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Optional<Report> opt = repository.findById(reportId);
            if (opt.isEmpty()) {
                runSync(onNotFound);
                return;
            }
            Report report = opt.get();
            repository.updateStatus(reportId, Report.Status.REJECTED, adminName);
            runSync(onRejected);

            String webhookTitle = plugin.getLang().get("discord-rejected-title").formatted(reportId);
            String webhookDesc = plugin.getLang().get("discord-rejected-desc")
                    .formatted(report.getTarget(), adminName);
            webhook.sendEmbed(webhookTitle, webhookDesc, 0xFF0000);

            runSync(() -> notifyReporter(report.getReporter(), "report-rejected-reporter",
                    "target", report.getTarget()));
        });
    }

    /**
     * Sends one page of the target's history, for the detail menu's History button and
     * /reporthistory. A page outside 1..pages is clamped into it.
     */
    public void showHistory(CommandSender admin, String target, int page) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            int count = countHistory(target);
            int perPage = 10;
            // The page count rounds up and is at least 1. For example, 23 reports at 10 per page
            // give ceil(2.3) = 3 pages, and 0 reports still give 1 page.
            int pages = Math.max(1, (int) Math.ceil((double) count / perPage));
            // Page 0 or a negative page shows page 1, and page 7 of 3 shows page 3, so getHistory
            // never gets a negative offset.
            int shown = Math.max(1, Math.min(page, pages));
            List<Report> history = getHistory(target, shown, perPage);
            runSync(() -> sendHistory(admin, target, history, shown, pages));
        });
    }

    private void sendHistory(CommandSender admin, String target, List<Report> history, int page, int pages) {
        // Because the page is clamped, an empty list normally means the target has no reports at
        // all. Only the empty-history message is sent then, with no header.
        if (history.isEmpty()) {
            admin.sendMessage(plugin.getLang().get("history-empty", "target", target));
            return;
        }
        admin.sendMessage(plugin.getLang().get("history-header",
                "target", target, "page", String.valueOf(page), "pages", String.valueOf(pages)));
        for (Report r : history) {
            // The status name is lowercased into a lang key, so ACCEPTED becomes status-accepted.
            String statusKey = "status-" + r.getStatus().name().toLowerCase();
            admin.sendMessage(plugin.getLang().get("history-entry",
                    "id", String.valueOf(r.getId()),
                    "status", plugin.getLang().get(statusKey),
                    "description", r.getDescription(),
                    "time", TimeFormatter.format(r.getCreatedAt())));
        }
    }

    public List<Report> getOpenReports() {
        return repository.findByStatus(Report.Status.OPEN);
    }

    public List<Report> getHistory(String target, int page, int perPage) {
        // Pages are 1-based: page 3 at 10 per page skips 20 rows.
        int offset = (page - 1) * perPage;
        return repository.findByTarget(target, offset, perPage);
    }

    public int countHistory(String target) {
        return repository.countByTarget(target);
    }

    public Optional<Report> getById(int id) {
        return repository.findById(id);
    }

    public AntiSpamService getAntiSpam() {
        return antiSpam;
    }

    /**
     * kv holds alternating placeholder names and values for the lang lookup. Reporters who are not
     * online under that exact name get nothing.
     */
    private void notifyReporter(String reporterName, String langKey, String... kv) {
        Player online = Bukkit.getPlayerExact(reporterName);
        if (online != null && online.isOnline()) {
            online.sendMessage(plugin.getLang().get(langKey, kv));
        }
    }

    /**
     * Schedules r on the main thread for the next tick. Every callback and player message in this
     * class goes through here.
     */
    private void runSync(Runnable r) {
        plugin.getServer().getScheduler().runTask(plugin, r);
    }

    /**
     * id is boxed so DUPLICATE and DB_ERROR can carry null. Only success supplies a real id.
     */
    public record SubmitResult(SubmitResult.Type type, Integer id) {
        public enum Type { SUCCESS, DUPLICATE, DB_ERROR }

        public static SubmitResult success(int id) {
            return new SubmitResult(Type.SUCCESS, id);
        }
        public static SubmitResult duplicate(Integer id) {
            return new SubmitResult(Type.DUPLICATE, id);
        }
        public static SubmitResult dbError() {
            return new SubmitResult(Type.DB_ERROR, null);
        }
    }
}
