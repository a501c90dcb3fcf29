/*
 * Plugin entry point that loads Config.yml and Language.yml into static fields, registers
 * listeners, alias commands and the enabled commands, connects MySQL and, when voting is on,
 * starts a vote receiver with an RSA key pair. Other classes reach the configs, the plugin and the
 * helpers through the static members, so onEnable must run before those are used. sendVote handles
 * a vote: it raises the voter's stored total and runs configured commands over RCON and on the
 * proxy console, including milestone rewards keyed by the new total. It also offers a permission
 * check that falls back to config-listed permissions, and it cancels backend kicks.
 */
package com.bravimex.bungee;

import com.bravimex.bungee.RCON.RCONUtil;
import com.bravimex.bungee.commands.aliasCommand;
import com.bravimex.bungee.commands.friend;
import com.bravimex.bungee.commands.friends;
import com.bravimex.bungee.commands.gcommand;
import com.bravimex.bungee.commands.gmaintenance;
import com.bravimex.bungee.commands.grestart;
import com.bravimex.bungee.commands.gshutdown;
import com.bravimex.bungee.commands.gwhitelist;
import com.bravimex.bungee.commands.msg;
import com.bravimex.bungee.commands.testvote;
import com.bravimex.bungee.commands.ub;
import com.bravimex.bungee.commands.vote;
import com.bravimex.bungee.config.LanguageConfig;
import com.bravimex.bungee.config.PluginConfig;
import com.bravimex.bungee.objects.voteData;
import com.bravimex.bungee.sql.MySQLUtils;
import com.vexsoftware.votifier.crypto.RSAIO;
import com.vexsoftware.votifier.crypto.RSAKeygen;
import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.net.VoteReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.security.KeyPair;
import java.sql.SQLException;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/**
 * Acts as both the plugin and a listener, so it receives ServerKickEvent itself.
 */
