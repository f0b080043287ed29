// Stand-in for the server's static entry point; the console hands it the running stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

    static Server server;

    private Bukkit() {}

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(InventoryType.CHEST, size, title);
    }
}
