// Stand-in for the Bukkit server: a player's client tells what became of the resource pack.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerResourcePackStatusEvent {
    private final Player player;
    private final Status status;

    public PlayerResourcePackStatusEvent(Player player, Status status) {
        this.player = player;
        this.status = status;
    }

    public Player getPlayer() {
        return player;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {
        SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, ACCEPTED
    }
}
