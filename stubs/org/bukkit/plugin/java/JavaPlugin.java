// Stand-in for Paper's JavaPlugin: the stand-in server hands it the server through init.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;

    public final void init(Server server) { this.server = server; }

    public final Server getServer() { return server; }

    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public void onEnable() {}

    public void onDisable() {}
}
