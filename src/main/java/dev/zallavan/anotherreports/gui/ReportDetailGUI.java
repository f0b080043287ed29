/*
 * Draws the 27-slot menu for one report. Every slot is first filled with a grey pane, and then
 * four buttons are placed: accept, reject, the target's history and back. Button names and lore
 * come from the language file, with the report id in the title and the target name in the history
 * button. The slot constants are public because the click listener maps raw slot numbers back to
 * these actions. Moving a button here changes which click runs which action.
 */
package dev.zallavan.anotherreports.gui;

import dev.zallavan.anotherreports.AnotherReports;
import dev.zallavan.anotherreports.i18n.LangManager;
import dev.zallavan.anotherreports.model.Report;
import dev.zallavan.anotherreports.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ReportDetailGUI {

    /**
     * Three rows. The listener also tells this menu apart from the 54-slot list by this size, so
     * the two sizes must stay different.
     */
    public static final int INV_SIZE = 27;
    public static final int SLOT_ACCEPT = 11;
    public static final int SLOT_REJECT = 13;
    public static final int SLOT_HISTORY = 15;
    public static final int SLOT_BACK = 22;

    private final AnotherReports plugin;

    public ReportDetailGUI(AnotherReports plugin) {
        this.plugin = plugin;
    }

    public void open(Player admin, Report report, int listPage) {
        LangManager lang = plugin.getLang();
        String title = lang.get("gui-detail-title", "id", String.valueOf(report.getId()));
        // The menu is created with a null holder, so the listener identifies it by its size and
        // its own sessions instead.
        Inventory inv = Bukkit.createInventory(null, INV_SIZE, title);

        ItemStack filler = ItemBuilder.placeholder(Material.GRAY_STAINED_GLASS_PANE);
        // Filler goes in first so the four buttons below overwrite it in their slots.
        for (int i = 0; i < INV_SIZE; i++) inv.setItem(i, filler);

        inv.setItem(SLOT_ACCEPT,
                ItemBuilder.build(Material.LIME_DYE,
                        lang.get("gui-accept-name"),
                        lang.getList("gui-accept-lore")));

        inv.setItem(SLOT_REJECT,
                ItemBuilder.build(Material.RED_DYE,
                        lang.get("gui-reject-name"),
                        lang.getList("gui-reject-lore")));

        inv.setItem(SLOT_HISTORY,
                ItemBuilder.build(Material.BOOK,
                        lang.get("gui-history-name", "target", report.getTarget()),
                        lang.getList("gui-history-lore", "target", report.getTarget())));

        inv.setItem(SLOT_BACK,
                ItemBuilder.build(Material.DARK_OAK_DOOR,
                        lang.get("gui-back-name"),
                        lang.getList("gui-back-lore")));

        admin.openInventory(inv);
    }
}
