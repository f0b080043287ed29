package dev.zallavan.anotherreports.gui;

import dev.zallavan.anotherreports.AnotherReports;
import dev.zallavan.anotherreports.model.Report;
import dev.zallavan.anotherreports.service.ReportService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;

/**
 * Tracks which players have this plugin's menus open and routes their clicks. listPages holds the
 * list page being viewed and listReports the reports it was drawn from. detailSessions holds the
 * report being viewed and the page to return to.
 * A player in detailSessions counts as being in the detail view.
 */
public class GUIListener implements Listener {

    private final AnotherReports plugin;
    private final ReportService service;
    private final ReportListGUI listGUI;
    private final ReportDetailGUI detailGUI;
    private final Map<UUID, DetailSession> detailSessions = new HashMap<>();
    private final Map<UUID, Integer> listPages  = new HashMap<>();
    private final Map<UUID, List<Report>> listReports = new HashMap<>();

    public GUIListener(AnotherReports plugin, ReportService service, ReportListGUI listGUI, ReportDetailGUI detailGUI) {
        this.plugin = plugin;
        this.service = service;
        this.listGUI = listGUI;
        this.detailGUI = detailGUI;
    }

    public void openList(Player admin, int page) {
        // Open reports are fetched fresh each time, so every page shows current data.
        List<Report> reports = service.getOpenReports();
        listPages.put(admin.getUniqueId(), page);
        listReports.put(admin.getUniqueId(), reports);
        listGUI.open(admin, reports, page);
    }

    public void openDetail(Player admin, Report report, int listPage) {
        // The session is stored before the inventory opens. The close event for the previous menu
        // is checked a tick later and by then finds this menu open.
        detailSessions.put(admin.getUniqueId(), new DetailSession(report, listPage));
        detailGUI.open(admin, report, listPage);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        UUID uuid = player.getUniqueId();
        // Wait a tick so switching between our menus is not treated as leaving them
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!detailSessions.containsKey(uuid) && !listPages.containsKey(uuid)) return;
            // A CRAFTING top inventory means the player has no container open at all, so they have
            // left the menus.
            if (player.getOpenInventory().getTopInventory().getType() == InventoryType.CRAFTING) {
                listPages.remove(uuid);
                listReports.remove(uuid);
                detailSessions.remove(uuid);
            }
        }, 1L);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getClickedInventory() == null) return;
        UUID uuid = player.getUniqueId();

        // The size of the top inventory tells which menu is showing: ReportListGUI.INV_SIZE for the
        // list, ReportDetailGUI.INV_SIZE for the detail view.
        boolean inList   = listPages.containsKey(uuid)
                && !detailSessions.containsKey(uuid)
                && event.getView().getTopInventory().getSize() == ReportListGUI.INV_SIZE;
        boolean inDetail = detailSessions.containsKey(uuid)
                && event.getView().getTopInventory().getSize() == ReportDetailGUI.INV_SIZE;

        if (!inList && !inDetail) return;

        // Cancelled so items can't be moved in or out of the menu.
        event.setCancelled(true);
        // Raw slots start at 0 in the top inventory. Clicks in the player's own inventory have
        // higher numbers and match no button.
        int slot = event.getRawSlot();

        if (inList) handleListClick(player, slot);
        else handleDetailClick(player, slot);
    }

    private void handleListClick(Player admin, int slot) {
        List<Report> reports = listReports.get(admin.getUniqueId());
        int page = listPages.getOrDefault(admin.getUniqueId(), 1);
        // For example, 46 reports at 45 per page give 2 pages, and 0 reports still give 1.
        int totalPages = Math.max(1, (int) Math.ceil(reports.size() / (double) ReportListGUI.REPORTS_PER_PAGE));
        // Clamped as ReportListGUI clamps it, so this is the page that was drawn.
        page = Math.max(1, Math.min(page, totalPages));

        // These bounds match the ones ReportListGUI uses to draw the arrows, so a click on an
        // undrawn arrow slot does nothing.
        if (slot == ReportListGUI.SLOT_PREV && page > 1)          { openList(admin, page - 1); return; }
        if (slot == ReportListGUI.SLOT_NEXT && page < totalPages) { openList(admin, page + 1); return; }

        if (slot >= 0 && slot < ReportListGUI.REPORTS_PER_PAGE) {
            // For example, page 2 slot 3 gives index 48. The index is taken against the reports the
            // menu was drawn from, so the report clicked is the one shown.
            int index = (page - 1) * ReportListGUI.REPORTS_PER_PAGE + slot;
            // Empty slots past the end of the last page do nothing.
            if (index < reports.size()) {
                Report r = reports.get(index);
                openDetail(admin, r, page);
            }
        }
    }

    private void handleDetailClick(Player admin, int slot) {
        DetailSession session = detailSessions.get(admin.getUniqueId());
        if (session == null) return;
        Report report = session.report();
        int listPage = session.listPage();

        switch (slot) {
            case ReportDetailGUI.SLOT_ACCEPT -> {
                service.acceptReport(report.getId(), admin.getName(),
                        () -> admin.sendMessage(plugin.getLang().get("report-not-found", "id", String.valueOf(report.getId()))),
                        () -> admin.sendMessage(plugin.getLang().get("report-accepted-admin",
                                "id", String.valueOf(report.getId()), "target", report.getTarget())));
                admin.closeInventory();
                detailSessions.remove(admin.getUniqueId());
            }
            case ReportDetailGUI.SLOT_REJECT -> {
                service.rejectReport(report.getId(), admin.getName(),
                        () -> admin.sendMessage(plugin.getLang().get("report-not-found", "id", String.valueOf(report.getId()))),
                        () -> admin.sendMessage(plugin.getLang().get("report-rejected-admin", "id", String.valueOf(report.getId()))));
                admin.closeInventory();
                detailSessions.remove(admin.getUniqueId());
            }
            case ReportDetailGUI.SLOT_HISTORY -> {
                admin.closeInventory();
                detailSessions.remove(admin.getUniqueId());
                service.showHistory(admin, report.getTarget(), 1);
            }
            case ReportDetailGUI.SLOT_BACK -> {
                // The session must be cleared first. Otherwise the player still counts as being in
                // the detail view and list clicks are not routed.
                detailSessions.remove(admin.getUniqueId());
                openList(admin, listPage);
            }
            default -> {
            }
        }
    }

    /**
     * Holds the report as it was when the menu opened, and the list page to return to.
     */
    private record DetailSession(Report report, int listPage) {}
}
