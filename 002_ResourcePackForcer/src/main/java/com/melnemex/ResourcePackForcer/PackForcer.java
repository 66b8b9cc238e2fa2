/*
 * Runs the plugin. On enable it registers the join and pack-status listeners, wires the PackForcer
 * command to its executor and tab completer, and writes the default config. It then starts metrics
 * and asks an update checker for the published version. The version callback prints a console
 * notice only when the fetched version is numerically newer than the running one. The listeners
 * and the command all read this plugin's shared config, so the keys they use must match the
 * defaults written in loadConfig.
 */
package com.melnemex.ResourcePackForcer;

import com.melnemex.ResourcePackForcer.commands.PackCommand;
import com.melnemex.ResourcePackForcer.commands.PackTabCompleter;
import com.melnemex.ResourcePackForcer.listeners.PackStatus;
import com.melnemex.ResourcePackForcer.listeners.PlayerJoinListener;
import com.melnemex.ResourcePackForcer.metrics.Metrics;
import com.melnemex.ResourcePackForcer.updateChecker.UpdateChecker;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class PackForcer extends JavaPlugin {

    @Override
    public void onEnable() {
        this.getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        this.getServer().getPluginManager().registerEvents(new PackStatus(this), this);

        // The executor and completer each get one instance that serves every use of the command.
        // The name must match a command declared in the plugin description.
        this.getCommand("PackForcer").setExecutor(new PackCommand(this));
        this.getCommand("PackForcer").setTabCompleter(new PackTabCompleter());

        // loadConfig already saves and reloads, so the file exists with every default before any
        // player joins or runs a command.
        loadConfig();
        saveConfig();

        int pluginId = 10862;
        Metrics metrics = new Metrics(this, pluginId);
        final int spigotID = 90742;
        UpdateChecker updateChecker = new UpdateChecker(this, spigotID);
        // The callback gets the fetched version string. An exact case-insensitive match, for
        // example "1.2.0" against "1.2.0", skips the numeric comparison entirely.
        updateChecker.getVersion(version -> {

            if(this.getDescription().getVersion().equalsIgnoreCase(version)) {
                //No need for an update Message
            }else {
                boolean isold = isOutdated(this.getDescription().getVersion(),version);

                if(isold == true) {
                    this.getServer().getConsoleSender().sendMessage(ChatColor.LIGHT_PURPLE + "There is a new Update Available for PackForcer: Version " + version);
                }
            }
        });



        getLogger().info("Plugin is Enabled");
    }

    /**
     * Compares dot-separated numeric parts in order, so "1.4.2" against "1.10.0" finds equal
     * majors, then 10 > 4, and returns true. Both strings need at least three integer parts. Fewer
     * parts or non-numeric text make the index or parse step throw.
     */
    private boolean isOutdated(String currentVersion, String newest) {

        String[] currentVersionParts = currentVersion.split("\\.");
        String[] newestParts = newest.split("\\.");

        // Compare major, minor and patch in order; the first differing part decides
        if (Integer.parseInt(newestParts[0]) != Integer.parseInt(currentVersionParts[0])) {
            return Integer.parseInt(newestParts[0]) > Integer.parseInt(currentVersionParts[0]);
        }
        if (Integer.parseInt(newestParts[1]) != Integer.parseInt(currentVersionParts[1])) {
            return Integer.parseInt(newestParts[1]) > Integer.parseInt(currentVersionParts[1]);
        }
        if (Integer.parseInt(newestParts[2]) != Integer.parseInt(currentVersionParts[2])) {
            return Integer.parseInt(newestParts[2]) > Integer.parseInt(currentVersionParts[2]);
        }

        return false;
    }

    @Override
    public void onDisable() {
        this.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[PackForcer]: Plugin is Disabled");
    }

    /**
     * Loads the config and sets default values
     */
    private void loadConfig() {
        this.getConfig().options().header("Change the Values Below");
        this.getConfig().addDefault("PackForcer.Status", true);
        this.getConfig().addDefault("PackForcer.ResourceLink", "REPLACE_WITH_LINK");

        this.getConfig().addDefault("PackForcer.Message.FailedDownload", "The download failed so you cannot join. If you think this is a mistake, contact the server's owner");

        this.getConfig().addDefault("PackForcer.Message.Declined1", "This server uses a custom resource pack enforcer");
        this.getConfig().addDefault("PackForcer.Message.Color.Declined1Color", "RED");
        this.getConfig().addDefault("PackForcer.Message.Declined2", "You declined the resource pack for this server, however it is deemed mandatory");
        this.getConfig().addDefault("PackForcer.Message.Color.Declined2Color", "RED");
        this.getConfig().addDefault("PackForcer.Message.Declined3", "See this link on how to accept the pack: http://s.moep.tv/rp");
        this.getConfig().addDefault("PackForcer.Message.Color.Declined3Color", "GOLD");
        this.getConfig().addDefault("PackForcer.LoadMessage.Status", true);
        this.getConfig().addDefault("PackForcer.LoadMessage.Message", "Resource Pack is loaded!");

        // copyDefaults(true) copies every default missing from the file into the live config.
        // Values the owner already set are kept, and saveConfig then writes the merged result.
        this.getConfig().options().copyDefaults(true);
        saveConfig();
        // Rereads the saved file, so later getConfig calls see exactly what is on disk.
        reloadConfig();
    }

}
