// Stand-in for the Paper server: it loads the plug-in plugin.yml names, ticks and prints all it sends.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final PrintStream out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;
    public final Sender console = new Sender("console");
    public final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public StandInServer(PrintStream out) throws Exception {
        this.out = out;
        Map<String, Object> yml;
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) { yml = new Yaml().load(in); }
        for (String name : ((Map<String, Object>) yml.get("commands")).keySet()) commands.put(name, new PluginCommand());
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this);
        plugin.onEnable();
    }

    public StandInPlayer join(String name, double y) {
        StandInPlayer p = new StandInPlayer(name);
        players.put(name, p);
        p.y = y;
        return p;
    }

    // Listeners hear of a teleport before it.
    public void tp(String name, double y) throws ReflectiveOperationException {
        StandInPlayer p = players.get(name);
        // Only methods whose first parameter is PlayerTeleportEvent get the event. Paper lets a
        // listener cancel a teleport, but this event can't be cancelled, so the move always
        // follows.
        for (Listener l : HandlerList.REGISTERED) {
            for (Method m : l.getClass().getMethods())
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0] == PlayerTeleportEvent.class) m.invoke(l, new PlayerTeleportEvent(p));
        }
        p.y = y; p.toFall = 0;
    }

    // One block a tick; the plug-in sees each step on the next tick.
    public void fall(String name, double blocks) { players.get(name).toFall = blocks; }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0]);
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick() {
        ticks++;
        for (Task t : List.copyOf(tasks)) {
            if (tasks.contains(t) && t.next <= ticks) { t.next = ticks + t.period; t.task.run(); }
        }
        for (StandInPlayer p : players.values()) {
            double step = Math.min(1, p.toFall);
            p.y -= step;
            p.toFall -= step;
        }
    }

    /**
     * When Paper disables a plug-in, it also cancels the plug-in's tasks and unregisters its
     * listeners. Here only onDisable runs, so both stay unless the plug-in drops them itself.
     */
    public void disable() { plugin.onDisable(); }

    @Override public int broadcastMessage(String message) { print("all", message); return players.size(); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return players.values(); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    /**
     * The plug-in argument is ignored: all listeners share one static set.
     */
    @Override public void registerEvents(Listener listener, Plugin plugin) { HandlerList.REGISTERED.add(listener); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(task, period, ticks + delay);
        tasks.add(t);
        return t;
    }

    private final class Task implements BukkitTask {
        final Runnable task;
        final long period;
        long next;

        Task(Runnable task, long period, long next) { this.task = task; this.period = period; this.next = next; }

        @Override public void cancel() { tasks.remove(this); }
    }

    private void print(String to, String text) { out.println(to + " | " + text); }

    public class Sender implements CommandSender {
        final String name;

        Sender(String name) { this.name = name; }

        @Override public String getName() { return name; }
        @Override public void sendMessage(String message) { print(name, message); }
    }

    public class StandInPlayer extends Sender implements Player {
        final UUID id = UUID.randomUUID();
        public double y;
        double toFall;
        String actionBar;

        StandInPlayer(String name) { super(name); }

        @Override public UUID getUniqueId() { return id; }
        @Override public Location getLocation() { return new Location(y); }
        /**
         * The fade timings are ignored; only the two texts are printed.
         */
        @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { print(name, "title: " + title + " / " + subtitle); }
        /**
         * The location, volume and pitch are ignored.
         */
        @Override public void playSound(Location location, Sound sound, float volume, float pitch) { print(name, "sound: " + sound); }

        @Override
        public void sendActionBar(Component message) {
            String text = ((TextComponent) message).content();
            // Paper sends every action bar, but here text equal to the last one is not printed
            // again, so the output shows only changes.
            if (!text.equals(actionBar)) print(name, "action bar: " + (actionBar = text));
        }
    }

    // Console lines are read on their own thread and run on this one, 20 ticks a second.
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new PrintStream(System.out, true, "UTF-8"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                String[] w = line.trim().split("\\s+", 3);
                switch (w[0]) {
                    case "stop" -> { server.disable(); System.exit(0); }
                    case "join" -> server.join(w[1], Double.parseDouble(w[2]));
                    case "tp" -> server.tp(w[1], Double.parseDouble(w[2]));
                    case "fall" -> server.fall(w[1], Double.parseDouble(w[2]));
                    case "as" -> server.dispatch(server.players.get(w[1]), w[2]);
                    default -> server.dispatch(server.console, line);
                }
            }
            server.tick();
            Thread.sleep(50);
        }
    }
}
