// Stand-in for the BungeeCord proxy (the host program; only its API jar is served). It loads the
// plug-in jars of plugins/ through the API's own PluginManager, and plays the players and servers
// from console lines:
//   <command> [args]          run as the console, as typed on BungeeCord's console
//   join <name> [server]      PreLoginEvent, then the player is on the server and PostLoginEvent
//   leave <name>              PlayerDisconnectEvent
//   <name>: <text>            the player types <text>: a proxy /command runs there, else the
//                             text goes to the player's server
//   ping                      ProxyPingEvent
//   kick <name> <reason>      ServerKickEvent from the player's server
// Run: java -cp stubs/target/proxy-all.jar net.md_5.bungee.BungeeCord name=host:port ...
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;

public class BungeeCord extends ProxyServer {
    /** Everything printed, for tests that read it. */
    public final StringBuffer output = new StringBuffer();
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final File pluginsFolder;
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<String, Server> connections = new LinkedHashMap<>();
    private final Map<String, ProxiedPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    /** BungeeCord's config.yml settings: every switch off, as the PluginManager asks for them. */
    private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[] {ProxyConfig.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
    private final PluginManager pluginManager;
    private volatile boolean running = true;

    public BungeeCord(File pluginsFolder, String... servers) {
        this.pluginsFolder = pluginsFolder;
        for (String s : servers) {
            String[] parts = s.split("[=:]");
            ServerInfo info = stub(ServerInfo.class, "getName", parts[0], "getAddress", new InetSocketAddress(parts[1], Integer.parseInt(parts[2])));
            this.servers.put(parts[0], info);
            connections.put(parts[0], stub(Server.class, "getInfo", info));
        }
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
        pluginManager.registerCommand(null, new Command("end") {
            public void execute(CommandSender sender, String[] args) {
                stop();
            }
        });
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    public static void main(String[] args) throws Exception {
        BungeeCord proxy = new BungeeCord(new File("plugins"), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (proxy.running && (line = in.readLine()) != null) {
            proxy.line(line);
        }
        for (Plugin plugin : proxy.pluginManager.getPlugins()) {
            plugin.onDisable();
        }
        System.exit(0);
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public boolean isRunning() {
        return running;
    }

    public void print(String text) {
        System.out.println(text);
        output.append(text).append('\n');
    }

    public void line(String line) {
        String[] words = line.trim().split(" ", 3);
        int colon = line.indexOf(": ");
        ProxiedPlayer player = colon > 0 ? getPlayer(line.substring(0, colon)) : null;
        if (player != null) {
            String text = line.substring(colon + 2);
            if (!text.startsWith("/") || !pluginManager.dispatchCommand(player, text.substring(1))) {
                player.chat(text);
            }
        } else if (words[0].equals("join") && words.length > 1) {
            join(words[1], servers.get(words.length > 2 ? words[2] : servers.keySet().iterator().next()));
        } else if (words[0].equals("leave") && words.length > 1 && getPlayer(words[1]) != null) {
            leave(getPlayer(words[1]));
        } else if (words[0].equals("ping")) {
            ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord 1.21", getProtocolVersion()), new ServerPing.Players(100, players.size(), null), "A Minecraft proxy", (Favicon) null);
            ServerPing answer = pluginManager.callEvent(new ProxyPingEvent(connection("ping"), ping, (result, error) -> { })).getResponse();
            print("version: " + answer.getVersion().getName() + ", protocol " + answer.getVersion().getProtocol());
        } else if (words[0].equals("kick") && words.length > 2 && getPlayer(words[1]) != null) {
            ProxiedPlayer p = getPlayer(words[1]);
            ServerInfo from = p.getServer().getInfo();
            if (!pluginManager.callEvent(new ServerKickEvent(p, from, TextComponent.fromLegacyText(words[2]), from, ServerKickEvent.State.CONNECTED)).isCancelled()) {
                print(p.getName() + " was kicked: " + words[2]);
                leave(p);
            }
        } else if (!line.isBlank() && !pluginManager.dispatchCommand(console, line.trim())) {
            print("Command not found");
        }
    }

    private void join(String name, ServerInfo server) {
        // Only PreLoginEvent and PostLoginEvent fire on a join here; BungeeCord also fires
        // LoginEvent and the server connect events between them.
        PreLoginEvent pre = pluginManager.callEvent(new PreLoginEvent(connection(name), (result, error) -> { }));
        if (pre.isCancelled()) {
            print(name + " was refused: " + pre.getCancelReason());
            return;
        }
        Player handler = new Player(name, server);
        ProxiedPlayer player = (ProxiedPlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProxiedPlayer.class}, handler);
        players.put(name.toLowerCase(), player);
        print(name + " joined " + server.getName());
        pluginManager.callEvent(new PostLoginEvent(player, server, (result, error) -> { }));
    }

    private void leave(ProxiedPlayer player) {
        players.remove(player.getName().toLowerCase());
        print(player.getName() + " left");
        pluginManager.callEvent(new PlayerDisconnectEvent(player));
    }

    private PendingConnection connection(String name) {
        return stub(PendingConnection.class, "getName", name);
    }

    // An object of an API interface that answers the named methods with the given values
    private static <T> T stub(Class<T> type, Object... answers) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < answers.length; i += 2) {
            map.put(answers[i], answers[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName() + map;
                default:
                    if (!map.containsKey(method.getName())) {
                        throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not in the stand-in");
                    }
                    return map.get(method.getName());
            }
        }));
    }