public class UltimateBungee
        extends Plugin implements Listener {
    private static final Logger LOG = Logger.getLogger("UltimateBungee");
    private static final String logPrefix = "[UltimateBungee] ";
    private static UltimateBungee instance;
    private String version;
    /**
     * Static handles to this plugin and to the loaded configs, shared with the listener and the
     * commands; they stay null until onEnable assigns them.
     */
    public static Plugin p;
    private VoteReceiver voteReceiver;
    private KeyPair keyPair;
    public static PluginConfig pConfig;
    public static LanguageConfig lConfig;

    static {
        // Installed once at class load, so every record on this logger gets the prefix.
        LOG.setFilter(new LogFilter(logPrefix));
    }

    public void onEnable() {
        try {
            // Assigned before anything else because the outer catch logs through p.
            p = this;
            ProxyServer.getInstance().getPluginManager().registerListener(this, new ProxyEventHandler());
            ProxyServer.getInstance().getPluginManager().registerListener(this, this);
            instance = this;
            version = getDescription().getVersion();
            if (!getDataFolder().exists()) {
                getDataFolder().mkdir();
            }

            // Defaults are written only when the file is absent; loading always follows, so values
            // on disk win over defaults on every start.
            File f = new File(getDataFolder() + "/Config.yml");
            PluginConfig pcf = new PluginConfig();
            if (!f.exists()) {
                pcf.setDefaults();
                try {
                    pcf.save(f);
                } catch (InvalidConfigurationException e) {
                    e.printStackTrace();
                }
            }
            try {
                pcf.load(f);
                // init runs only after a load succeeds; a failed load skips it and is only
                // printed.
                pcf.init();
            } catch (InvalidConfigurationException e) {
                e.printStackTrace();
            }
            // Published even if loading failed, so commands and listeners then see whatever the
            // object holds.
            pConfig = pcf;

            File f2 = new File(getDataFolder() + "/Language.yml");
            LanguageConfig lcf = new LanguageConfig();
            if (!f2.exists()) {
                lcf.setDefaults();
                try {
                    lcf.save(f2);
                } catch (InvalidConfigurationException e) {
                    e.printStackTrace();
                }
            }
            try {
                lcf.load(f2);
            } catch (InvalidConfigurationException e) {
                e.printStackTrace();
            }
            lConfig = lcf;
            // Each entry is split on ", /" into alias and target, so "spawn, /warp spawn" gives
            // "spawn" and "warp spawn"; an entry without that separator throws into the outer
            // catch, which unregisters everything.
            for (String s : pConfig.getAlias().ProxyServerCommands) {
                ProxyServer.getInstance().getPluginManager().registerCommand(this, new aliasCommand(s.split(", /")[0], s.split(", /")[1], true));
            }
            for (String s : pConfig.getAlias().LocalServerCommands) {
                ProxyServer.getInstance().getPluginManager().registerCommand(this, new aliasCommand(s.split(", /")[0], s.split(", /")[1], false));
            }

            // A MySQL setup failure is only printed, so enabling continues without a database.
            try {
                MySQLUtils.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each command can be switched off by name through the disabled list, and some also
            // need their feature switch; ub is registered in every case.
            if (!pConfig.getDisabledCommands().contains("testvote")) {
                ProxyServer.getInstance().getPluginManager().registerCommand(this, new testvote(this));
            }
            if (!pConfig.getDisabledCommands().contains("vote")) {
                if (pConfig.isVoteSystemEnabled()) {
                    ProxyServer.getInstance().getPluginManager().registerCommand(this, new vote());
                }
            }
            if (!pConfig.getDisabledCommands().contains("friend")) {
                if (pConfig.getFriend().isEnabled()) {
                    ProxyServer.getInstance().getPluginManager().registerCommand(this, new friend());
                }
            }
            if (!pConfig.getDisabledCommands().contains("friends")) {
                ProxyServer.getInstance().getPluginManager().registerCommand(this, new friends());
            }
            if (!pConfig.getDisabledCommands().contains("gcommand")) {
                ProxyServer.getInstance().getPluginManager().registerCommand(this, new gcommand());
            }
            if (!pConfig.getDisabledCommands().contains("grestart")) {
                if (pConfig.getGrestart().isEnabled()) {
                    ProxyServer.getInstance().getPluginManager().registerCommand(this, new grestart());
                }
            }
            if (!pConfig.getDisabledCommands().contains("gshutdown")) {
                if (pConfig.getGshutdown().isEnabled()) {
                    ProxyServer.getInstance().getPluginManager().registerCommand(this, new gshutdown());
                }
            }
            if (!pConfig.getDisabledCommands().contains("gwhitelist")) {
                if (pConfig.getWhitelist().isEnabled()) {
                    ProxyServer.getInstance().getPluginManager().registerCommand(this, new gwhitelist());
                }
            }
            if (!pConfig.getDisabledCommands().contains("msg")) {
                ProxyServer.getInstance().getPluginManager().registerCommand(this, new msg());
            }
            if (!pConfig.getDisabledCommands().contains("gmaintenance")) {
                ProxyServer.getInstance().getPluginManager().registerCommand(this, new gmaintenance());
            }
            ProxyServer.getInstance().getPluginManager().registerCommand(this, new ub());
            if (pConfig.isVoteSystemEnabled()) {
                File rsaDirectory = new File(getDataFolder() + "/rsa");
                File config = new File(getDataFolder() + "/vote-config.txt");
                // The vote listener file holds the host on its first line and the port on its
                // second; on first start it is created with all interfaces and port 8124.
                if (!config.exists()) {
                    try {
                        p.getLogger().info("Configuring UltimateBungee vote system for the first time...");
                        config.createNewFile();
                        PrintWriter writer = new PrintWriter(new FileWriter(config, true));
                        writer.println("0.0.0.0");
                        writer.println("8124");
                        writer.close();
                        p.getLogger().info("----------------------------------------------");
                        p.getLogger().info("Assigning UltimateBungee vote system to listen on port 8124.");
                        p.getLogger().info("----------------------------------------------");
                    } catch (Exception ex) {
                        p.getLogger().log(Level.SEVERE, "Error creating configuration file for UltimateBungee", ex);
                        gracefulExit();
                        return;
                    }
                }

                try {
                    // Keys are generated only when the rsa folder is absent, so deleting that
                    // folder makes the next start create a new 2048-bit pair.
                    if (!rsaDirectory.exists()) {
                        rsaDirectory.mkdir();

                        keyPair = RSAKeygen.generate(2048);
                        RSAIO.save(rsaDirectory, keyPair);
                    } else {
                        keyPair = RSAIO.load(rsaDirectory);
                    }
                } catch (Exception ex) {
                    p.getLogger().log(Level.SEVERE, "Error reading configuration file or RSA keys", ex);
                    gracefulExit();
                    return;
                }

                Scanner sc = null;
                try {
                    sc = new Scanner(config);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Reads exactly two lines; a missing line or a port that is not a number throws
                // into the outer catch.
                String host = sc.nextLine();
                int port = Integer.parseInt(sc.nextLine());
                sc.close();

                try {
                    voteReceiver = new VoteReceiver(this, host, port);
                    voteReceiver.start();

                    p.getLogger().info("UltimateBungee vote system is now enabled.");
                } catch (Exception ex) {
                    gracefulExit();
                    return;
                }
            }
            p.getLogger().info("UltimateBungee now enabled.");
        } catch (Exception e) {
            p.getLogger().warning("Something went wrong by activating UltimateBungee, please contact plugindev with this error report (ignore this if this is the first time you start the plugin);");
            e.printStackTrace();
            BungeeCord.getInstance().getPluginManager().unregisterCommands(this);
            BungeeCord.getInstance().getPluginManager().unregisterListeners(this);
            p.getLogger().warning("UltimateBungee is now disabled!");
        }
    }

    public void onDisable() {
        // voteReceiver stays null when voting is off or setup stopped before the receiver was
        // created.
        if (voteReceiver != null) {
            voteReceiver.shutdown();
        }
        p.getLogger().info("UltimateBungee is now disabled.");
    }

    /**
     * Only logs; callers return right after it, so onEnable stops without the final enabled
     * message while earlier registrations stay in place.
     */
    private void gracefulExit() {
        p.getLogger().log(Level.SEVERE, "UltimateBungee vote system did not initialize properly!");
    }

    public static UltimateBungee getInstance() {
        return instance;
    }

    public String getVersion() {
        return version;
    }

    public VoteReceiver getVoteReceiver() {
        return voteReceiver;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Processes one vote: the stored total goes up by one, then every enabled vote config entry
     * runs either its lucky-vote commands or its normal Bukkit and proxy commands.
     */
    public static void sendVote(Vote vote) {
        if (!pConfig.isVoteSystemEnabled()) return;
        String uuid = MySQLUtils.getUUID(vote.getUsername());
        ProxiedPlayer pp = BungeeCord.getInstance().getPlayer(vote.getUsername());
        // Votes for players not connected to the proxy stop here, so their total is unchanged and
        // no commands run.
        if (pp == null) return;
        int votes = 0;
        UUID pID = convertUUID(pp.getUUID());
        // A known name reads the previous total first, and votes keeps that old value, so the
        // reward key below, votes + 1, is the new total; an unknown name is stored with 1 and
        // leaves votes at 0, so no milestone reward fires.
        if (uuid != null) {
            try {
                votes = MySQLUtils.getValue(pID, MySQLUtils.SQLOption.TotalVotes);
                MySQLUtils.setValue(pID, vote.getUsername(), MySQLUtils.SQLOption.TotalVotes, votes + 1);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                MySQLUtils.setValue(pID, vote.getUsername(), MySQLUtils.SQLOption.TotalVotes, 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Each entry key must also name an RCON_Config entry, whose RCONIp holds a host and a port
        // separated by a space and is split into those two parts.
        for (Map.Entry<String, voteData> e : pConfig.getVoteConfig().entrySet()) {
            if (e.getValue().isEnabled()) {
                if (e.getValue().getLuckyVote().isEnabled()) {
                    String[] parts = e.getValue().getLuckyVote().getChance().split("/");
                    // A chance "a/b" picks a whole number from a to b inclusive and hits on 1;
                    // with "1/5" that is one of five values, a one-in-five chance.
                    if (randomInt(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])) == 1) {
                        String[] parts2 = pConfig.getRCON_Config().get(e.getKey()).getRCONIp().split(" ");
                        int port = Integer.parseInt(parts2[1]);
                        for (String s : e.getValue().getLuckyVote().getCommandsOnLuckyVote()) {
                            RCONUtil.performCommand(parts2[0], port, pConfig.getRCON_Config().get(e.getKey()).getRCONPassword(), s.replaceAll("&player&", vote.getUsername()));
                        }
                        // Milestone rewards run for the new total: with 4 stored votes, the
                        // rewards under key 5 fire.
                        if (votes > 0) {
                            if (e.getValue().getRewards().containsKey(votes + 1)) {
                                for (String reward : e.getValue().getRewards().get(votes + 1)) {
                                    RCONUtil.performCommand(parts2[0], port, pConfig.getRCON_Config().get(e.getKey()).getRCONPassword(), reward.replaceAll("&player&", vote.getUsername()));
                                }
                            }
                        }
                        // A lucky hit skips this entry's normal Bukkit and proxy commands.
                        continue;
                    }
                }
                String[] parts = pConfig.getRCON_Config().get(e.getKey()).getRCONIp().split(" ");
                int port = Integer.parseInt(parts[1]);
                for (String s : e.getValue().getCommandsToRun().BukkitServers) {
                    RCONUtil.performCommand(parts[0], port, pConfig.getRCON_Config().get(e.getKey()).getRCONPassword(), s.replaceAll("&player&", vote.getUsername()));
                }
                if (votes > 0) {
                    if (e.getValue().getRewards().containsKey(votes + 1)) {
                        for (String reward : e.getValue().getRewards().get(votes + 1)) {
                            RCONUtil.performCommand(parts[0], port, pConfig.getRCON_Config().get(e.getKey()).getRCONPassword(), reward.replaceAll("&player&", vote.getUsername()));
                        }
                    }
                }
                // Proxy commands run from the console with &player& filled in, without going
                // through RCON.
                for (String s : e.getValue().getCommandsToRun().Proxy) {
                    BungeeCord.getInstance().getPluginManager().dispatchCommand(BungeeCord.getInstance().getConsole(), s.replaceAll("&player&", vote.getUsername()));
                }
            }
        }
    }

    /**
     * Both bounds are inclusive: randomInt(1, 5) is nextInt(5) + 1, so one of 1 to 5, and each
     * call creates a new Random.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt(max - min + 1) + min;
    }

    /**
     * Turns a 32-character unhyphenated id into a UUID by cutting it 8-4-4-4-12, so
     * "0123456789abcdef0123456789abcdef" becomes 01234567-89ab-cdef-0123-456789abcdef; null gives
     * null, and a shorter string throws from substring.
     */
    public static UUID convertUUID(String oldID) {
        if (oldID == null) return null;
        String part1 = oldID.substring(0, 8);
        String part2 = oldID.substring(8, 12);
        String part3 = oldID.substring(12, 16);
        String part4 = oldID.substring(16, 20);
        String part5 = oldID.substring(20, 32);
        return UUID.fromString(part1 + "-" + part2 + "-" + part3 + "-" + part4 + "-" + part5);
    }

    /**
     * Grants access when the sender already has the permission; only players then fall back to the
     * config list under their name, matched case-insensitively with spaces removed, so "ub.
     * reload" matches "UB.Reload".
     */
    public static boolean checkPerm(CommandSender cmdSender, String perm) {
        if (cmdSender.hasPermission(perm)) {
            return true;
        }
        if (cmdSender instanceof ProxiedPlayer) {
            if (pConfig.getSimplePermissions().containsKey(cmdSender.getName())) {
                for (String s : pConfig.getSimplePermissions().get(cmdSender.getName())) {
                    if (s.replaceAll(" ", "").equalsIgnoreCase(perm)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Every kick from a backend server is cancelled, so the player stays on the proxy, and the
     * configured message is shown with the kick reason after a colour reset.
     */
    @EventHandler
    public void onKick(ServerKickEvent event) {
        event.setCancelled(true);
        event.getPlayer().sendMessage(pConfig.getServerGoesDown().replaceAll("&", "§") + " " + ChatColor.RESET + event.getKickReason());
    }
}
