/*
 * On each join, while PackForcer.Status is true, sends the pack link from the config to the
 * player. If the link is missing or still equals the placeholder "REPLACE_WITH_LINK" in any letter
 * case, it logs a warning instead. The config is read on every event, so a reload changes the
 * behaviour for the next join.
 */
package com.melnemex.ResourcePackForcer.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerJoinListener implements Listener {

    private JavaPlugin plugin;

    public PlayerJoinListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        if (plugin.getConfig().getBoolean("PackForcer.Status") == false) {
            return;
        } else {
            Player player = e.getPlayer();
            // The placeholder matches the default that the plugin's loadConfig writes, so an
            // unedited config never sends that text as a link.
            if (plugin.getConfig().getString("PackForcer.ResourceLink") != null && !plugin.getConfig().getString("PackForcer.ResourceLink").equalsIgnoreCase("REPLACE_WITH_LINK")) {
                player.setResourcePack(plugin.getConfig().getString("PackForcer.ResourceLink"));
            } else {
                //If the resource link is not set
                plugin.getLogger().warning("Resource Link is empty - You must set it and run '/packforcer reload'");
            }
        }


    }

}
