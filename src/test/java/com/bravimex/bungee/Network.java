/*
 * Starts the shared test network and gives the tests small helpers on it. start copies the built
 * plug-in jar into a fresh plugins folder, can write a Config.yml first, starts the two RCON
 * servers, clears the database table and boots the proxy with both servers. Every other helper
 * reads the static fields that start sets, so start must run first. run cuts out the proxy's new
 * output, config appends YAML and reloads, sql queries the database the plug-in uses, and received
 * empties an RCON server's queue.
 */
package com.bravimex.bungee;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import stubs.RconServer;

/**
 * The stand-in proxy with the built plug-in jar in a temporary plugins/ folder, an RCON stand-in
 * for each of its servers lobby and survival, and MariaDB. One per test JVM.
 */
final class Network {
    static RconServer lobby;
    static RconServer survival;
    static BungeeCord proxy;
    static Path data;
    static Connection db;

    /** Starts the proxy; a given Config.yml is there before the plug-in's first start. */
    static void start(String config) throws Exception {
        Path plugins = Files.createTempDirectory("plugins");
        // The jar must already be built into target/ before the tests run.
        Files.copy(Path.of("target/UltimateBungee.jar"), plugins.resolve("UltimateBungee.jar"));
        data = plugins.resolve("UltimateBungee");
        if (config != null) {
            Files.createDirectories(data);
            Files.writeString(data.resolve("Config.yml"), config);
        }
        lobby = new RconServer(0, "pass");
        survival = new RconServer(0, "pass");
        db = DriverManager.getConnection("jdbc:mysql://localhost:3306/ultimatebungee", "ultimatebungee", "ultimatebungee");
        // Dropping the table makes the plug-in create it on enable, which the first ProxyTest test
        // checks.
        db.createStatement().execute("DROP TABLE IF EXISTS UltimateBungee");
        proxy = new BungeeCord(plugins.toFile(), "lobby=127.0.0.1:" + lobby.getPort(), "survival=127.0.0.1:" + survival.getPort());
    }

    /** Runs console lines and returns what they printed. */
    static String run(String... lines) {
        // Only text printed after this mark is returned, so output from earlier commands never
        // ends up in a result.
        int from = proxy.output.length();
        for (String line : lines) {
            proxy.line(line);
        }
        return proxy.output.substring(from);
    }

    /** Adds keys to Config.yml, which win over the same keys before them, and reloads it. */
    static void config(String yaml) throws Exception {
        // The leading newline keeps the first appended key from joining the file's last line.
        Files.writeString(data.resolve("Config.yml"), "\n" + yaml + "\n", StandardOpenOption.APPEND);
        run("ub reload");
    }

    static String uuid(String name) {
        // Offline-mode Minecraft UUIDs are derived the same way: a name-based MD5 UUID of
        // "OfflinePlayer:" plus the name. This lets tests find the rows the plug-in keys by UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Runs SQL; a query gives the first column of its first row, or null. */
    static String sql(String query, String... params) throws Exception {
        try (PreparedStatement ps = db.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            // execute returns false for updates and DDL such as DROP or ALTER, and those give null
            // here.
            if (!ps.execute()) {
                return null;
            }
            ResultSet rs = ps.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The commands an RCON stand-in got since the last call. */
    static List<String> received(RconServer server) {
        List<String> commands = new ArrayList<>();
        // drainTo empties the queue, so a second call right after this one gives an empty list.
        server.received.drainTo(commands);
        return commands;
    }
}
