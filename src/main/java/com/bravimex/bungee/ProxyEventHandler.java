/*
 * Reacts to proxy events using UltimateBungee's static plugin and language configs and the MySQL
 * lookups. Before login it resolves the connecting name to a stored UUID. It refuses the
 * connection when the whitelist or active maintenance is on and that UUID is missing or not
 * whitelisted. After login it grants the configured simple permissions, and it tells each online
 * friend who lists the player back, as the disconnect handler also does. While maintenance is
 * active, ping replies carry the configured protocol text. Every handler reads the static configs,
 * so they must be loaded before events arrive.
 */
package com.bravimex.bungee;

import com.bravimex.bungee.sql.MySQLUtils;

import java.util.Arrays;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ProxyEventHandler implements Listener {

    @EventHandler
    public void onPreLoginEvent(PreLoginEvent e) {
        // The stored UUID string is looked up by the connecting name; a null or short result
        // leaves id null, which the whitelist and maintenance checks below treat as not allowed.
        String uuid = MySQLUtils.getUUID(e.getConnection().getName());
        UUID id = null;
        // Strings of 20 characters or fewer are ignored; longer ones must be in hyphenated form,
        // since UUID.fromString throws otherwise.
        if (uuid != null && uuid.length() > 20) {
            id = UUID.fromString(uuid);
        }
        // The whitelist is checked first, so a player refused here gets the whitelist message even
        // when maintenance is also on; & becomes § so colour codes in the configured message
        // render.
        if (UltimateBungee.pConfig.getWhitelist().isWhitelist_Enabled()) {
            if (id == null) {
                e.setCancelled(true);
                e.setCancelReason(UltimateBungee.pConfig.getWhitelist().getWhitelistKickMessage().replaceAll("&", "§"));
                return;
            }
            if (!UltimateBungee.pConfig.getWhitelist().getWhitelisted().contains(id.toString())) {
                e.setCancelled(true);
                e.setCancelReason(UltimateBungee.pConfig.getWhitelist().getWhitelistKickMessage().replaceAll("&", "§"));
                return;
            }
        }
        // Maintenance needs both the feature switch and the current maintenance state; while it is
        // active, only UUIDs on the whitelist list may join, even when the whitelist itself is
        // switched off.
        if (UltimateBungee.pConfig.getGmaintenance().isEnabled()) {
            if (UltimateBungee.pConfig.getGmaintenance().isMaintenanceEnabled()) {
                if (id == null) {
                    e.setCancelled(true);
                    e.setCancelReason(UltimateBungee.pConfig.getGmaintenance().getKickMessage().replaceAll("&", "§"));
                    return;
                }
                if (!UltimateBungee.pConfig.getWhitelist().getWhitelisted().contains(id.toString())) {
                    e.setCancelled(true);
                    e.setCancelReason(UltimateBungee.pConfig.getGmaintenance().getKickMessage().replaceAll("&", "§"));
                }
            }
        }
    }

    @EventHandler
    public void onPostLoginEvent(PostLoginEvent e) {
        // Simple permissions are keyed by player name, not UUID, and are set on this player's
        // connection object.
        if (UltimateBungee.pConfig.getSimplePermissions().containsKey(e.getPlayer().getName())) {
            for (String s : UltimateBungee.pConfig.getSimplePermissions().get(e.getPlayer().getName())) {
                e.getPlayer().setPermission(s, true);
            }
        }
        // Only friends who are online and whose own list holds this player's UUID are told, so a
        // one-sided entry stays silent; stored friend ids must be hyphenated, and convertUUID
        // gives the player's id the same form for the comparison.
        String[] friends = MySQLUtils.getFriendList(UltimateBungee.convertUUID(e.getPlayer().getUUID()));
        if (friends == null) return;
        for (String friendId : friends) {
            String name = MySQLUtils.getName(UUID.fromString(friendId));
            if (name != null) {
                ProxiedPlayer pp = ProxyServer.getInstance().getPlayer(name);
                if (pp != null) {
                    String[] friends2 = MySQLUtils.getFriendList(UltimateBungee.convertUUID(pp.getUUID()));
                    if (friends2 != null) {
                        if (Arrays.asList(friends2).contains(UltimateBungee.convertUUID(e.getPlayer().getUUID()).toString())) {
                            // Message index 5 is the login notice; &player& is filled in before &
                            // becomes §, otherwise the placeholder would already be rewritten and
                            // no longer match.
                            pp.sendMessage(UltimateBungee.lConfig.getFriendSystem().getFriendsMessages().get(5).replaceAll("&player&", e.getPlayer().getName()).replaceAll("&", "§"));
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onServerPingEvent(ProxyPingEvent e) {
        if (!UltimateBungee.pConfig.getGmaintenance().isEnabled()) return;
        if (!UltimateBungee.pConfig.getGmaintenance().isMaintenanceEnabled()) return;
        ServerPing sp = e.getResponse();
        // Reporting a protocol two below the real one makes it differ from the client's, so the
        // client shows the configured text as the version label instead of treating the server as
        // compatible.
        ServerPing.Protocol prot = new ServerPing.Protocol(UltimateBungee.pConfig.getGmaintenance().getServerListProtcollMessage(), sp.getVersion().getProtocol() - 2);
        sp.setVersion(prot);
        e.setResponse(sp);
    }

    @EventHandler
    public void onPlayerDisconnectEvent(PlayerDisconnectEvent e) {
        // Mirrors the login notice with message index 6, under the same mutual-friend rule; the
        // departing player still supplies its UUID and name here.
        String[] friends = MySQLUtils.getFriendList(UltimateBungee.convertUUID(e.getPlayer().getUUID()));
        if (friends == null) return;
        for (String friendId : friends) {
            String name = MySQLUtils.getName(UUID.fromString(friendId));
            if (name != null) {
                ProxiedPlayer pp = ProxyServer.getInstance().getPlayer(name);
                if (pp != null) {
                    String[] friends2 = MySQLUtils.getFriendList(UltimateBungee.convertUUID(pp.getUUID()));
                    if (friends2 != null) {
                        if (Arrays.asList(friends2).contains(UltimateBungee.convertUUID(e.getPlayer().getUUID()).toString())) {
                            pp.sendMessage(UltimateBungee.lConfig.getFriendSystem().getFriendsMessages().get(6).replaceAll("&player&", e.getPlayer().getName()).replaceAll("&", "§"));
                        }
                    }
                }
            }
        }
    }
}
