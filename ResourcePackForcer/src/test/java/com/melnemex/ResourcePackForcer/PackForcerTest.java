/*
 * Drives the plugin end to end: each test writes a config.yml into a fresh plugins folder, starts
 * a Host that loads target/classes, then feeds it console lines through run and reads back what it
 * printed. A local HttpServer, started before each test, answers from the served map, and the
 * system property PackForcer.UpdateURL points the plugin's version check at it. The pack download
 * and the version check finish later than the line that starts them, so their results are waited
 * for with await and waitFor, which poll the printed output.
 */
package com.melnemex.ResourcePackForcer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the plugin as the stand-in host loads it from target/classes: its plugin.yml, its onEnable,
 * and what onEnable registers. The pack and the published version are served on 127.0.0.1.
 */
class PackForcerTest {

    /**
     * Collects everything the host prints; run reads only the bytes added after its own start, so
     * earlier lines never leak into a later check.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Maps a request path to the body served for it; a ConcurrentHashMap because the HTTP server's
     * thread reads it while the test thread writes it.
     */
    private final Map<String, String> served = new ConcurrentHashMap<>();
    /**
     * Lets a test see that the plugin really asked for the version, since an announcement that
     * never comes cannot be awaited.
     */
    private final AtomicInteger versionRequests = new AtomicInteger();
    private HttpServer http;
    private File plugins;
    private Host host;

    @BeforeEach
    void serve() throws Exception {
        // Under target/, so that a download still running when a test ends has a folder to write to.
        plugins = Files.createTempDirectory(Path.of("target"), "plugins").toFile();
        // Port 0 lets the system pick a free port; url() later reads the real one back from the
        // server.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // getPath drops the query, so the update request "/version?resource=<id>" is counted
            // and answered as "/version".
            if (exchange.getRequestURI().getPath().equals("/version")) {
                versionRequests.incrementAndGet();
            }
            String body = served.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A path with no entry gets 404, and a length of -1 tells HttpServer that no body
            // follows; otherwise the length is the UTF-8 byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        served.put("/version", "1.0.0");
        // The property is process-wide and read on each version check, so it is set again before
        // every test; otherwise a port left by aFailedUpdateCheckWarnsAndThePluginGoesOn would
        // carry over.
        System.setProperty("PackForcer.UpdateURL", url("/version?resource="));
    }

    @AfterEach
    void close() {
        // A test that fails before start leaves host null.
        if (host != null) {
            host.stop();
        }
        http.stop(0);
    }

    @Test
    void enableWritesEveryDefaultAndKeepsAValueAlreadySet() throws Exception {
        // Only LoadMessage.Message is given, so every other entry below has to come from the
        // defaults written on enable, while Welcome has to survive them.
        config("PackForcer:\n  LoadMessage:\n    Message: Welcome\n");
        start();
        File file = new File(plugins, "PackForcer/config.yml");
        assertTrue(Files.readString(file.toPath()).startsWith("# Change the Values Below\n"));
        YamlConfiguration written = YamlConfiguration.loadConfiguration(file);
        String[][] expected = {
                {"PackForcer.Status", "true"},
                {"PackForcer.ResourceLink", "REPLACE_WITH_LINK"},
                {"PackForcer.Message.FailedDownload", "The download failed so you cannot join. If you think this is a mistake, contact the server's owner"},
                {"PackForcer.Message.Declined1", "This server uses a custom resource pack enforcer"},
                {"PackForcer.Message.Color.Declined1Color", "RED"},
                {"PackForcer.Message.Declined2", "You declined the resource pack for this server, however it is deemed mandatory"},
                {"PackForcer.Message.Color.Declined2Color", "RED"},
                {"PackForcer.Message.Declined3", "See this link on how to accept the pack: http://s.packhost.example/rp"},
                {"PackForcer.Message.Color.Declined3Color", "GOLD"},
                {"PackForcer.LoadMessage.Status", "true"},
                {"PackForcer.LoadMessage.Message", "Welcome"}};
        for (String[] entry : expected) {
            assertEquals(entry[1], written.getString(entry[0]), entry[0]);
        }
        assertTrue(output().contains("INFO: [PackForcer] Plugin is Enabled"));
        // Stopping the host disables the plugin, which prints the closing line checked next.
        host.stop();
        assertTrue(output().contains("§c[PackForcer]: Plugin is Disabled"));
    }

    @Test
    void joinGetsTheServedPackWithItsHashAndReloadHashesANewLink() throws Exception {
        served.put("/pack.zip", "first pack");
        served.put("/other.zip", "second pack");
        config("PackForcer:\n  ResourceLink: " + url("/pack.zip") + "\n");
        start();
        // The hash appears only once the download has finished, so Alex joins again on every poll
        // until a join prints the pack with the SHA-1 of "first pack".
        await("[Alex] resource pack " + url("/pack.zip") + " sha1 " + sha1("first pack"), "join Alex");
        // The whole file is rewritten, so Status has to be given again next to the new link.
        config("PackForcer:\n  Status: true\n  ResourceLink: " + url("/other.zip") + "\n");
        run("PackForcer reload");
        await("[Alex] resource pack " + url("/other.zip") + " sha1 " + sha1("second pack"), "join Alex");
    }

