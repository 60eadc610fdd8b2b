// Stand-in for the game server's API (stubs/, not shipped in the plug-in jar): a command that plugin.yml
// declares; the stand-in server hands what is typed to its executor.
package org.bukkit.command;

public class Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the command as the sender typed it; false when no executor is set. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
