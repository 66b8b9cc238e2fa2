// Stand-in for the Bukkit server: the players online, the commands that plug-ins declare and the
// console.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    // Keyed by the lower-case name; tasks and downloads read it from other threads.
    private final Map<String, Player> players = new ConcurrentSkipListMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console;
    // Runs the task at once, on the thread that asks.
    private final BukkitScheduler scheduler = (plugin, task) -> {
        task.run();
        return new BukkitTask() {
        };
    };

    public Server(PrintStream out) {
        console = new ConsoleCommandSender(out);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Declares a command that a plugin.yml names. */
    public void register(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
    }

    public void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(), player);
    }

    public void removePlayer(Player player) {
        players.remove(player.getName().toLowerCase());
    }
}