    /** A player of the stand-in: name, offline-mode UUID, server and permissions. */
    private class Player implements InvocationHandler {
        private final String name;
        private final UUID uuid;
        private final Set<String> permissions = new HashSet<>();
        private ServerInfo server;

        Player(String name, ServerInfo server) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.server = server;
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "getName":
                case "getDisplayName":
                case "toString":
                    return name;
                case "getUUID":
                    return uuid.toString().replace("-", "");
                case "sendMessage":
                case "sendMessages":
                    for (Object text : args[0] instanceof Object[] ? (Object[]) args[0] : args) {
                        print("[" + name + "] " + (text instanceof BaseComponent ? ((BaseComponent) text).toLegacyText() : text));
                    }
                    return null;
                case "hasPermission":
                    return permissions.contains(args[0]);
                case "setPermission":
                    if ((Boolean) args[1]) {
                        permissions.add((String) args[0]);
                    } else {
                        permissions.remove(args[0]);
                    }
                    return null;
                case "getServer":
                    return connections.get(server.getName());
                case "connect":
                    // The player switches servers at once here, with no ServerConnectEvent, where
                    // BungeeCord fires that event first and connects in the background.
                    server = (ServerInfo) args[0];
                    print(name + " moved to " + server.getName());
                    return null;
                case "chat":
                    print(name + " -> " + server.getName() + ": " + args[0]);
                    return null;
                case "hashCode":
                    return uuid.hashCode();
                case "equals":
                    return proxy == args[0];
                default:
                    throw new UnsupportedOperationException("ProxiedPlayer." + method.getName() + " is not in the stand-in");
            }
        }
    }

    public String getName() {
        return "BungeeCord";
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * The key comes back unchanged and the arguments are ignored, where BungeeCord formats a
     * message from its translation bundle.
     */
    public String getTranslation(String name, Object... args) {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    public Collection<ProxiedPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    public ProxiedPlayer getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public ProxiedPlayer getPlayer(UUID uuid) {
        // Lookup by UUID throws here, unlike BungeeCord, which returns the online player or null.
        throw new UnsupportedOperationException();
    }

    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    public void stop() {
        stop("Proxy stopping");
    }

    public void stop(String reason) {
        // Stopping here only prints the reason and clears running, so main's loop ends and then
        // disables the plug-ins; BungeeCord itself also disconnects the players.
        print(reason);
        running = false;
    }

    public void registerChannel(String channel) {
        // Channels cannot be registered here and getChannels is always empty, where BungeeCord
        // keeps the registered set.
        throw new UnsupportedOperationException();
    }

    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    public Collection<String> getChannels() {
        return Collections.emptySet();
    }

    public String getGameVersion() {
        return "1.21";
    }

    public int getProtocolVersion() {
        return 767;
    }

    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        // No server info can be built here, unlike BungeeCord, which constructs one for the given
        // address.
        throw new UnsupportedOperationException();
    }

    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    public CommandSender getConsole() {
        return console;
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public TaskScheduler getScheduler() {
        // There is no scheduler here, so a plug-in that schedules a task gets this exception;
        // BungeeCord returns its task scheduler.
        throw new UnsupportedOperationException();
    }

    public int getOnlineCount() {
        return players.size();
    }

    public void broadcast(String message) {
        // Broadcasts are only printed here, where BungeeCord sends them to every player as well as
        // to the console.
        print(message);
    }

    public void broadcast(BaseComponent... message) {
        print(BaseComponent.toLegacyText(message));
    }

    public void broadcast(BaseComponent message) {
        print(message.toLegacyText());
    }

    public Collection<String> getDisabledCommands() {
        // Always empty here, where BungeeCord returns the disabled_commands list from its config.
        return Collections.emptySet();
    }

    public ProxyConfig getConfig() {
        return config;
    }

    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        // Name matching throws here, unlike BungeeCord, which returns the players whose names
        // match.
        throw new UnsupportedOperationException();
    }

    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
