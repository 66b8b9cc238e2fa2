// Stand-in for the Bukkit server: a player, whose messages, packs and kick are printed on the
// console as lines that start with [NAME].
package org.bukkit.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final Set<String> permissions = new HashSet<>();

    public Player(Server server, String name, Collection<String> permissions) {
        this.server = server;
        this.name = name;
        permissions.forEach(permission -> this.permissions.add(permission.toLowerCase()));
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.getConsoleSender().sendMessage("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission.toLowerCase());
    }

    public void setResourcePack(String url) {
        if (url == null) {
            throw new IllegalArgumentException("no resource pack URL");
        }
        sendMessage("resource pack " + url);
    }

    /**
     * Unlike Bukkit, which throws IllegalArgumentException when the hash is not 20 bytes long,
     * this stub accepts a hash of any length.
     */
    public void setResourcePack(String url, byte[] hash) {
        sendMessage("resource pack " + url + " sha1 " + HexFormat.of().formatHex(hash));
    }

    public void kickPlayer(String message) {
        sendMessage("kicked: " + message);
        server.removePlayer(this);
    }
}
