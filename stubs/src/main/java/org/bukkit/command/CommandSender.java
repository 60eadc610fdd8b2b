// Stand-in for the game server's API (stubs/, not shipped in the plug-in jar): a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
