/*
 * Bukkit plugin entry point that registers the join and pack-status listeners and the PackForcer
 * command, writes default settings to the config, and warns on the console when a newer release is
 * published. On enable, and again whenever the reload command calls generateHash, the pack at the
 * configured link is downloaded on a background thread and its SHA-1 is stored in the shared sha1
 * field. The join listener reads that field through getSha1 to send the hash with the pack.
 */
package com.melnemex.ResourcePackForcer;

import com.melnemex.ResourcePackForcer.commands.PackCommand;
import com.melnemex.ResourcePackForcer.commands.PackTabCompleter;
import com.melnemex.ResourcePackForcer.listeners.PackStatus;
import com.melnemex.ResourcePackForcer.listeners.PlayerJoinListener;
import com.melnemex.ResourcePackForcer.metrics.Metrics;
import com.melnemex.ResourcePackForcer.updateChecker.UpdateChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class PackForcer extends JavaPlugin {

    /**
     * Hash sent to clients along with the pack. It is null, and the pack is sent without a hash,
     * until the first background download finishes. A failed download keeps the previous value.
     * Volatile, as it is set on the download's thread and read on the server thread.
     */
    private volatile byte[] sha1;

    @Override
    public void onEnable() {
        // Plugin startup logic
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new PackStatus(this), this);
        getCommand("PackForcer").setExecutor(new PackCommand(this));
        getCommand("PackForcer").setTabCompleter(new PackTabCompleter());
        loadConfig();
        saveConfig();

        //bStats metrics
        int pluginId = 10862;
        new Metrics(this, pluginId);

        //Update Checker
        new UpdateChecker(this, 90742).getVersion(version -> {
                    if (!this.getDescription().getVersion().equalsIgnoreCase(version)) {
                        // versions differ, check whether the published one is newer
                        boolean outdated = isOutdated(this.getDescription().getVersion(), version);
                        //the console is warned when a newer version is published
                        if (outdated) {
                            this.getServer().getConsoleSender().sendMessage(ChatColor.LIGHT_PURPLE + "There is a new Update Available for PackForcer: Version " + version);
                        }
                    }
                }
        );
        getLogger().info("Plugin is Enabled");
        // The download starts last, after loadConfig has saved the settings, so the link it reads
        // is the saved one.
        generateHash();
    }

    /**
     * Compares dotted versions field by field as integers, major first, and returns true only when
     * newest is higher. Reaching the third comparison needs at least three numeric fields in each
     * string, and any further fields are ignored. Example: current 1.2.3 and newest 1.3.0 tie on
     * 1, then 3 > 2 gives true. Current 1.4.0 and newest 1.3.9 give false at the second field.
     */
    private boolean isOutdated(String currentVersion, String newest) {
        String[] currentVersionParts = currentVersion.split("\\.");
        String[] newestParts = newest.split("\\.");

        if (Integer.parseInt(newestParts[0]) > Integer.parseInt(currentVersionParts[0])) {
            return true;
        }
        if (Integer.parseInt(newestParts[0]) < Integer.parseInt(currentVersionParts[0])) {
            return false;
        }

        if (Integer.parseInt(newestParts[1]) > Integer.parseInt(currentVersionParts[1])) {
            return true;
        }
        if (Integer.parseInt(newestParts[1]) < Integer.parseInt(currentVersionParts[1])) {
            return false;
        }

        // An equal patch number falls through to false, so 1.2.3 against 1.2.3 is not outdated.
        if (Integer.parseInt(newestParts[2]) > Integer.parseInt(currentVersionParts[2])) {
            return true;
        }

        return false;
    }

    @Override
    public void onDisable() {
        this.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[PackForcer]: Plugin is Disabled");
        // Plugin shutdown logic
    }

    /**
     * Defaults are added in memory, and copyDefaults(true) lets saveConfig write any keys missing
     * from config.yml while keeping values already set. reloadConfig then rereads the saved file.
     */
    private void loadConfig(){
        getConfig().options().header("Change the Values Below");
        getConfig().addDefault("PackForcer.Status", true);
        getConfig().addDefault("PackForcer.ResourceLink", "REPLACE_WITH_LINK");
        getConfig().addDefault("PackForcer.Message.FailedDownload", "The download failed so you cannot join. If you think this is a mistake, contact the server's owner");
        getConfig().addDefault("PackForcer.Message.Declined1", "This server uses a custom resource pack enforcer");
        getConfig().addDefault("PackForcer.Message.Color.Declined1Color", "RED");
        getConfig().addDefault("PackForcer.Message.Declined2", "You declined the resource pack for this server, however it is deemed mandatory");
        getConfig().addDefault("PackForcer.Message.Color.Declined2Color", "RED");
        getConfig().addDefault("PackForcer.Message.Declined3", "See this link on how to accept the pack: http://s.packhost.example/rp");
        getConfig().addDefault("PackForcer.Message.Color.Declined3Color", "GOLD");
        getConfig().addDefault("PackForcer.LoadMessage.Status", true);
        getConfig().addDefault("PackForcer.LoadMessage.Message", "Resource Pack is loaded!");
        getConfig().options().copyDefaults(true);
        saveConfig();
        reloadConfig();
    }

    // Downloads the pack asynchronously and stores its SHA-1 hash
    public void generateHash(){
        String url = getConfig().getString("PackForcer.ResourceLink");
        // getString returns null when the path is absent from the config.
        if (url == null) {
            getLogger().warning("The Link is not Set");
            return;
        }
        // Download and hashing run off the server thread. The future's null result is unused, and
        // the only output is the sha1 field.
        CompletableFuture.supplyAsync(() -> {
            try {
                File pack = new File(this.getDataFolder(), "resource_pack.zip");
                if(pack.exists()) {
                    pack.delete();
                }
                FileOutputStream fos = new FileOutputStream(pack);
                getLogger().info("Downloading Resource Pack");
                // Closes the file and the remote stream, also when the transfer fails.
                try (fos; InputStream remote = new URL(url).openStream()) {
                    // Copies the remote stream into the file from position 0, and a count of
                    // Long.MAX_VALUE puts no size limit on the transfer.
                    fos.getChannel().transferFrom(Channels.newChannel(remote), 0, Long.MAX_VALUE);
                    getLogger().info("Download Completed");
                    fos.flush();
                }
                // Hashing runs after the try block has closed both streams, so the digest covers
                // the whole written file.
                byte[] hash = sha1Code(pack); //Hash the downloaded file

                // A SHA-1 digest is already 20 bytes, so subarray returns a copy of the whole
                // digest. This single write publishes the new hash to the server thread.
                sha1 = ArrayUtils.subarray(hash, 0, 20); //truncate the hash to 20 bytes

            } catch (IOException | NoSuchAlgorithmException ex) {
                // On failure sha1 keeps its old value, so joining players get the last good hash,
                // or none.
                getLogger().warning("Download failed");
                ex.printStackTrace();
            }
            return null;
        });
    }

    /**
     * Streams the file through a DigestInputStream in 1024-byte reads, and each read feeds its
     * bytes into md. The empty loop runs until read returns -1 at end of file, and closing dis
     * also closes fis. An empty file yields the SHA-1 of zero bytes.
     */
    public byte[] sha1Code(File file) throws IOException, NoSuchAlgorithmException {
        FileInputStream fis = new FileInputStream(file);
        byte dataBytes[] = new byte[1024];

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (DigestInputStream dis = new DigestInputStream(fis, md)) {
            while(dis.read(dataBytes) > 0);
        }

        return md.digest();
    }

    public byte[] getSha1(){
        return sha1;
    }

}
