// Stand-in for the Bukkit server: a console host that loads plug-in jars the way a server does,
// then reads lines that join players, fire resource-pack statuses and run commands.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {
    private final File pluginsFolder;
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Host(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        server = new Server(out);
        // This Bukkit lets every new Host replace the server, which the tests need; Bukkit's own
        // setServer refuses a second server.
        Bukkit.setServer(server);
    }

    /** java -jar stubs.jar PLUGIN.jar ...; the plug-ins' folders are made under plugins/. */
    public static void main(String[] args) throws Exception {
        Host host = new Host(new File("plugins"), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        for (String jar : args) {
            host.load(new File(jar));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.handle(line)) {
            // each line is handled in the loop's condition
        }
        host.stop();
        System.exit(0);
    }

    /** Loads a plug-in jar, or a folder of classes, through its plugin.yml and enables it. */
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Host.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(stream);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()));
        // Only the command names are registered; a real server also reads each command's aliases,
        // usage and permission from plugin.yml.
        description.getCommands().keySet().forEach(name -> server.register(new PluginCommand(name)));
        plugins.add(plugin);
        // Each plug-in is enabled right after it is loaded; a real server loads every plug-in
        // before it enables any.
        plugin.setEnabled(true);
    }

    /** Handles one console line; false when it is stop. */
    public boolean handle(String line) {
        String[] words = line.split(" ", -1);
        try {
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "join" -> {
                    Player player = new Player(server, words[1], Arrays.asList(words).subList(2, words.length));
                    server.addPlayer(player);
                    server.getPluginManager().callEvent(new PlayerJoinEvent(player));
                }
                case "pack" -> server.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(online(words[1]),
                        PlayerResourcePackStatusEvent.Status.valueOf(words[2].toUpperCase())));
                case "as" -> command(online(words[1]), Arrays.copyOfRange(words, 2, words.length), false);
                case "tab" -> command(online(words[1]), Arrays.copyOfRange(words, 2, words.length), true);
                case "" -> {
                }
                default -> command(server.getConsoleSender(), words, false);
            }
        } catch (RuntimeException e) {
            server.getConsoleSender().sendMessage("Error: " + (e.getCause() != null ? e.getCause() : e));
        }
        return true;
    }

    /** Disables the plug-ins, as a server does when it stops. */
    public void stop() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void command(CommandSender sender, String[] words, boolean complete) {
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = server.getPluginCommand(label);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            server.getConsoleSender().sendMessage("Unknown command");
        } else if (complete) {
            server.getConsoleSender().sendMessage("completions: " + String.join(" ", command.tabComplete(sender, label, args)));
        } else {
            command.execute(sender, label, args);
        }
    }
}
