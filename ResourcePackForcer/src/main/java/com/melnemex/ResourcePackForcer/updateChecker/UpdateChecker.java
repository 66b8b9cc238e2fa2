package com.melnemex.ResourcePackForcer.updateChecker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks SpigotMC for the newest published version of the resource. The address before the id is
 * read from the system property PackForcer.UpdateURL, SpigotMC's when it is not set.
 */
public class UpdateChecker {

    private final JavaPlugin plugin;
    private final int resourceId;

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    // Runs off the server thread, and hands the first word of the answer to the consumer. A failed
    // request logs one warning and the consumer is not called.
    public void getVersion(final Consumer<String> consumer) {
        String url = System.getProperty("PackForcer.UpdateURL", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId;
        CompletableFuture.runAsync(() -> {
            try (InputStream inputStream = new URL(url).openStream(); Scanner scanner = new Scanner(inputStream)) {
                if (scanner.hasNext()) {
                    consumer.accept(scanner.next());
                }
            } catch (IOException exception) {
                plugin.getLogger().warning("Cannot look for updates: " + exception);
            }
        });
    }
}
