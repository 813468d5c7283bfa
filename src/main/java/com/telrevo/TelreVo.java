/*
 * Runs a falling game as a Bukkit plugin: the /air command starts or stops a round, resets
 * balances, shows a balance or sets the money goal. Starting a round clears the per-player maps,
 * seeds each online player's balance and Y, registers this class as a listener and schedules tick
 * on every server tick. Each tick compares a player's Y with the previous tick's Y to detect a
 * fall and track its peak. On landing it pays a cubic reward and refreshes the action-bar HUD, and
 * reaching the goal stops the round through triggerWin.
 */
package com.telrevo;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class TelreVo extends JavaPlugin implements Listener {

    /**
     * Money a player must reach to win; the threshold subcommand can replace it with any positive
     * long.
     */
    private long goal = 1_000_000L;
    private static final NumberFormat FMT =
        NumberFormat.getInstance(Locale.US);

    /**
     * True while a round runs; start checks it so that a running round is stopped before its state
     * is reset.
     */
    private boolean active   = false;
    private BukkitTask hudTask;

    // Per-player state
    private final Map<UUID, Long>    balance  = new HashMap<>();
    /**
     * Y from the previous tick; tick reads it and then overwrites it, so deltaY is the movement
     * over one tick.
     */
    private final Map<UUID, Double>  lastY    = new HashMap<>();
    /**
     * Highest Y of the current fall; tick removes it on landing.
     */
    private final Map<UUID, Double>  peakY    = new HashMap<>();
    private final Map<UUID, Boolean> isFalling = new HashMap<>();

    @Override
    public void onEnable() {
        // Every branch of the executor returns true, so Bukkit never prints the plugin.yml usage
        // text on its own.
        getCommand("air").setExecutor((sender, cmd, label, args) -> {
            if (args.length < 1) { sender.sendMessage("§7Usage: /air <start|stop|balance|reset|threshold>"); return true; }
            switch (args[0].toLowerCase()) {
                case "start"     -> start();
                case "stop"      -> stop();
                // Clears only balances; the fall tracking of a running round carries on.
                case "reset"     -> { balance.clear(); broadcast("§7Reset."); }
                // Senders that are not players, such as the console, get no reply.
                case "balance"   -> { if (sender instanceof Player p) sender.sendMessage("§eBalance: §a$" + FMT.format(balance.getOrDefault(p.getUniqueId(), 0L))); }
                case "threshold" -> {
                    if (args.length < 2) { sender.sendMessage("§eCurrent threshold: §a$" + FMT.format(goal)); return true; }
                    try {
                        // Long.parseLong rejects decimals and grouped input, so "1,000" ends in
                        // the catch below.
                        long newGoal = Long.parseLong(args[1]);
                        if (newGoal <= 0) { sender.sendMessage("§cThreshold must be greater than 0."); return true; }
                        goal = newGoal;
                        sender.sendMessage("§aThreshold set to $" + FMT.format(goal));
                    } catch (NumberFormatException e) {
                        sender.sendMessage("§cInvalid number: " + args[1]);
                    }
                }
                default          -> sender.sendMessage("§7Usage: /air <start|stop|balance|reset|threshold>");
            }
            return true;
        });
    }

    @Override
    public void onDisable() { stopTasks(); }

    // ── Start / Stop ───────────────────────────────────────────────

    private void start() {
        getServer().broadcastMessage("§7Thank you for watching §bExamplecast§7!");
        getServer().getOnlinePlayers().forEach(p -> p.sendTitle("§bExamplecast", "§7Thank you for watching!", 10, 60, 20));

        // Stopping first cancels the old timer and unregisters the listener, so a restart never
        // leaves two tick tasks running.
        if (active) stop();
        active = true;

        balance.clear(); lastY.clear(); peakY.clear(); isFalling.clear();
        for (Player p : getServer().getOnlinePlayers()) {
            balance.put(p.getUniqueId(), 0L);
            lastY.put(p.getUniqueId(), p.getLocation().getY());
        }

        // Registering here rather than in onEnable means onTeleport only fires while a round runs.
        getServer().getPluginManager().registerEvents(this, this);
        // A delay of 0 and a period of 1 run tick on every server tick, starting at once.
        hudTask = getServer().getScheduler().runTaskTimer(this, this::tick, 0L, 1L);

        broadcast("§b§l🪂 AIR MONEY ACTIVATED!");
        broadcast("§7Fall from high places to earn money. §eHigher fall = exponential cash!");
        broadcast("§7Goal: §e§l$" + FMT.format(goal));

        getServer().getOnlinePlayers().forEach(p -> {
            p.sendTitle("§b§l🪂 AIR MONEY", "§eFind the highest drop!", 5, 60, 20);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1.2f);
        });
    }

    private void stop() {
        active = false;
        HandlerList.unregisterAll((Listener) this);
        stopTasks();
        broadcast("§7Air Money stopped.");
    }

    private void stopTasks() {
        // Nulling the field makes a second call do nothing, so stop and onDisable can both call
        // this.
        if (hudTask != null) { hudTask.cancel(); hudTask = null; }
    }

    // ── Tick ───────────────────────────────────────────────────────

    private void tick() {
        for (Player p : getServer().getOnlinePlayers()) {
            UUID id = p.getUniqueId();
            // Players who join after start begin at a zero balance.
            balance.putIfAbsent(id, 0L);

            double currY   = p.getLocation().getY();
            // Falls back to currY when no earlier Y exists, for example just after a join or a
            // teleport, so deltaY is 0.
            double prevY   = lastY.getOrDefault(id, currY);
            lastY.put(id, currY);

            double deltaY = currY - prevY;  // negative = falling
            boolean falling = isFalling.getOrDefault(id, false);

            // Only a drop of more than 0.1 block within one tick counts as falling; standing
            // still, rising or a slower descent ends a fall.
            if (deltaY < -0.10) {
                // Still falling — track peak
                if (!falling) {
                    // The peak starts at prevY, the last Y before the descent began.
                    peakY.put(id, prevY); // record starting Y
                    isFalling.put(id, true);
                }
                // Update peak if this is highest point
                double peak = peakY.getOrDefault(id, prevY);
                if (prevY > peak) peakY.put(id, prevY);

                // Show live preview in hud
                double fallSoFar = peakY.getOrDefault(id, currY) - currY;
                long preview = calcReward(fallSoFar);
                updateHUD(p, balance.getOrDefault(id, 0L), (int)fallSoFar, preview);

            } else if (falling && deltaY >= -0.10) {
                // Just landed — calculate reward
                double peak     = peakY.getOrDefault(id, currY);
                // Example: a fall that peaked at 70 and lands at 40 is 30 blocks, and calcReward
                // pays 27,000 / 20 = 1,350.
                double fallBlocks = peak - currY;

                if (fallBlocks >= 3) {
                    long reward = calcReward(fallBlocks);
                    // merge adds the reward to any existing balance and returns the new total.
                    long newBal = balance.merge(id, reward, Long::sum);

                    p.sendTitle("§a§l+$" + compactNum(reward), "§7from a §e§l" + (int)fallBlocks + " block §r§7fall!", 0, 50, 15);
                    p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);

                    if (newBal >= goal) {
                        triggerWin(p);
                        // Leaves the whole loop, so players later in the iteration get no update
                        // on this tick; stop has already cancelled the timer.
                        return;
                    }
                }

                // Falls shorter than 3 blocks reach this point too, so their state is cleared
                // without any pay.
                isFalling.put(id, false);
                peakY.remove(id);
                updateHUD(p, balance.getOrDefault(id, 0L), 0, 0);

            } else {
                updateHUD(p, balance.getOrDefault(id, 0L), 0, 0);
            }
        }
    }

    // A teleport, pearl or world change is no fall: the next tick starts over from the new Y.
    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        // Once lastY is gone, the next tick sets prevY to the new Y, so the jump gives deltaY 0
        // and never counts as a fall.
        lastY.remove(id); peakY.remove(id); isFalling.remove(id);
    }

    // ── Reward calculation ─────────────────────────────────────────
    // Cubic: blocks^3 / 20, nothing for falls under 3 blocks

    private long calcReward(double blocks) {
        if (blocks < 3) return 0;
        // Example: 10 blocks gives 1,000 / 20 = 50, and 100 blocks gives 50,000; the cast
        // truncates any fraction.
        return (long)(Math.pow(blocks, 3) / 20);
    }

    // ── HUD ────────────────────────────────────────────────────────

    private void updateHUD(Player p, long bal, int fallBlocks, long preview) {
        // The goal is always positive because the threshold command rejects values at or below 0. The
        // cap at 1.0 keeps filled within 0..10, so neither repeat count goes negative. For
        // example, 250,000 of 1,000,000 gives 2 filled cells.
        double pct   = Math.min(1.0, (double) bal / goal);
        int    filled = (int)(pct * 10);
        String bar   = "§a" + "█".repeat(filled) + "§8" + "█".repeat(10 - filled);

        // The caller has already cut fallBlocks to an int, so a 3.9-block fall shows as 3b.
        String fallInfo = fallBlocks >= 3
            ? " §b↓" + fallBlocks + "b §e+$" + compactNum(preview)
            : "";

        p.sendActionBar(Component.text("§e$" + compactNum(bal) + " " + bar + fallInfo));
    }

    // ── Win ────────────────────────────────────────────────────────

    private void triggerWin(Player winner) {
        stop();
        broadcast("§6§l★ " + winner.getName() + " REACHED $" + FMT.format(goal) + " FROM FALLING! ★");
        getServer().getOnlinePlayers().forEach(p -> {
            // Only the winner gets the title and the sound; everyone else sees just the broadcast
            // above.
            if (p.equals(winner)) {
                p.sendTitle("§6§l★ YOU WIN! ★", "§e$" + FMT.format(goal) + " from the skies!", 5, 100, 20);
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.8f);
            }
        });
    }

    // ── Helpers ────────────────────────────────────────────────────

    private String compactNum(long n) {
        // Example: 1,500,000 gives "1.50M", 2,345 gives "2.3K", and values under 1,000 fall
        // through to the grouped US format.
        if (n >= 1_000_000) return String.format("%.2fM", n / 1_000_000.0);
        if (n >= 1_000)     return String.format("%.1fK", n / 1_000.0);
        return FMT.format(n);
    }

    private void broadcast(String msg) { getServer().broadcastMessage(msg); }
}
