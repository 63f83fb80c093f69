// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Tasks run on the main thread; delays are in ticks, 20 a second. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
