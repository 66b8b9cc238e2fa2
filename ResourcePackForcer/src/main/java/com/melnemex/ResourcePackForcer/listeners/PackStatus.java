/*
 * While PackForcer.Status is true, reacts to resource pack status events. A failed download kicks
 * the player with a fixed line plus the configured FailedDownload message, and logs a warning. A
 * decline kicks the player with three configured lines, each preceded by its configured color. A
 * successful load sends a green message if LoadMessage.Status is enabled. Any other status is
 * ignored.
 */
package com.melnemex.ResourcePackForcer.listeners;

import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PackStatus implements Listener {

    private final JavaPlugin plugin;

    public PackStatus(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPackChange(PlayerResourcePackStatusEvent e) {
        // This is the same switch the join listener checks, so turning it off stops both sending
        // and enforcing the pack.
        if (plugin.getConfig().getBoolean("PackForcer.Status") == false) {
            return;
        }

        Player player = e.getPlayer();

        if (e.getStatus() == PlayerResourcePackStatusEvent.Status.FAILED_DOWNLOAD) {
            // The first line of the kick text is fixed in code. Only the second line comes from
            // the config.
            player.kickPlayer(ChatColor.RED + "This server uses a custom resource pack enforcer" + " \n " + plugin.getConfig().getString("PackForcer.Message.FailedDownload"));
            plugin.getLogger().warning("It is possible that your pack download link may not be working as a download failed");
        } else if (e.getStatus() == PlayerResourcePackStatusEvent.Status.DECLINED) {
            // Each color goes through getColorOrDefault first, so valueOf always receives a valid
            // constant name. For example, "gold" becomes GOLD, and "pink" becomes RED.
            player.kickPlayer((ChatColor.valueOf(getColorOrDefault("PackForcer.Message.Color.Declined1Color"))) +
                    plugin.getConfig().getString("PackForcer.Message.Declined1") + "\n" +
                    (ChatColor.valueOf(getColorOrDefault("PackForcer.Message.Color.Declined2Color"))) + plugin.getConfig().getString("PackForcer.Message.Declined2") + "\n" +
                    (ChatColor.valueOf(getColorOrDefault("PackForcer.Message.Color.Declined3Color"))) + plugin.getConfig().getString("PackForcer.Message.Declined3"));
        } else if (e.getStatus() == PlayerResourcePackStatusEvent.Status.SUCCESSFULLY_LOADED) {
            // getBoolean is false for a missing key, so the message is only sent when the key is
            // present and true.
            if (plugin.getConfig().getBoolean("PackForcer.LoadMessage.Status") == true) {
                player.sendMessage(ChatColor.GREEN + plugin.getConfig().getString("PackForcer.LoadMessage.Message"));
            }
        }
    }

    /**
     * Returns the configured color as the exact enum name that ChatColor.valueOf needs, in any
     * letter case. Falls back to RED when the key is absent or names no color.
     */
    private String getColorOrDefault(String path) {
        String color = plugin.getConfig().getString(path);
        if (color == null) {
            color = "RED";
        }
        try {
            // Uppercasing with Locale.ROOT keeps the letters independent of the server's locale.
            // For example, "dark_red" becomes DARK_RED, and name() returns that exact constant.
            return ChatColor.valueOf(color.toUpperCase(Locale.ROOT)).name();
        } catch (IllegalArgumentException e) {
            // valueOf throws for any text that names no constant, and the fallback here keeps the
            // kick message from failing.
            return "RED";
        }
    }
}
