// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), DARK_GRAY('8'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), LIGHT_PURPLE('d'), RED('c'), WHITE('f'),
    BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }

    public static String translateAlternateColorCodes(char alt, String text) {
        // Keeps the code letter's case, where Bukkit lowercases it: "&L" gives "§L".
        return text.replaceAll("(?i)" + java.util.regex.Pattern.quote(String.valueOf(alt)) + "([0-9a-fk-or])", "\u00a7$1");
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
