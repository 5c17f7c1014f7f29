// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }

    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title);
        server.bars.add(bar);
        return bar;
    }
}
