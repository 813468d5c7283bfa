// Stand-in for Paper's HandlerList: it keeps the registered listeners.
package org.bukkit.event;

import java.util.HashSet;
import java.util.Set;

public class HandlerList {
    public static final Set<Listener> REGISTERED = new HashSet<>();

    public static void unregisterAll(Listener listener) { REGISTERED.remove(listener); }
}
