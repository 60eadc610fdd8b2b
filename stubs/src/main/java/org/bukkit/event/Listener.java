// Stand-in for the game server's API (stubs/, not shipped in the plug-in jar).
package org.bukkit.event;

public interface Listener {
}
