// Stand-in for the server's type of who opens and clicks menus.
package org.bukkit.entity;

public interface HumanEntity {
}