    @Test
    void aFailedDownloadKeepsThePreviousHash() throws Exception {
        served.put("/pack.zip", "first pack");
        config("PackForcer:\n  ResourceLink: " + url("/pack.zip") + "\n");
        start();
        await("sha1 " + sha1("first pack"), "join Alex");
        // /missing.zip has no entry and gets 404, so the reload's download fails.
        config("PackForcer:\n  Status: true\n  ResourceLink: " + url("/missing.zip") + "\n");
        run("PackForcer reload");
        await("WARNING: [PackForcer] Download failed");
        // After the failed download a join sends the new link but still the SHA-1 of "first pack".
        assertTrue(run("join Alex").contains("[Alex] resource pack " + url("/missing.zip") + " sha1 " + sha1("first pack")));
    }

    @Test
    void joinWarnsWhileTheLinkIsUnsetAndSendsNothingWhenSwitchedOff() throws Exception {
        // No config.yml is written before this start.
        start();
        String printed = run("join Alex");
        assertTrue(printed.contains("WARNING: [PackForcer] Resource Link is empty - You must set it and run '/packforcer reload'"));
        assertFalse(printed.contains("resource pack"));
        // With Status false the link is set but Bob's join must print nothing for him.
        config("PackForcer:\n  Status: false\n  ResourceLink: " + url("/pack.zip") + "\n");
        run("PackForcer reload");
        assertFalse(run("join Bob").contains("[Bob]"));
    }

    @Test
    void packStatusKicksOnDeclineAndFailedDownloadAndConfirmsALoad() throws Exception {
        // The colours test the names: blue in lower case, GREEN in upper case, and pink, which is
        // no colour.
        config("PackForcer:\n  Message:\n    FailedDownload: broken\n    Declined1: one\n    Declined2: two\n    Declined3: three\n"
                + "    Color:\n      Declined1Color: blue\n      Declined2Color: GREEN\n      Declined3Color: pink\n");
        start();
        run("join Alex", "join Bob", "join Carl");
        // Traced from the config: blue gives §9 before "one", GREEN gives §a before "two", and
        // pink gives §c before "three".
        assertTrue(run("pack Alex DECLINED").contains("[Alex] kicked: §9one\n§atwo\n§cthree"));
        assertTrue(run("pack Bob FAILED_DOWNLOAD").contains("[Bob] kicked: §cThis server uses a custom resource pack enforcer \n broken"));
        assertTrue(run("pack Carl SUCCESSFULLY_LOADED").contains("[Carl] §aResource Pack is loaded!"));
    }

    @Test
    void packStatusDoesNothingWhenItsSwitchIsOff() throws Exception {
        // LoadMessage.Status false should silence only the load confirmation; the second config
        // then switches the plugin off as a whole.
        config("PackForcer:\n  LoadMessage:\n    Status: false\n");
        start();
        run("join Alex");
        assertFalse(run("pack Alex SUCCESSFULLY_LOADED").contains("[Alex]"));
        config("PackForcer:\n  Status: false\n");
        run("PackForcer reload");
        assertFalse(run("pack Alex DECLINED").contains("[Alex]"));
    }

    @Test
    void commandSendsAndClearsPacksForPlayersAndReloads() throws Exception {
        served.put("/pack.zip", "first pack");
        config("PackForcer:\n  ResourceLink: " + url("/pack.zip") + "\n");
        start();
        // The words after a player's name become that player's permissions: Admin gets all four,
        // Bob only clearpack.
        run("join Admin PackForcer.help PackForcer.clearpack PackForcer.loadpack PackForcer.reload", "join Bob PackForcer.clearpack");
        assertTrue(run("as Admin PackForcer help").contains("/PackForcer loadpack <player> - loads the pack for a player"));
        // "bob" in lower case still finds Bob, as the server looks players up by lower-case name.
        assertTrue(run("as Admin PackForcer clearpack bob").contains("[Bob] resource pack http://cdn.packhost.example/files/Empty.zip"));
        assertTrue(run("as Admin PackForcer clearpack").contains("[Admin] §c'Player' argument is required"));
        assertTrue(run("as Admin PackForcer clearpack Nobody").contains("[Admin] §cPlayer not found!"));
        // The leading slash is stripped by the host, and the line separator right after the link
        // shows that loadpack sends no hash with it.
        assertTrue(run("as Admin /PackForcer loadpack Bob").contains("[Bob] resource pack " + url("/pack.zip") + System.lineSeparator()));
        assertTrue(run("as Admin PackForcer loadpack").contains("[Admin] §c'Player' argument is required"));
        assertTrue(run("as Admin PackForcer loadpack Nobody").contains("[Admin] §cPlayer not found!"));
        String all = run("as Admin PackForcer loadallpack");
        assertTrue(all.contains("[Admin] resource pack " + url("/pack.zip")) && all.contains("[Bob] resource pack " + url("/pack.zip")));
        assertTrue(run("as Admin PackForcer reload").contains("[Admin] §a[PackForcer] Config has been reloaded!"));
        // The console also may reload, and its reply has no player prefix.
        assertTrue(run("PackForcer reload").contains("§a[PackForcer] Config has been reloaded!"));
    }

