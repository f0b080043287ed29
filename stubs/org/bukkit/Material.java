// Stand-in for the server's item types: the ones the plug-in names.
package org.bukkit;

public enum Material {
    ARROW, BOOK, DARK_OAK_DOOR, GRAY_STAINED_GLASS_PANE, LIME_DYE, MAP, PAPER, RED_DYE
}
