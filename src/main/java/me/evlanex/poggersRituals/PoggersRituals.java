/*
 * Runs one timed ritual at a time. A ritual starts either from /ritual with the held item or from
 * crafting a result that matches an entry in crafts.yml, and it is stored in activeRitual.
 * startRitual reads the config, force-loads the chunk, broadcasts a message, shows a boss bar and
 * hovers a glowing copy of the item, then builds a Ritual whose per-tick task animates a particle
 * ring and counts down. When the time runs out, endRitual(true) releases the item. If
 * cancel-on-death is enabled and the owner dies, endRitual(false) destroys it. setupCraftsFile
 * must run before any handler reads craftsCfg.
 */
package me.evlanex.poggersRituals;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as the plugin, the command executor, the tab completer and the event listener, so every
 * handler shares the single activeRitual field.
 */
public class PoggersRituals extends JavaPlugin implements TabExecutor, Listener {

    // ===== Active ritual =====
    private Ritual activeRitual = null;

    // ===== crafts.yml =====
    private File craftsFile;
    /**
     * Stays null if creating crafts.yml fails; onCraft returns early in that case.
     */
    private FileConfiguration craftsCfg;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so existing settings are kept.
        saveDefaultConfig();
        // Runs before the commands and listeners are registered, so no handler can run before
        // craftsCfg is loaded.
        setupCraftsFile();

        // Commands
        Objects.requireNonNull(getCommand("ritual")).setExecutor(this);
        // getCommand returns null for a command the plugin does not declare, so enabling fails at
        // once rather than later.
        Objects.requireNonNull(getCommand("ritualcrafts")).setExecutor(this);
        Objects.requireNonNull(getCommand("deletecrafts")).setExecutor(this);
        // Only this command gets a tab completer, matching onTabComplete, which answers only for
        // it.
        PluginCommand main = Objects.requireNonNull(getCommand("poggersrituals"));
        main.setExecutor(this);
        main.setTabCompleter(this);

