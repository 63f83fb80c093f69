// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.command;

import java.util.List;

/** A plugin.yml command; the stand-in server calls execute and tabComplete. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /**
     * This skips Paper's permission check and usage message.
     */
    public boolean execute(CommandSender sender, String label, String[] args) { return executor != null && executor.onCommand(sender, this, label, args); }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
