// Stand-in for Paper's PlayerTeleportEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Paper's event, it has no from or to location.
 */
public class PlayerTeleportEvent {
    private final Player player;

    public PlayerTeleportEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
