/*
 * Handles /PackForcer. Players with any of the help, loadpack or clearpack permissions can use
 * help, clearpack, loadpack, loadallpack and reload, and each subcommand checks its own permission
 * again. clearpack sends a fixed pack address to the named player. loadpack and loadallpack send
 * the address from the config's ResourceLink key. The console may only use reload. Every path
 * returns true.
 */
package com.melnemex.ResourcePackForcer.commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PackCommand implements CommandExecutor {

    private final JavaPlugin plugin;

    public PackCommand(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {

            // This is only an outer gate. reload also needs PackForcer.reload, so a player holding
            // only PackForcer.reload is refused here.
            if (sender.hasPermission("PackForcer.loadpack") || sender.hasPermission("PackForcer.clearpack") || sender.hasPermission("PackForcer.help")) {

                if (command.getName().equalsIgnoreCase("PackForcer")) {
                    Player player = (Player) sender;

                    if (args.length == 0) {
                        player.sendMessage(ChatColor.RED + "Arguments Required!");
                        return true;
                    }

                    // help is not part of the else-if chain below. After the help text is sent,
                    // the chain still runs but matches no other subcommand.
                    if (args[0].equalsIgnoreCase("help") && player.hasPermission("PackForcer.help")) {
                        player.sendMessage(ChatColor.AQUA + "________________________________" + "\n" + " " + "\n" +
                                ChatColor.GOLD + "ResourcePack Forcer by blockmaker42" + "\n" +
                                ChatColor.DARK_AQUA + "/PackForcer clearpack <player> - Clears the pack from a player" + "\n" +
                                "/PackForcer reload - Reloads the config" + "\n" +
                                "/PackForcer loadpack <player> - loads the pack for a player" + "\n" +
                                ChatColor.AQUA + "________________________________");
                    }
                    if (args[0].equalsIgnoreCase("clearpack")) {
                        if (player.hasPermission("PackForcer.clearpack")) {
                            if (args.length == 1) {
                                player.sendMessage(ChatColor.RED + "'Player' argument is required");
                            } else {
                                try {
                                    // getPlayerExact returns null for a name that matches no
                                    // online player exactly. The call on null then throws, and the
                                    // catch turns that into the "not found" message.
                                    Player target = Bukkit.getPlayerExact(args[1]);
                                    target.setResourcePack("http://cdn.moep.tv/files/Empty.zip");

                                } catch (Exception e) {
                                    player.sendMessage(ChatColor.RED + "Player not found!");
                                }
                            }
                        }
                    } else if (args[0].equalsIgnoreCase("loadpack")) {
                        if (player.hasPermission("PackForcer.loadpack")) {
                            if (args.length == 1) {
                                player.sendMessage(ChatColor.RED + "'Player' argument is required");
                            } else {
                                try {
                                    Player target = Bukkit.getPlayerExact(args[1]);
                                    // The link is read from the config at call time, so a reload
                                    // takes effect without a restart. A null target throws
                                    // NullPointerException, which the catch handles.
                                    target.setResourcePack(plugin.getConfig().getString("PackForcer.ResourceLink"));


                                } catch (NullPointerException e) {
                                    player.sendMessage(ChatColor.RED + "Player not found!");
                                }
                            }
                        }

                    } else if (args[0].equalsIgnoreCase("loadallpack")) {
                        if (player.hasPermission("PackForcer.loadpack")) {
                            // Sends the link to every online player, the sender included. Unlike
                            // the other subcommands, a missing permission here produces an
                            // explicit message.
                            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                                onlinePlayer.setResourcePack(plugin.getConfig().getString("PackForcer.ResourceLink"));
                            }
                        }else {
                            player.sendMessage(ChatColor.RED + "You do not have permission!");
                        }

                    } else if (args[0].equalsIgnoreCase("reload")) {
                        if (player.hasPermission("PackForcer.reload")) {
                            // This only rereads the file. Players already holding a pack keep it
                            // until they join again or loadpack is used.
                            plugin.reloadConfig();
                            player.sendMessage(ChatColor.GREEN + "[PackForcer] Config has been reloaded!");
                        }
                    }
                }
            } else { //player DONT have perms
                sender.sendMessage(ChatColor.RED + "You don't Have Permission to use this command");
            }
        } else { //if sender not player
            // The console skips the permission gate entirely, so reload is its only action.
            if (args.length != 0) {
                if (args[0].equalsIgnoreCase("reload")) {
                    plugin.reloadConfig();
                    sender.sendMessage(ChatColor.GREEN + "[PackForcer] Config has been reloaded!");
                } else {
                    sender.sendMessage(ChatColor.RED + "Console Cannot send commands other than" + ChatColor.GOLD + " /PackForcer reload");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "Console Cannot send commands other than" + ChatColor.GOLD + " /PackForcer reload");

            }

        }
        // Returning true stops Bukkit from printing the command's usage text, even after a
        // refusal.
        return true;
    }
}
