// Stand-in for the game server's API (stubs/, not shipped in the plug-in jar).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