        // Listeners
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("PoggersRituals enabled.");
    }

    @Override
    public void onDisable() {
        // Teardown here removes the floating item instead of releasing it, so a ritual still
        // running at shutdown does not hand out its item.
        if (activeRitual != null) {
            try {
                if (activeRitual.bar != null) activeRitual.bar.removeAll();
                if (activeRitual.task != null) activeRitual.task.cancel();
                if (activeRitual.floatingItem != null && !activeRitual.floatingItem.isDead()) {
                    activeRitual.floatingItem.remove();
                }
                try {
                    // The coordinate form comes first; the chunk-object form is tried only if that
                    // call throws.
                    activeRitual.world.setChunkForceLoaded(activeRitual.chunkX, activeRitual.chunkZ, false);
                } catch (Throwable ignored) {
                    try { activeRitual.world.getChunkAt(activeRitual.start).setForceLoaded(false); } catch (Throwable ignored2) {}
                }
            } catch (Exception ignored) {}
            // Cleared even when a cleanup step threw, since the outer catch swallows it.
            activeRitual = null;
        }
    }

    // ===== Commands =====
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Uses the registered command name rather than the typed label, so aliases reach the same
        // branch.
        String name = cmd.getName().toLowerCase(Locale.ROOT);

        // /poggersrituals reload (admin)
        if (name.equals("poggersrituals")) {
            // This branch comes before the player check, so the console can reload too.
            if (!sender.hasPermission("poggersrituals.admin")) { sender.sendMessage(noPerm()); return true; }
            // Exactly one argument equal to reload, in any case, triggers it; anything else prints
            // the usage.
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                reloadConfig();
                // Replaces the in-memory crafts list with whatever is on disk now.
                reloadCrafts();
                sender.sendMessage(color("&aPoggersRituals reloaded config and crafts.yml."));
            } else {
                sender.sendMessage(color("&eUsage: /PoggersRituals reload"));
            }
            return true;
        }

        // Player-only beyond this point
        if (!(sender instanceof Player p)) {
            sender.sendMessage(ChatColor.RED + "Players only.");
            return true;
        }
        // All three player commands share the same admin permission.
        if (!p.hasPermission("poggersrituals.admin")) { p.sendMessage(noPerm()); return true; }

        switch (name) {
            case "ritual" -> {
                if (activeRitual != null) {
                    p.sendMessage(color("&cA ritual is already in progress. Please wait."));
                    return true;
                }
                ItemStack hand = p.getInventory().getItemInMainHand();
                if (isAir(hand)) { p.sendMessage(color("&cYou must hold an item.")); return true; }
                // Cloned before startRitual empties the hand, so the ritual keeps the full stack;
                // holding 16 items makes the floating copy show 16.
                startRitual(p, hand.clone(), true); // remove from hand
                return true;
            }
            case "ritualcrafts" -> {
                ItemStack hand = p.getInventory().getItemInMainHand();
                if (isAir(hand)) { p.sendMessage(color("&cHold the item you want to register.")); return true; }
                // No duplicate check, so registering the same item twice stores two entries.
                addCraftItem(hand.clone());
                p.sendMessage(color("&aAdded to crafts.yml: &f" + niceName(hand)));
                return true;
            }
            case "deletecrafts" -> {
                ItemStack hand = p.getInventory().getItemInMainHand();
                if (isAir(hand)) { p.sendMessage(color("&cHold the item you want to remove.")); return true; }
                // The hand stack is passed as is; removeCraftItem clones it before changing the
                // amount.
                boolean removed = removeCraftItem(hand);
                if (removed) p.sendMessage(color("&aRemoved from crafts.yml: &f" + niceName(hand)));
                else p.sendMessage(color("&eNo matching item found in crafts.yml."));
                return true;
            }
        }
        // Reached only for a command name none of the cases handle; returning false makes Bukkit
        // show that command's usage.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Only the first argument of this command gets a suggestion; returning an empty list
        // elsewhere stops Bukkit from suggesting player names.
        if (cmd.getName().equalsIgnoreCase("poggersrituals") && args.length == 1) {
            return Collections.singletonList("reload");
        }
        return Collections.emptyList();
    }

    // ===== Events =====
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if (activeRitual != null && activeRitual.bar != null) {
            // Players online when the ritual started were added in startRitual; this covers only
            // later joiners.
            activeRitual.bar.addPlayer(e.getPlayer()); // new joiners see the bar
        }
    }

    @EventHandler
    public void onCraft(CraftItemEvent e) {
        // getWhoClicked returns a HumanEntity, so anything that is not a Player is ignored.
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (craftsCfg == null) return;

        // Reads the recipe's result rather than the result slot.
        ItemStack result = e.getRecipe() != null ? e.getRecipe().getResult() : null;
        if (isAir(result)) return;

        // Uses the same matching as deletecrafts, so a plain registered item matches any crafted
        // item of the same material.
        if (isInCrafts(result)) {
            // While a ritual runs, every registered craft is refused; the grid is left untouched
            // because the matrix is not cleared on this path.
            if (activeRitual != null) {
                e.setCancelled(true);
                p.sendMessage(color("&cA ritual is already in progress. Crafting blocked."));
                return;
            }
            // Cancel the default craft; the ritual produces the result instead
            e.setCancelled(true);
            CraftingInventory ci = e.getInventory();

            // Consume the ingredients and clear the preview result
            ItemStack[] empty = new ItemStack[ci.getMatrix().length];
            ci.setMatrix(empty);
            ci.setResult(new ItemStack(Material.AIR));
            // Sends the changed grid to the client, which could otherwise keep showing the items
            // of the cancelled click.
            p.updateInventory();

            // The crafted item never reached the hand, so nothing is removed from it
            startRitual(p, result.clone(), false);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        // Read on every death, so a config reload takes effect without a restart.
        if (!getConfig().getBoolean("cancel-on-death.enabled", false)) return;

        // The death counts only when it is the owner's, compared by UUID.
        if (activeRitual != null && e.getEntity().getUniqueId().equals(activeRitual.ownerId)) {
            // The failure branch removes the floating item, so the item is gone.
            endRitual(false); // failure branch

            // Optional broadcast
            if (getConfig().getBoolean("cancel-on-death.broadcast", true)) {
                // Colour codes are translated before the name is inserted, so & characters in a
                // player name stay literal.
                String msg = color(getConfig().getString("cancel-on-death.message", "&c&lRitual shattered! &7<player> died."))
                        .replace("<player>", e.getEntity().getName());
                Bukkit.getOnlinePlayers().forEach(pl -> pl.sendMessage(msg));
            }
        }
    }

    // ===== Ritual core =====
    private void startRitual(Player p, ItemStack ritualItem, boolean removeFromHand) {
        // Both /ritual and onCraft lead here, so the single-ritual rule is enforced again at this
        // point.
        if (activeRitual != null) {
            p.sendMessage(color("&cA ritual is already in progress. Please wait."));
            return;
        }

        // Config
        int duration = Math.max(1, getConfig().getInt("ritual-duration-seconds", 300));
        double radius = getConfig().getDouble("particle.radius", 5.0);
        int columns = Math.max(6, getConfig().getInt("particle.columns", 12));
        double rpm = getConfig().getDouble("particle.rpm", 6.0);
        // Uppercased so the config can name the particle in lowercase.
        String particleName = getConfig().getString("particle.type", "SONIC_BOOM").toUpperCase(Locale.ROOT);
        double vAmp = getConfig().getDouble("particle.vertical.amplitude", 1.25);
        double vRpm = getConfig().getDouble("particle.vertical.rpm", 3.0);

        Particle particle;
        try { particle = Particle.valueOf(particleName); }
        catch (IllegalArgumentException ex) {
            getLogger().warning("Invalid particle.type '" + particleName + "', falling back to SONIC_BOOM.");
            particle = Particle.SONIC_BOOM;
        }

        // Built only for DUST. Each channel is clamped, so r: 300 becomes 255 and -5 becomes 0.
        Particle.DustOptions dustOptions = (particle == Particle.DUST)
                ? new Particle.DustOptions(Color.fromRGB(
                clamp(getConfig().getInt("particle.dust.r", 0), 0, 255),
                clamp(getConfig().getInt("particle.dust.g", 230), 0, 255),
                clamp(getConfig().getInt("particle.dust.b", 230), 0, 255)),
                (float) getConfig().getDouble("particle.dust.size", 1.2))
                : null;

        // Snaps to the block the player stands on and centres on it horizontally; Y stays at the
        // block's floor.
        Location start = p.getLocation().getBlock().getLocation().add(0.5, 0, 0.5);
        World world = start.getWorld();
        // Returns before any broadcast, chunk loading or removal from the hand takes place.
        if (world == null) return;

        // Force-load the chunk for the full ritual
        int chunkX = start.getBlockX() >> 4;
        int chunkZ = start.getBlockZ() >> 4;
        try {
            world.setChunkForceLoaded(chunkX, chunkZ, true);
        } catch (Throwable t) {
            try { world.getChunkAt(start).setForceLoaded(true); } catch (Throwable ignored) {}
        }

        // Same logic as niceName; colour codes are stripped from custom names.
        String itemName = ritualItem.hasItemMeta() && ritualItem.getItemMeta().hasDisplayName()
                ? ChatColor.stripColor(ritualItem.getItemMeta().getDisplayName())
                : beautifyName(ritualItem.getType().name());

        // Global start message (single broadcast)
        String coords = ChatColor.GOLD + "(" + start.getBlockX() + ", " + start.getBlockY() + ", " + start.getBlockZ() + ")";
        String worldStyled = ChatColor.DARK_PURPLE + world.getName();
        String msg = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + p.getName()
                + ChatColor.RESET + ChatColor.GOLD + " has started a ritual at " + coords
                + ChatColor.GOLD + " in " + worldStyled
                + ChatColor.GOLD + " for " + ChatColor.AQUA + itemName;
        Bukkit.getOnlinePlayers().forEach(pl -> pl.sendMessage(msg));

        // Start sound at the ritual location
        world.playSound(start, Sound.ENTITY_WARDEN_EMERGE, SoundCategory.PLAYERS, 1f, 1f);

        // Boss bar for everyone
        BossBar bar = Bukkit.createBossBar("", BarColor.PURPLE, BarStyle.SOLID);
        bar.setVisible(true);
        Bukkit.getOnlinePlayers().forEach(bar::addPlayer);

        // Remove from player's hand (only when started via command)
        if (removeFromHand) {
            // Runs only after every early return above has passed, so the hand is never emptied
            // without a ritual.
            p.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        }

        // Drop and stabilize a glowing floating copy
        Location itemLoc = start.clone().add(0, 3.0, 0);
        // The copy keeps the full stack amount given to startRitual.
        Item floatingItem = world.dropItem(itemLoc, ritualItem.clone());
        floatingItem.setGravity(false);
        // Gravity off keeps it hovering, the maximum pickup delay blocks pickup, and unlimited
        // lifetime stops it despawning during a long ritual.
        floatingItem.setPickupDelay(Integer.MAX_VALUE);
        floatingItem.setInvulnerable(true);
        floatingItem.setUnlimitedLifetime(true);
        floatingItem.setGlowing(true);

        // Keep a clean single-copy for success drop
        ItemStack ritualStack = ritualItem.clone();
        // Used only to recreate the floater or as the fallback drop, so either of those gives
        // exactly one item.
        ritualStack.setAmount(1);

        // activeRitual must be set before the task starts, because endRitual, called from the
        // task, works on this field.
        activeRitual = new Ritual(p.getUniqueId(), start, world, itemName, bar, floatingItem,
                particle, dustOptions, radius, columns, rpm, duration, vAmp, vRpm, ritualStack, chunkX, chunkZ);
        activeRitual.startTask(this);
    }

    private void endRitual(boolean success) {
        // The null check plus the ended flag make a second call a no-op, for example a death and
        // the timer ending in the same tick.
        if (activeRitual == null || activeRitual.ended) return;

        Ritual r = activeRitual;
        r.ended = true;

        // Always unforce the chunk
        try {
            r.world.setChunkForceLoaded(r.chunkX, r.chunkZ, false);
        } catch (Throwable t) {
            try { r.world.getChunkAt(r.start).setForceLoaded(false); } catch (Throwable ignored) {}
        }

        // Handle the floating item based on outcome
        if (success) {
            // Release the floating item so it falls and can be picked up
            if (r.floatingItem != null && r.floatingItem.isValid() && !r.floatingItem.isDead()) {
                r.floatingItem.setGravity(true);
                // Anyone can now pick it up. Unlimited lifetime is not reset here, so the released
                // entity keeps it.
                r.floatingItem.setPickupDelay(0);
                r.floatingItem.setInvulnerable(false);
                r.floatingItem.setGlowing(false);
            } else {
                // Fallback: drop a single item and let it fall if the floater is missing
                r.world.dropItemNaturally(r.start.clone().add(0.5, 1, 0.5), r.ritualStack.clone());
            }
            r.world.playSound(r.start, Sound.ENTITY_ENDER_DRAGON_GROWL, SoundCategory.PLAYERS, 1f, 1f);
        } else {
            // Shatter: remove the floating item and play configured sound
            if (r.floatingItem != null && !r.floatingItem.isDead()) {
                r.floatingItem.remove();
            }
            // An unknown sound name from the config falls back to glass breaking instead of
            // throwing.
            String soundName = getConfig().getString("cancel-on-death.sound", "BLOCK_GLASS_BREAK").toUpperCase(Locale.ROOT);
            Sound s;
            try { s = Sound.valueOf(soundName); } catch (IllegalArgumentException ex) { s = Sound.BLOCK_GLASS_BREAK; }
            r.world.playSound(r.start, s, SoundCategory.PLAYERS, 1f, 1f);
        }

        // Cleanup
        if (r.bar != null) r.bar.removeAll();
        if (r.task != null) r.task.cancel();
        activeRitual = null;
    }

    // ===== crafts.yml helpers =====
    private void setupCraftsFile() {
        // crafts.yml lives in the plugin's data folder beside config.yml.
        craftsFile = new File(getDataFolder(), "crafts.yml");
        if (!craftsFile.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                getDataFolder().mkdirs();
                //noinspection ResultOfMethodCallIgnored
                craftsFile.createNewFile();
                // A new file is given an empty crafts list and saved at once, so the key exists on
                // disk.
                craftsCfg = YamlConfiguration.loadConfiguration(craftsFile);
                craftsCfg.set("crafts", new ArrayList<ItemStack>());
                craftsCfg.save(craftsFile);
            } catch (IOException e) {
                getLogger().severe("Could not create crafts.yml: " + e.getMessage());
            }
        } else {
            craftsCfg = YamlConfiguration.loadConfiguration(craftsFile);
            // The empty default is set only in memory here; it reaches disk at the next save.
            if (!craftsCfg.isSet("crafts")) craftsCfg.set("crafts", new ArrayList<ItemStack>());
        }
    }

    private void reloadCrafts() {
        craftsCfg = YamlConfiguration.loadConfiguration(craftsFile);
        if (!craftsCfg.isSet("crafts")) craftsCfg.set("crafts", new ArrayList<ItemStack>());
    }

    private void saveCrafts() {
        try { craftsCfg.save(craftsFile); } catch (IOException e) {
            getLogger().severe("Could not save crafts.yml: " + e.getMessage());
        }
    }

    /**
     * Callers add to or remove from the returned list and then hand it to setCraftItems, which
     * stores and saves it.
     */
    private List<ItemStack> getCraftItems() {
        @SuppressWarnings("unchecked")
        List<ItemStack> raw = (List<ItemStack>) craftsCfg.getList("crafts", new ArrayList<>());
        return raw;
    }

    private void setCraftItems(List<ItemStack> items) {
        craftsCfg.set("crafts", items);
        saveCrafts();
    }

    private void addCraftItem(ItemStack stack) {
        List<ItemStack> items = getCraftItems();
        // Cloned first so the amount of the player's real stack is not changed to 1.
        items.add(normalizeAmount(stack.clone()));
        setCraftItems(items);
    }

    private boolean removeCraftItem(ItemStack stack) {
        List<ItemStack> items = getCraftItems();
        ItemStack target = normalizeAmount(stack.clone());
        // removeIf drops every match, so duplicate registrations all go at once.
        boolean removed = items.removeIf(s -> isSimilarOrSameType(s, target));
        if (removed) setCraftItems(items);
        return removed;
    }

    private boolean isInCrafts(ItemStack result) {
        // The amount is normalised on a copy, so a recipe yielding 4 still matches a stored entry
        // of 1.
        ItemStack target = normalizeAmount(result.clone());
        for (ItemStack s : getCraftItems()) {
            if (isSimilarOrSameType(s, target)) return true;
        }
        return false;
    }

    /**
     * Changes and returns the same stack; every caller passes a clone.
     */
    private static ItemStack normalizeAmount(ItemStack s) {
        s.setAmount(1);
        return s;
    }

    /**
     * When neither stack has a display name, lore or custom model data, only the material is
     * compared, so a stored plain sword matches an enchanted one. Otherwise isSimilar, which
     * ignores amount, must agree on all meta.
     */
    private static boolean isSimilarOrSameType(ItemStack a, ItemStack b) {
        boolean metaA = a.hasItemMeta() && a.getItemMeta() != null &&
                (a.getItemMeta().hasDisplayName() || a.getItemMeta().hasLore() || a.getItemMeta().hasCustomModelData());
        boolean metaB = b.hasItemMeta() && b.getItemMeta() != null &&
                (b.getItemMeta().hasDisplayName() || b.getItemMeta().hasLore() || b.getItemMeta().hasCustomModelData());
        if (!metaA && !metaB) return a.getType() == b.getType();
        return a.isSimilar(b);
    }

    // ===== Utils =====
    private static String color(String s) {
        // null is treated as an empty string.
        return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s);
    }

    private static String noPerm() {
        return ChatColor.RED + "You don't have permission.";
    }

    private static boolean isAir(ItemStack s) {
        // An empty main hand comes back as an AIR stack, so this test covers it too.
        return s == null || s.getType() == Material.AIR;
    }

    /**
     * For example, clamp(300, 0, 255) gives 255 and clamp(-5, 0, 255) gives 0.
     */
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    /**
     * For example, DIAMOND_SWORD becomes diamond sword, then Diamond Sword.
     */
    private static String beautifyName(String enumName) {
        return Arrays.stream(enumName.toLowerCase(Locale.ROOT).split("_"))
                .map(t -> t.substring(0,1).toUpperCase(Locale.ROOT) + t.substring(1))
                .collect(Collectors.joining(" "));
    }

    private static String niceName(ItemStack s) {
        return s.hasItemMeta() && s.getItemMeta().hasDisplayName()
                ? ChatColor.stripColor(s.getItemMeta().getDisplayName())
                : beautifyName(s.getType().name());
    }

    private static String formatTime(int seconds) {
        // For example, 225 seconds gives 03:45. Minutes have no upper limit, so 6000 seconds gives
        // 100:00.
        int m = seconds / 60; int s = seconds % 60;
        return new DecimalFormat("00").format(m) + ":" + new DecimalFormat("00").format(s);
    }

    // ===== Data holder + runnable =====
    private final class Ritual {
        final UUID ownerId;
        final Location start;
        final World world;
        final String itemName;
        final BossBar bar;

        // Particle config
        Particle particle;
        Particle.DustOptions dustOptions;
        double radius;
        int columns;
        double rpm;
        /**
         * Multiplying by 20L does the work in long arithmetic.
         */
        long totalTicks;

        // Vertical bob
        double vAmp;   // blocks
        double vRpm;   // rev/min

        /**
         * Not final, because the task replaces it when the floater has to be recreated.
         */
        Item floatingItem;
        final ItemStack ritualStack;    // single copy for success drop
        final int chunkX;
        final int chunkZ;

        /**
         * Null until startTask runs.
         */
        BukkitRunnable task;
        boolean ended = false;

        Ritual(UUID ownerId, Location start, World world, String itemName, BossBar bar, Item floatingItem,
               Particle particle, Particle.DustOptions dustOptions, double radius, int columns, double rpm,
               int seconds, double vAmp, double vRpm, ItemStack ritualStack, int chunkX, int chunkZ) {
            this.ownerId = ownerId;
            // Cloned so later changes to the caller's Location do not move the ritual.
            this.start = start.clone();
            this.world = world;
            this.itemName = itemName;
            this.bar = bar;
            this.floatingItem = floatingItem;

            this.particle = particle;
            this.dustOptions = dustOptions;
            this.radius = radius;
            this.columns = columns;
            this.rpm = rpm;
            this.totalTicks = seconds * 20L;

            this.vAmp = vAmp;
            this.vRpm = vRpm;

            this.ritualStack = ritualStack.clone();
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }

        void startTask(JavaPlugin plugin) {
            // Elapsed time follows the wall clock, so the countdown holds to real seconds even
            // when ticks run late; 50 ms counts as one tick.
            final long startMs = System.currentTimeMillis();
            task = new BukkitRunnable() {
                // Grows by one step per run, so the ring's rotation follows the number of runs,
                // not the wall clock.
                double base = 0;

                @Override
                public void run() {
                    long elapsedTicks = (System.currentTimeMillis() - startMs) / 50L;

                    // Keep floating item centered above the ritual spot
                    if (floatingItem != null && floatingItem.isValid() && !floatingItem.isDead()) {
                        // Teleported every run to hold it in place even if something pushes it.
                        floatingItem.teleport(start.clone().add(0, 3.0, 0));
                    } else {
                        // If it disappeared, recreate it
                        Location itemLoc = start.clone().add(0, 3.0, 0);
                        // Recreated from ritualStack, so the new floater holds one item.
                        floatingItem = world.dropItem(itemLoc, ritualStack.clone());
                        floatingItem.setGravity(false);
                        floatingItem.setPickupDelay(Integer.MAX_VALUE);
                        floatingItem.setInvulnerable(true);
                        floatingItem.setUnlimitedLifetime(true);
                        floatingItem.setGlowing(true);
                    }

                    // The floater is handled first, so at success there is an item in place to
                    // release.
                    if (elapsedTicks >= totalTicks) {
                        endRitual(true); // success
                        return;
                    }

                    // Boss bar progress + title update
                    double progress = 1.0 - ((double) elapsedTicks / totalTicks);
                    String mmss = formatTime((int) Math.ceil((totalTicks - elapsedTicks) / 20.0));
                    // BossBar rejects progress outside 0 to 1, so it is clamped here.
                    bar.setProgress(Math.max(0.0, Math.min(1.0, progress)));
                    bar.setTitle(ChatColor.LIGHT_PURPLE + itemName + ChatColor.GRAY + " : "
                            + ChatColor.WHITE + "(" + start.getBlockX() + ", " + start.getBlockY() + ", " + start.getBlockZ() + ")"
                            + " " + ChatColor.DARK_GRAY + " [" + mmss + "]");

                    // Rotate ring
                    double radiansPerTick = rpm * 2.0 * Math.PI / 1200.0; // rpm / (60 * 20)
                    base += radiansPerTick;

                    // Vertical sinusoidal offset
                    double tSeconds = elapsedTicks / 20.0;
                    // For example, with amplitude 1.25 and 3 rpm, the ring swings between -0.85
                    // and 1.65 blocks around start over a 20-second period.
                    double yOffset = 0.4 + vAmp * Math.sin(2.0 * Math.PI * (vRpm / 60.0) * tSeconds);

                    // Draw particle ring
                    for (int i = 0; i < columns; i++) {
                        // Columns are spread evenly, so 12 columns sit 30 degrees apart.
                        double angle = base + (2.0 * Math.PI * i / columns);
                        double x = Math.cos(angle) * radius;
                        double z = Math.sin(angle) * radius;
                        Location spot = start.clone().add(x, yOffset, z);

                        if (particle == Particle.SONIC_BOOM) {
                            // With count 0 the offsets act as a direction, pointing outward from the ring center
                            double ox = Math.cos(angle) * 0.6;
                            double oy = 0.02;
                            double oz = Math.sin(angle) * 0.6;
                            world.spawnParticle(Particle.SONIC_BOOM, spot, 0, ox, oy, oz, 0.0);
                        } else if (particle == Particle.DUST && dustOptions != null) {
                            // Count 0 spawns one dust particle exactly at the spot, and the final
                            // true forces it to show to distant players.
                            world.spawnParticle(Particle.DUST, spot, 0, 0, 0, 0, 0, dustOptions, true);
                        } else {
                            // Any other particle type spawns 6 per spot with a slight spread of
                            // 0.05.
                            world.spawnParticle(particle, spot, 6, 0.05, 0.05, 0.05, 0.0);
                        }
                    }
                }
            };
            // No delay and a period of 1, so the task runs every tick.
            task.runTaskTimer(plugin, 0L, 1L);
        }
    }
}
