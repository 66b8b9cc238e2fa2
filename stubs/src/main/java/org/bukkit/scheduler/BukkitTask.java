// Stand-in for the Bukkit server: a task that was handed to the scheduler.
package org.bukkit.scheduler;

public interface BukkitTask {
}
