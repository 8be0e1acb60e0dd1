/* Bukkit API のスタンドイン */
package org.bukkit;

public enum ChatColor {
    /**
     * Only a subset of Bukkit's codes.
     */
    RED('c'), AQUA('b'), YELLOW('e'), GREEN('a'), BOLD('l'), GOLD('6'), GRAY('7'), BLUE('9'),
    DARK_GRAY('8'), LIGHT_PURPLE('d'), WHITE('f');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
