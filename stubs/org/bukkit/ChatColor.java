// Stand-in for the server's chat colours: the ones the plug-in names, and the & and § conversions.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GOLD('6'), GRAY('7'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll("(?i)\\Q" + altChar + "\\E([0-9a-fk-or])", "\u00a7$1");
    }

    public static String stripColor(String text) {
        return text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