    @Test
    void commandRefusesWhatTheSenderMayNotDo() throws Exception {
        start();
        run("join Bob PackForcer.clearpack", "join Eve PackForcer.reload");
        // Each refusal has its own wording: loadallpack without its permission, reload without its
        // permission, a console subcommand other than reload, and no subcommand at all.
        assertTrue(run("as Bob PackForcer loadallpack").contains("[Bob] §cYou do not have permission!"));
        assertTrue(run("as Eve PackForcer reload").contains("[Eve] §cYou don't Have Permission to use this command"));
        assertTrue(run("PackForcer clearpack Bob").contains("§cConsole Cannot send commands other than§6 /PackForcer reload"));
        assertTrue(run("as Bob PackForcer").contains("[Bob] §cArguments Required!"));
    }

    @Test
    void tabCompletesTheSubcommandsAndThenThePlayers() throws Exception {
        start();
        run("join Alex PackForcer.help", "join Bob");
        // The trailing space matters: split with -1 gives ["tab", "Alex", "PackForcer", ""], so
        // the completer sees one empty argument.
        assertTrue(run("tab Alex PackForcer ").contains("completions: help clearpack loadpack reload loadallpack"));
        // Alex comes before Bob in the output, as the test expects.
        assertTrue(run("tab Alex PackForcer clearpack ").contains("completions: Alex Bob"));
        assertTrue(run("tab Alex PackForcer loadpack ").contains("completions: Alex Bob"));
    }

    @Test
    void aNewerPublishedVersionIsAnnounced() throws Exception {
        served.put("/version", "9.9.9");
        start();
        await("§dThere is a new Update Available for PackForcer: Version 9.9.9");
    }

    @Test
    void anEqualOrOlderPublishedVersionIsNotAnnounced() throws Exception {
        // Each version gets its own host, started after the version is set, so both are checked
        // against the same plugin build.
        for (String version : List.of("1.0.0", "0.99.99")) {
            served.put("/version", version);
            int before = versionRequests.get();
            start();
            // Waiting for a new request proves the check ran, and the half-second sleep gives its
            // answer time to be printed before the host stops.
            waitFor(() -> versionRequests.get() > before, "the version was never asked for");
            Thread.sleep(500);
            host.stop();
        }
        // Checked once after the loop, across the output of both hosts.
        assertFalse(output().contains("new Update"));
    }

    @Test
    void aFailedUpdateCheckWarnsAndThePluginGoesOn() throws Exception {
        // Binding and then closing the socket leaves a port with nothing listening, so the
        // plugin's request is refused at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("PackForcer.UpdateURL", "http://127.0.0.1:" + closed.getLocalPort() + "/version?resource=");
        }
        start();
        await("WARNING: [PackForcer] Cannot look for updates");
        // A reload that still answers shows the failed check left the plugin running.
        assertTrue(run("PackForcer reload").contains("Config has been reloaded!"));
    }

    private void start() throws Exception {
        // A new Host per start, printing through an auto-flushing UTF-8 stream so each line is in
        // output as soon as it is printed.
        host = new Host(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        host.load(new File("target/classes"));
    }

    /** Writes the plugin's config.yml, as a server owner edits it. */
    private void config(String yaml) throws Exception {
        // The plugin's folder is named after the name in plugin.yml, which Host appends to the
        // plugins folder.
        Path file = plugins.toPath().resolve("PackForcer/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    /** What the host prints while it handles these lines. */
    private String run(String... lines) {
        // For example, with 120 bytes printed before the call and 150 after, the result is the 30
        // bytes from index 120.
        int from = output.size();
        for (String line : lines) {
            host.handle(line);
        }
        byte[] all = output.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    private String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Handles the lines again until the output holds the text, for what comes off the server thread. */
    private void await(String text, String... lines) throws InterruptedException {
        // The lines are handled again on each try, as in the join that has to come after a
        // download has finished.
        waitFor(() -> output().contains(text), "never printed: " + text, lines);
    }

    /** Polls for at most ten seconds, handling the lines again between tries. */
    private void waitFor(BooleanSupplier done, String failure, String... lines) throws InterruptedException {
        // The condition is checked before the first sleep, so output that is already there returns
        // at once; 200 tries of 50 ms give the ten seconds.
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            assertTrue(tries < 200, failure);
            Thread.sleep(50);
            run(lines);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    private static String sha1(String content) throws Exception {
        // HexFormat.of() writes lower-case hex, so the expected hash has to match the plugin's
        // output in lower case.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8)));
    }
}
