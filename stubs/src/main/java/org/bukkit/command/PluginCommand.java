// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.command;

/** A command declared in plugin.yml; the server hands what is typed to its executor. */
public class PluginCommand extends Command {
    public final String usage;
    public TabExecutor executor, completer;

    public PluginCommand(String name, String usage) { super(name); this.usage = usage; }

    public void setExecutor(TabExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabExecutor completer) { this.completer = completer; }
}
