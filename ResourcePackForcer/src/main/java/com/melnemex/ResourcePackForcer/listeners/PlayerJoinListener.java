package com.melnemex.ResourcePackForcer.listeners;

import com.melnemex.ResourcePackForcer.PackForcer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final PackForcer plugin;

    public PlayerJoinListener(PackForcer plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e){
        // if the plugin is turned off do not apply the pack
        if(!plugin.getConfig().getBoolean("PackForcer.Status")) {
            return;
        }

        //the link to the pack must be set, otherwise a warning is logged to console
        Player player = e.getPlayer();
        // Skips both null and the default placeholder, compared ignoring case, so clients never
        // receive the unedited default link.
        if(plugin.getConfig().getString("PackForcer.ResourceLink")!= null && !plugin.getConfig().getString("PackForcer.ResourceLink").equalsIgnoreCase("REPLACE_WITH_LINK")) {
            // Sends the hash from the last completed download, or no hash if none has finished yet.
            if (plugin.getSha1() == null) {
                player.setResourcePack(plugin.getConfig().getString("PackForcer.ResourceLink"));
            } else {
                player.setResourcePack(plugin.getConfig().getString("PackForcer.ResourceLink"), plugin.getSha1());
            }
        } else {
            plugin.getLogger().warning("Resource Link is empty - You must set it and run '/packforcer reload'");
        }
    }
}
