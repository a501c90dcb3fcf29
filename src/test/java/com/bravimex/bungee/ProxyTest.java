/*
 * Drives one proxy, started with no Config.yml, through the plug-in's commands as console lines
 * and player chat. The tests check the printed output, the files written, the database rows and
 * what each RCON server received. All tests share the proxy, the database and a Config.yml that
 * grows with every config call. Only the first two tests run in a fixed order; the rest run after
 * them in an order the code leaves open. The RCON queues are emptied before each test, so its
 * assertions see only its own commands.
 */
package com.bravimex.bungee;

import static com.bravimex.bungee.Network.config;
import static com.bravimex.bungee.Network.data;
import static com.bravimex.bungee.Network.lobby;
import static com.bravimex.bungee.Network.proxy;
import static com.bravimex.bungee.Network.received;
import static com.bravimex.bungee.Network.run;
import static com.bravimex.bungee.Network.sql;
import static com.bravimex.bungee.Network.survival;
import static com.bravimex.bungee.Network.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The jobs of the plug-in, as its users run them, on one proxy that starts it with no config. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProxyTest {
    /**
     * The refusal text that whitelist and maintenance give. It is matched inside whole output
     * lines, so the colour codes must match exactly.
     */
    private static final String KICK = "§f§cWe are currently doing maintenance on the network";

    @BeforeAll
    static void start() throws Exception {
        Network.start(null);
    }

    @BeforeEach
    void forgetCommands() {
        received(lobby);
        received(survival);
    }

    /**
     * Appends SimplePermissions and reloads. admin gets every admin node, and alice, bob and dave
     * may use /msg, while carl and everyone else get no node. Calling it again only appends the
     * same keys once more.
     */
    private static void permissions() throws Exception {
        config("SimplePermissions:\n"
                + "  admin: [ultimatebungee.admin, ultimatebungee.gcommand, ultimatebungee.grestart, ultimatebungee.gshutdown, ultimatebungee.testvote]\n"
                + "  alice: [ultimatebungee.msg]\n  bob: [ultimatebungee.msg]\n  dave: [ultimatebungee.msg]");
    }

    /**
     * Runs first, so it sees Config.yml exactly as the first enable wrote it from defaults, before
     * any config call appends to it.
     */
    @Test
    @Order(1)
    void enableWritesItsFilesMakesTheTableAndAnswersVote() throws Exception {
        String config = Files.readString(data.resolve("Config.yml"));
        // Each server in the proxy's list gets an RCON entry, with address and port separated by a
        // space and the password pass that both RCON servers were started with.
        assertTrue(config.contains("# This is need to communicate between servers\nRCONConfig:\n  lobby:\n    RCONIp: 127.0.0.1 " + lobby.getPort()
                + "\n    RCONPassword: pass\n  survival:\n    RCONIp: 127.0.0.1 " + survival.getPort()), config);
        assertTrue(config.contains("VoteConfig:\n  lobby:\n    Enabled: false"), config);
        assertTrue(config.contains("\n  survival:\n    Enabled: false"), config);
        assertTrue(Files.readString(data.resolve("Language.yml")).contains("- '&aYour friend &player& just logged in to the server'"));
        // The vote listener's address and port sit on separate lines; port 8124 is where the vote
        // test later connects.
        assertEquals("0.0.0.0\n8124\n", Files.readString(data.resolve("vote-config.txt")));
        // The first enable creates the RSA key pair, and the vote test encrypts its vote with
        // public.key.
        assertTrue(Files.exists(data.resolve("rsa/public.key")) && Files.exists(data.resolve("rsa/private.key")));
        assertEquals("UltimateBungee", sql("SHOW TABLES LIKE 'UltimateBungee'"));
        // The default vote message comes out with its & colour code turned into §.
        assertTrue(run("join vera", "vera: /vote").contains("[vera] §aClick here to vote for the server §bwww.xxx.xx\n"));
    }

    @Test
    void reloadReadsTheEditedConfigAndReportsABrokenOne() throws Exception {
        Path file = data.resolve("Config.yml");
        String before = Files.readString(file);
        // The appended key wins, and the reload shows it in /vote at once.
        config("VoteCommandMessage: '&aVote at example.org'");
        assertTrue(run("join rita", "rita: /vote").contains("[rita] §aVote at example.org\n"));
        // A file that isn't valid YAML makes reload report the error instead of failing. Writing
        // the old text back and reloading restores the config for the tests that follow.
        Files.writeString(file, "Whitelist: [broken");
        assertTrue(run("ub reload").contains("§cInvalid configuration exception, check the consol"));
        Files.writeString(file, before);
        run("ub reload");
        Path language = data.resolve("Language.yml");
        String text = Files.readString(language);
        // The edited Language.yml is reloaded and then restored on disk without a reload, so
        // /friends must still print the edited text, which proves messages come from the last
        // reload. The trailing reload brings the original text back.
        Files.writeString(language, text.replace("looks like you dont have any friends", "no friends"));
        run("ub reload");
        Files.writeString(language, text);
        String out = run("rita: /friends", "ub reload");
        assertTrue(out.startsWith("[rita] §aHmm, no friends on this server yet\n"), out);
    }

    @Test
    void aliasesRunOnTheProxyOrGoToThePlayersServer() {
        // /lobby is passed on to the player's server as /warp lobby with the player's arguments
        // appended, while /stop runs on the proxy itself.
        String out = run("join amy", "amy: /lobby now", "amy: /stop");
        assertTrue(out.contains("amy -> lobby: /warp lobby now\n"), out);
        assertTrue(out.contains("Proxy stopping\n"), out);
    }

    @Test
    void gcommandReachesEveryServerWithPermissionOnly() throws Exception {
        permissions();
        // nobody holds no permission node, so only admin's command reaches the servers, once each.
        String out = run("join nobody", "join admin", "nobody: /gcommand say no", "admin: /gcommand say hi");
        assertTrue(out.contains("[nobody] §cPermission denied"), out);
        assertEquals(List.of("say hi"), received(lobby));
        assertEquals(List.of("say hi"), received(survival));
    }

    @Test
    void rconRefusesAWrongPassword() throws Exception {
        String rcon = "RCONConfig:\n  lobby: {RCONIp: 127.0.0.1 " + lobby.getPort() + ", RCONPassword: %s}\n"
                + "  survival: {RCONIp: 127.0.0.1 " + survival.getPort() + ", RCONPassword: pass}";
        // With lobby's password wrong, that server's login is refused but gcommand still reaches
        // survival. Putting pass back afterwards keeps lobby commands working in later tests.
        config(String.format(rcon, "wrong"));
        run("gcommand list");
        config(String.format(rcon, "pass"));
        assertEquals(List.of(), received(lobby));
        assertEquals(List.of("list"), received(survival));
    }

    @Test
    @Order(2)
    void grestartAndGshutdownRunTheirCommandsOnEveryServerThenOnTheProxy() throws Exception {
        // player1 holds no permission node, yet grestart runs. Each server gets its kick message
        // before the restart command, and the proxy's stop is the last line printed.
        String out = run("join player1", "player1: /grestart");
        List<String> restart = List.of("kickall &cThe server is restarting, come back in a few seconds!", "restart");
        assertEquals(restart, received(lobby));
        assertEquals(restart, received(survival));
        assertTrue(out.endsWith("Proxy stopping\n"), out);
        permissions();
        out = run("join admin", "admin: /gshutdown");
        List<String> shutdown = List.of("kickall &cThe server closed, come back later!", "stop");
        assertEquals(shutdown, received(lobby));
        assertEquals(shutdown, received(survival));
        assertTrue(out.endsWith("Proxy stopping\n"), out);
    }

    @Test
    void gwhitelistAddsAndRemovesPlayersAndUuids() throws Exception {
        // Adding wendy twice gives success and then already-listed, and a name that is neither
        // online nor a UUID can't be found. A player running gwhitelist needs a permission the
        // console already has.
        String out = run("join wendy", "gwhitelist add wendy", "gwhitelist add wendy", "gwhitelist add nobodyhere", "wendy: /gwhitelist");
        assertTrue(out.contains("§aPlayer is now whitlisted on the network!\n§cPlayer is already whitelist on the network!\n"
                + "§cCould not find the player on the network!\n"), out);
        assertTrue(out.contains("[wendy] §cPermission denied"), out);
        // An online player goes into Config.yml's list by UUID, and the table holds a row under
        // that UUID.
        assertTrue(Files.readString(data.resolve("Config.yml")).contains("  - " + uuid("wendy")));
        assertEquals("wendy", sql("SELECT PlayerName FROM UltimateBungee WHERE UUID = ?", uuid("wendy")));

        // A raw UUID is accepted for a player who never joined.
        String offline = UUID.randomUUID().toString();
        out = run("gwhitelist add " + offline);
        assertTrue(Files.readString(data.resolve("Config.yml")).contains("  - " + offline));
        // gwhitelist with no subcommand, add or remove without a name, and toggle without on or
        // off print nothing. That is why only the four add and remove answers appear in the
        // expected output.
        out += run("gwhitelist remove " + offline, "gwhitelist remove " + offline, "gwhitelist remove wendy", "gwhitelist",
                "gwhitelist add", "gwhitelist remove", "gwhitelist toggle");
        assertEquals("§aPlayer is now whitlisted on the network!\n§aPlayer is no longer whitelisted on the network!\n"
                + "§cPlayer is not whitelist on the network!\n§aPlayer is no longer whitelisted on the network!\n", out);
        assertFalse(Files.readString(data.resolve("Config.yml")).contains(offline));
    }

    @Test
    void whitelistAtLoginLetsInWhitelistedPlayersOnly() throws Exception {
        run("join wes", "gwhitelist add wes", "leave wes");
        // wes was added while online and then left, so his UUID is on the list when the whitelist
        // turns on, while stranger is refused. After toggle off, stranger's next join succeeds.
        String out = run("gwhitelist toggle on", "join wes", "join stranger");
        assertTrue(Files.readString(data.resolve("Config.yml")).contains("WhitelistEnabled: true"));
        out += run("gwhitelist toggle off", "join stranger");
        assertTrue(out.contains("§aGlobal Whitelist is now enabled\nwes joined lobby\nstranger was refused: " + KICK + "\n"), out);
        assertTrue(out.endsWith("§aGlobal Whitelist is now disabled\nstranger joined lobby\n"), out);
    }

    @Test
    void maintenanceRefusesPlayersNotWhitelistedAndMarksThePing() throws Exception {
        run("join mia", "gwhitelist add mia", "leave mia");
        // ping prints the version text and protocol the proxy reports: Maintenance with protocol
        // 765 while maintenance is on, and BungeeCord 1.21 with 767 afterwards.
        String out = run("gmaintenance toggle on", "ping", "join mia", "join mallory");
        assertTrue(Files.readString(data.resolve("Config.yml")).contains("maintenanceEnabled: true"));
        // gmaintenance toggle without on or off prints the refusal text, which the expected end of
        // the output includes.
        out += run("gmaintenance toggle", "gmaintenance toggle off", "ping");
        assertTrue(out.contains("§aNetwork maintenance is now enabled\nversion: Maintenance, protocol 765\nmia joined lobby\n"
                + "mallory was refused: " + KICK + "\n"), out);
        assertTrue(out.endsWith(KICK + "\n§aNetwork maintenance is now disabled\nversion: BungeeCord 1.21, protocol 767\n"), out);
    }

    @Test
    void friendRequestsAreSentAcceptedUsedAndRemoved() throws Exception {
        run("join fred", "join gina survival");
        // The steps, in order, are: a request, a duplicate request, an acceptance, a request and
        // an acceptance between players who are already friends, a visit that moves fred to gina's
        // server, a removal, a second removal, and accepting a request that was never sent.
        String out = run("fred: /friend add gina", "fred: /friend add gina", "gina: /friend accept fred", "fred: /friend add gina",
                "gina: /friend accept fred", "fred: /friend visit gina", "fred: /friend remove gina", "fred: /friend remove gina",
                "fred: /friend accept gina");
        assertEquals("[fred] §aFriend request has been sent successfully\n"
                + "[gina] §aNew friend request from fred! Type /friend accept fred to accept it\n"
                + "[fred] §cYou have already sent a friend request to gina\n"
                + "[gina] §aYou are now friend with fred\n[fred] §agina accepted your friend invitation\n"
                + "[fred] §cYou are already friend with gina\n"
                + "[gina] §cYou are already friend with fred\n"
                + "fred moved to survival\n"
                + "[fred] §aYou removed gina as a friend!\n[gina] §cfred removed you as a friend!\n"
                + "[fred] §cgina is not your friend\n"
                + "[fred] §cgina has never sent you a friend request\n", out);
        // After the removal, gina's Friends column holds an empty string, not null.
        assertEquals("", sql("SELECT Friends FROM UltimateBungee WHERE UUID = ?", uuid("gina")));
    }

    @Test
    void friendCommandsAnswerForAPlayerNeverSeenAndTheHelp() {
        // Each subcommand words its answer differently for a name that has no database row.
        String out = run("join hank", "hank: /friend add neverseen", "hank: /friend accept neverseen", "hank: /friend remove neverseen");
        assertEquals("hank joined lobby\n[hank] §cThe player need to have logged into the server at least one time!\n"
                + "[hank] §cCan not find the player in the database!\n[hank] §cCant find the player in the database!\n", out);
        assertTrue(run("hank: /friend").startsWith("[hank] §2********************** §aFriends Help"));
    }

    @Test
    void friendVisitSkipsBlacklistedServers() throws Exception {
        run("join olga", "join pete survival", "olga: /friend add pete", "pete: /friend accept olga");
        // With survival blacklisted, visit prints nothing and no move happens. The list is emptied
        // again afterwards, so later visits work.
        config("Friend: {Enabled: true, BlacklistedServers: [survival]}");
        String out = run("olga: /friend visit pete");
        config("Friend: {Enabled: true, BlacklistedServers: []}");
        assertEquals("", out);
    }

    @Test
    void friendsListsOnlineMutualFriendsAndMessagesThem() {
        String out = run("join hal", "join ivy survival", "join jon", "hal: /friends");
        assertTrue(out.endsWith("[hal] §aHmm, looks like you dont have any friends on this server yet\n"), out);
        // hal and ivy become mutual friends, but jon never accepts, so only ivy is listed.
        run("hal: /friend add ivy", "ivy: /friend accept hal", "hal: /friend add jon");
        // friends msg reaches online friends and is echoed to the sender. Once ivy leaves, hal is
        // told and the list comes up empty.
        out = run("hal: /friends", "hal: /friends msg hi all", "leave ivy", "hal: /friends");
        assertEquals("[hal] §2********************** §aOnline Friends §2**********************\n"
                + "[hal]  - §aivy, he is online at server survival. §7Type /friend visit ivy to visit him\n"
                + "[ivy] §a[Friend] §7hal§7: hi all\n[hal] §a[me -> Friends]§7: hi all\n"
                + "ivy left\n[hal] §cYour friend ivy just left the server\n"
                + "[hal] §bNone of your friends is online at the network\n", out);
    }

    @Test
    void friendsAreToldOfALogin() {
        run("join kim", "join leo", "kim: /friend add leo", "leo: /friend accept kim", "leave leo");
        assertTrue(run("join leo").endsWith("[kim] §aYour friend leo just logged in to the server\n"));
        // A removal by one side ends the friendship for both, so kim, after rejoining, has no
        // friends listed.
        String out = run("leo: /friend remove kim", "leave kim", "join kim", "kim: /friends");
        assertTrue(out.endsWith("kim joined lobby\n[kim] §aHmm, looks like you dont have any friends on this server yet\n"), out);
    }

    @Test
    void privateMessagesRepliesAndTheConsole() throws Exception {
        permissions();
        run("join alice", "join bob", "join carl", "join dave");
        // /r replies to the last player messaged, and a bare /r still sends an empty message.
        // Every word is followed by a space, so "hi there" arrives as "hi there " while the empty
        // message has none. The console shows as Consol to the player. carl lacks
        // ultimatebungee.msg, and dave names no online player.
        String out = run("alice: /msg bob hi there", "alice: /r thanks a lot", "alice: /r", "msg alice hello", "carl: /msg alice hi", "dave: /msg nobodyhere hi");
        assertEquals("[alice] §a[§7me -> bob§a] §7hi there \n[bob] §a[§7alice -> me§a] §7hi there \n"
                + "[alice] §a[§7me -> bob§a] §7thanks a lot \n[bob] §a[§7alice -> me§a] §7thanks a lot \n"
                + "[alice] §a[§7me -> bob§a] §7\n[bob] §a[§7alice -> me§a] §7\n"
                + "§a[§7me -> alice§a] §7hello \n[alice] §a[§7Consol§c -> me§a] §7hello \n"
                + "[carl] no_permission\n"
                + "[dave] §cCan not find the player on the network\n", out);
    }

    @Test
    void aVoteFromASiteCountsAndRunsTheVoteCommands() throws Exception {
        // Turns voting on for lobby. BukkitServers commands go to the server over RCON with
        // &player& filled in, and Proxy commands run on the proxy, here a gcommand that also
        // reaches survival.
        config("VoteConfig:\n  lobby:\n    Enabled: true\n"
                + "    CommandsToRun: {BukkitServers: ['give &player& diamond'], Proxy: ['gcommand say thanks &player&']}");
        run("join vic");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        byte[] key = Base64.getDecoder().decode(Files.readString(data.resolve("rsa/public.key")));
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
        // In Votifier protocol v1, the listener greets with a line starting VOTIFIER, then takes
        // one RSA block holding the VOTE, service, username, address and timestamp lines.
        try (Socket site = new Socket("127.0.0.1", 8124)) {
            assertEquals("VOTIFIER", new String(site.getInputStream().readNBytes(8), StandardCharsets.US_ASCII));
            OutputStream out = site.getOutputStream();
            out.write(cipher.doFinal("VOTE\nsite\nvic\n127.0.0.1\n1700000000\n".getBytes(StandardCharsets.US_ASCII)));
        }
        // poll waits with a timeout, because no console line is run here that the vote's handling
        // could be tied to.
        assertEquals("give vic diamond", lobby.received.poll(10, TimeUnit.SECONDS));
        assertEquals("say thanks vic", survival.received.poll(10, TimeUnit.SECONDS));
        assertEquals("1", sql("SELECT TotalVotes FROM UltimateBungee WHERE UUID = ?", uuid("vic")));
    }

    @Test
    void testvoteGivesTheRewardAtItsVoteCountAndTheLuckyVote() throws Exception {
        permissions();
        // Each vote runs two commands, a reward comes at 10 total votes, and the lucky vote has
        // chance 1/1, so once enabled it fires on every vote.
        String vote = "VoteConfig:\n  lobby:\n    Enabled: true\n    CommandsToRun: {BukkitServers: ['give &player& diamond', 'say two']}\n"
                + "    Rewards: {10: ['reward &player&']}\n    LuckyVote: {Enabled: %s, Chance: 1/1, CommandsOnLuckyVote: ['lucky &player&', 'lucky two']}";
        config(String.format(vote, "false"));
        // The first testvote creates rex's count at 1.
        run("join admin", "join rex", "admin: /testvote rex");
        assertEquals("1", sql("SELECT TotalVotes FROM UltimateBungee WHERE UUID = ?", uuid("rex")));
        sql("UPDATE UltimateBungee SET TotalVotes = 8 WHERE UUID = ?", uuid("rex"));
        // With the count set to 8, two more votes bring it to 10. That makes three votes in all
        // with two commands each, plus reward rex once the count reaches 10.
        run("admin: /testvote rex", "admin: /testvote rex");
        assertEquals(List.of("give rex diamond", "say two", "give rex diamond", "say two", "give rex diamond", "say two", "reward rex"), received(lobby));
        config(String.format(vote, "true"));
        sql("UPDATE UltimateBungee SET TotalVotes = 9 WHERE UUID = ?", uuid("rex"));
        // With lucky votes on, the lucky commands take the place of the usual ones. Going from 9
        // to 10 gives the lucky commands and then the reward, and going from 10 to 11 gives the
        // lucky commands only, leaving a count of 11.
        run("admin: /testvote rex", "admin: /testvote rex");
        assertEquals(List.of("lucky rex", "lucky two", "reward rex", "lucky rex", "lucky two"), received(lobby));
        assertEquals("11", sql("SELECT TotalVotes FROM UltimateBungee WHERE UUID = ?", uuid("rex")));
        // A vote that fails on the missing TotalVotes column must still close its connection,
        // which is checked by counting the user's server sessions before and after.
        String connections = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'ultimatebungee'";
        String before = sql(connections);
        sql("ALTER TABLE UltimateBungee DROP COLUMN TotalVotes");
        run("admin: /testvote rex");
        sql("ALTER TABLE UltimateBungee ADD COLUMN TotalVotes int(11) NOT NULL DEFAULT '0'");
        assertEquals(before, sql(connections));
    }

    @Test
    void aKickFromABackendKeepsThePlayerOnTheProxy() {
        // A backend kick is shown to the player with the reason appended, and the player stays on
        // the proxy.
        String out = run("join kate", "kick kate Server closed");
        assertTrue(out.endsWith("[kate] [ServerName] §cThe server you was on went down >> §r§fServer closed\n"), out);
        assertNotNull(proxy.getPlayer("kate"));
    }
}
