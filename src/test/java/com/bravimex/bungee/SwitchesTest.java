/*
 * Starts a proxy with a Config.yml written before the plug-in first enables. That file disables
 * gcommand, msg and friends, switches off friends, grestart, gshutdown, the whitelist and voting,
 * and adds gm as a proxy alias of /gmaintenance. The test then checks that none of those commands
 * gets a plug-in handler.
 */
package com.bravimex.bungee;

import static com.bravimex.bungee.Network.data;
import static com.bravimex.bungee.Network.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A proxy whose Config.yml, there before the first start, disables commands and switches features off. */
class SwitchesTest {
    @BeforeAll
    static void start() throws Exception {
        Network.start("DisabledCommands: [gcommand, msg, friends]\nFriend: {Enabled: false}\nGrestart: {enabled: false}\n"
                + "Gshutdown: {enabled: false}\nWhitelist: {Enabled: false}\nVoteSystemEnabled: false\nAlias: {ProxyServerCommands: ['gm, /gmaintenance']}\n");
    }

    @Test
    void disabledCommandsAndSwitchedOffFeaturesAreNotRegistered() {
        // Player commands with no handler are passed on to the player's server, and console ones
        // print Command not found. gmaintenance stays registered, and the gm alias runs it as sam,
        // who lacks its permission.
        String out = run("join sam", "sam: /friend add tom", "sam: /friends", "sam: /msg tom hi", "sam: /vote",
                "gcommand say hi", "grestart", "gshutdown", "gwhitelist toggle on", "gmaintenance toggle off", "sam: /gm toggle on");
        assertEquals("sam joined lobby\nsam -> lobby: /friend add tom\nsam -> lobby: /friends\nsam -> lobby: /msg tom hi\n"
                + "sam -> lobby: /vote\nCommand not found\nCommand not found\nCommand not found\nCommand not found\n"
                + "§aNetwork maintenance is now disabled\n[sam] §cPermission denied\n", out);
        // With voting off, enabling the plug-in never writes vote-config.txt.
        assertFalse(Files.exists(data.resolve("vote-config.txt")));
    }
}
