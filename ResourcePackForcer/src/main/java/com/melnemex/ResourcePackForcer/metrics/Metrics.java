package com.melnemex.ResourcePackForcer.metrics;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics for the plugin. The jar relocates bStats into this package, as bStats requires.
 */
public class Metrics extends org.bstats.bukkit.Metrics {

    public Metrics(JavaPlugin plugin, int serviceId) {
        super(plugin, serviceId);
    }
}
