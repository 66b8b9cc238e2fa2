/*
 * Supplies tab completions for /PackForcer, but only to senders holding the help, loadpack or
 * clearpack permission. The first argument gets the fixed subcommand names. The second argument of
 * clearpack or loadpack gets the names of online players. Every other case returns null.
 */
package com.melnemex.ResourcePackForcer.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PackTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {

        if (sender.hasPermission("PackForcer.loadpack") || sender.hasPermission("PackForcer.clearpack") || sender.hasPermission("PackForcer.help")) {

            //Tab Completes for the Main Command
            if (args.length == 1) {
                // The list is rebuilt on every call and is not narrowed by what the sender has
                // already typed.
                List<String> list = new ArrayList<>();
                list.add("help");
                list.add("clearpack");
                list.add("loadpack");
                list.add("reload");
                list.add("loadallpack");

                return list;

            }//Tab Completes for clearpack/loadpack [PLAYER]
            else if (args.length == 2) {
                if (args[0].equalsIgnoreCase("clearpack") || args[0].equalsIgnoreCase("loadpack")) {
                    List<String> list = new ArrayList<>();
                    // Names are taken at the moment of completion, so players who just joined or
                    // left are reflected immediately.
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        list.add(player.getName());
                    }
                    return list;
                }
            }

            // Returning null lets Bukkit fall back to its default completion, which is online
            // player names.
            return null;
        }else {
            return null;
        }
    }
}
