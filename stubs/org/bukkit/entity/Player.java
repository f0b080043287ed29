// Stand-in for an online player: the permissions it joined with, its open menu, and its messages printed by name.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, CommandSender {

    private final Server server;
    private final String name;
    private final Set<String> permissions;
    /**
     * A new random id for each Player object, where Bukkit keeps a player's id across joins.
     */
    private final UUID uniqueId = UUID.randomUUID();
    private final Inventory inventory;
    /** With no menu open, the top inventory is the player's crafting grid. */
    private final InventoryView noMenu;
    private InventoryView view;
    private boolean online = true;

    public Player(Server server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
        inventory = new Inventory(InventoryType.PLAYER, 36, name);
        noMenu = new InventoryView(new Inventory(InventoryType.CRAFTING, 5, "Crafting"), inventory);
        view = noMenu;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return online;
    }

    public void quit() {
        closeInventory();
        online = false;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the exact names given count, unlike Bukkit, where operator status and permission
        // defaults also grant.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.out.println("to " + name + ": " + ChatColor.stripColor(message));
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    public void openInventory(Inventory menu) {
        closeInventory();
        view = new InventoryView(menu, inventory);
    }

    public void closeInventory() {
        if (view == noMenu) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this));
        view = noMenu;
    }
}
