// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {
    private String title;
    private double progress = 1.0;
    /**
     * Starts hidden, while a bar from Bukkit.createBossBar starts visible.
     */
    private boolean visible;
    public final List<Player> players = new ArrayList<>();

    public BossBar(String title) { this.title = title; }

    public void setTitle(String title) { this.title = title; }

    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0: " + progress);
        this.progress = progress;
    }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void addPlayer(Player player) { if (!players.contains(player)) players.add(player); }

    public void removeAll() { players.clear(); }

    @Override
    public String toString() {
        return "'" + title + "' progress " + String.format(java.util.Locale.ROOT, "%.3f", progress) + " visible=" + visible
                + " players " + players.stream().map(Player::getName).toList();
    }
}
