// Stand-in for the server's inventory kinds: a menu, the crafting grid shown with no menu open, a player's own.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, CRAFTING, PLAYER
}
