package dev.zallavan.anotherreports.util;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menu items with a name and lore.
 */
public final class ItemBuilder {

    private ItemBuilder() {}

    public static ItemStack build(Material material, String name) {
        return build(material, name, List.of());
    }

    public static ItemStack build(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A filler whose name is blank, so hovering it shows nothing.
     */
    public static ItemStack placeholder(Material material) {
        return build(material, " ");
    }
}
