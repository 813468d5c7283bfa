// Stand-in for Paper's Location: the stand-in's players have a height alone.
package org.bukkit;

public class Location {
    private final double y;

    public Location(double y) { this.y = y; }

    public double getY() { return y; }
}
