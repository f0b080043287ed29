/*
 * Draws one page of reports in a 54-slot menu. Slots 0 to 44 hold report items, and the bottom row
 * holds filler, the previous and next arrows, and an info book. The requested page is clamped to
 * the range from 1 to the page count before anything is drawn. The click listener applies the same
 * clamp and the same public slot constants to find the report that was clicked.
 */
package dev.zallavan.anotherreports.gui;

import dev.zallavan.anotherreports.AnotherReports;
import dev.zallavan.anotherreports.i18n.LangManager;
import dev.zallavan.anotherreports.model.Report;
import dev.zallavan.anotherreports.util.ItemBuilder;
import dev.zallavan.anotherreports.util.TimeFormatter;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ReportListGUI {

    /**
     * Equals SLOT_PREV, so the 45 report slots are exactly the top five rows.
     */
    public static final int REPORTS_PER_PAGE = 45;

    public static final int INV_SIZE = 54;
    public static final int SLOT_PREV = 45;
    private static final int SLOT_INFO = 49;
    public static final int SLOT_NEXT = 53;

    private final AnotherReports plugin;

    public ReportListGUI(AnotherReports plugin) {
        this.plugin = plugin;
    }

    public void open(Player admin, List<Report> reports, int page) {
        // Always at least 1. For example, 46 reports give ceil(46 / 45) = 2 pages, and 0 reports
        // give 1 page.
        int totalPages = Math.max(1, (int) Math.ceil(reports.size() / (double) REPORTS_PER_PAGE));
        // A page of 0 becomes 1, and a page of 5 with 2 pages becomes 2.
        page = Math.max(1, Math.min(page, totalPages));

        LangManager lang = plugin.getLang();
        String title = lang.get("gui-list-title", "page", String.valueOf(page), "pages", String.valueOf(totalPages));
        Inventory inv = Bukkit.createInventory(null, INV_SIZE, title);

        ItemStack filler = ItemBuilder.placeholder(Material.GRAY_STAINED_GLASS_PANE);
        // Only the bottom row gets filler, so unused report slots on a short page stay empty.
        for (int i = REPORTS_PER_PAGE; i < INV_SIZE; i++) inv.setItem(i, filler);

        // For example, page 2 of 46 reports gives start 45 and end min(90, 46) = 46, so one item
        // is drawn into slot 0.
        int start = (page - 1) * REPORTS_PER_PAGE;
        int end = Math.min(start + REPORTS_PER_PAGE, reports.size());

        for (int i = start; i < end; i++) {
            Report r = reports.get(i);
            // A status of OPEN looks up the key "status-open".
            String statusKey = "status-" + r.getStatus().name().toLowerCase();
            String statusColored = lang.get(statusKey);

            String name = lang.get("gui-report-item-name", "id", String.valueOf(r.getId()), "target", r.getTarget());
            List<String> lore = lang.getList("gui-report-item-lore",
                    "id", String.valueOf(r.getId()),
                    "reporter", r.getReporter(),
                    "target", r.getTarget(),
                    "description", r.getDescription(),
                    "status", statusColored,
                    "time", TimeFormatter.format(r.getCreatedAt()));

            // Open reports show as paper and every other status as a map.
            Material mat = r.getStatus() == Report.Status.OPEN ? Material.PAPER : Material.MAP;
            inv.setItem(i - start, ItemBuilder.build(mat, name, lore));
        }

        // Arrows appear only when there is a page in that direction; otherwise the filler stays in
        // that slot.
        if (page > 1) inv.setItem(SLOT_PREV, ItemBuilder.build(Material.ARROW, lang.get("gui-prev-name")));
        if (page < totalPages) inv.setItem(SLOT_NEXT, ItemBuilder.build(Material.ARROW, lang.get("gui-next-name")));

        inv.setItem(SLOT_INFO, ItemBuilder.build(Material.BOOK,
                lang.get("gui-info-name", "page", String.valueOf(page), "pages", String.valueOf(totalPages)),
                lang.getList("gui-info-lore", "id", String.valueOf(reports.size()))));

        admin.openInventory(inv);
    }
}
