/*
 * Handles the PackForcer command: it sends the pack to a named player or to all online players,
 * sends an empty pack to clear one, prints help, or reloads the config. Player commands are chosen
 * by the first argument, each with its own permission check, while any other sender may only
 * reload. Reload rereads the config and calls generateHash to download and hash the pack again.
 * loadpack sends the configured link without a hash.
 */
package com.melnemex.ResourcePackForcer.commands;

import com.melnemex.ResourcePackForcer.PackForcer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PackCommand implements CommandExecutor {
    private final PackForcer plugin;

    public PackCommand(PackForcer plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player){
            // To pass this check a player needs at least one of the loadpack, clearpack or help
            // permissions. The reload permission alone is not enough.
            if (!sender.hasPermission("PackForcer.loadpack") && !sender.hasPermission("PackForcer.clearpack") && !sender.hasPermission("PackForcer.help")){
                sender.sendMessage(ChatColor.RED + "You don't Have Permission to use this command");
            }
            else {
                if (command.getName().equalsIgnoreCase("PackForcer")) {
                    Player p = (Player) sender;
                    if (args.length == 0) {
                        p.sendMessage(ChatColor.RED + "Arguments Required!");
                        return true;
                    } else {
                        // Help is a separate if, outside the chain below, so after the help is
                        // printed the chain still runs and matches none of its words.
                        if (args[0].equalsIgnoreCase("help") && p.hasPermission("PackForcer.help")) {
                            p.sendMessage(ChatColor.AQUA + "________________________________\n \n" + ChatColor.GOLD + "ResourcePack Forcer by plugindev\n" + ChatColor.DARK_AQUA + "/PackForcer clearpack <player> - Clears the pack from a player\n/PackForcer reload - Reloads the config\n/PackForcer loadpack <player> - loads the pack for a player\n" + ChatColor.AQUA + "________________________________");
                        }
                        // For clearpack, loadpack and reload, a player who lacks that subcommand's
                        // permission gets no reply, unlike with loadallpack.
                        if (args[0].equalsIgnoreCase("clearpack")) {
                            if (p.hasPermission("PackForcer.clearpack")) {
                                if (args.length == 1) {
                                    p.sendMessage(ChatColor.RED + "'Player' argument is required");
                                } else {
                                    try {
                                        // getPlayerExact returns null unless an online player has
                                        // exactly this name. The call below then throws a
                                        // NullPointerException, which is reported as Player not
                                        // found. The target is sent a fixed link to an empty pack.
                                        Player player = Bukkit.getPlayerExact(args[1]);
                                        player.setResourcePack("http://cdn.packhost.example/files/Empty.zip");
                                    } catch (Exception e) {
                                        p.sendMessage(ChatColor.RED + "Player not found!");
                                    }

                                }
                            }
                        } else if (args[0].equalsIgnoreCase("loadpack")) {
                            if (p.hasPermission("PackForcer.loadpack")) {
                                if (args.length == 1) {
                                    p.sendMessage(ChatColor.RED + "'Player' argument is required");
                                } else {
                                    try {
                                        Player player = Bukkit.getPlayerExact(args[1]);
                                        // Sends the configured link without a hash, unlike the
                                        // join listener, which adds the stored SHA-1 once a
                                        // download has finished.
                                        player.setResourcePack(plugin.getConfig().getString("PackForcer.ResourceLink"));
                                    } catch (NullPointerException e) {
                                        p.sendMessage(ChatColor.RED + "Player not found!");
                                    }
                                }
                            }
                        } else if (args[0].equalsIgnoreCase("loadallpack")){
                            if (p.hasPermission("PackForcer.loadpack")) {
                                // Needs only the loadpack permission, and sends the link to every
                                // online player at once.
                                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                                    onlinePlayer.setResourcePack(plugin.getConfig().getString("PackForcer.ResourceLink"));
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "You do not have permission!");
                            }
                        } else if (args[0].equalsIgnoreCase("reload") && p.hasPermission("PackForcer.reload")) {
                            // generateHash starts a new background download, so this confirmation
                            // is sent before the new hash is ready.
                            plugin.reloadConfig();
                            plugin.generateHash();
                            p.sendMessage(ChatColor.GREEN + "[PackForcer] Config has been reloaded!");
                        }
                    }
                }
            }
        } else {
            //Console CMD
            if (args.length != 0) {
                // Only the first argument is checked, so reload followed by extra words still
                // reloads.
                if (args[0].equalsIgnoreCase("reload")) {
                    plugin.reloadConfig();
                    plugin.generateHash();
                    sender.sendMessage(ChatColor.GREEN + "[PackForcer] Config has been reloaded!");
                } else {
                    sender.sendMessage(ChatColor.RED + "Console Cannot send commands other than" + ChatColor.GOLD + " /PackForcer reload");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "Console Cannot send commands other than" + ChatColor.GOLD + " /PackForcer reload");
            }
        }
            // Returning true in every case means Bukkit never prints the command's usage text.
            return true;
        }
}
