/*
 * Lists the player's online mutual friends along with their current servers. With a first argument
 * of "msg", it instead sends the rest of the line to those friends. Friend lists are read from the
 * database by UUID, and a listed friend counts only if their own list contains the sender, so
 * one-sided requests are never shown or messaged. Online friends are found by scanning all
 * connected players and comparing UUID strings case-insensitively.
 */
package com.bravimex.bungee.commands;

import com.bravimex.bungee.UltimateBungee;
import com.bravimex.bungee.sql.MySQLUtils;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class friends extends Command {
	public friends(){
		super(UltimateBungee.lConfig.getFriendSystem().getMainCommands().get(1));
	}
	
	public void execute(CommandSender sender, String[] args){
		if (sender instanceof ProxiedPlayer){
			ProxiedPlayer p = (ProxiedPlayer)sender;
			if (args.length > 0 && args[0].equalsIgnoreCase("msg")){
				String[] s = MySQLUtils.getFriendList(UltimateBungee.convertUUID(p.getUUID()));
				if (s != null && s.length > 0){
					String msg = "";
					boolean x = false;
					// x skips the "msg" keyword, and every later argument gets a leading space;
					// for example, "msg hi all" gives " hi all".
					for (String part : args){
						if (x){
							msg = msg + " " + part;
						} else {
							x = true;
						}
					}
					for (String id : s){
						ProxiedPlayer p2 = null;
						for (ProxiedPlayer pp : ProxyServer.getInstance().getPlayers()){
							if (UltimateBungee.convertUUID(pp.getUUID()).toString().equalsIgnoreCase(id)){
								p2 = pp;
								break;
							}
						}
						if (p2 != null){
							String[] s2 = MySQLUtils.getFriendList(UltimateBungee.convertUUID(p2.getUUID()));
							// Only friends whose own list contains the sender receive the text.
							// The sender's confirmation (index 1) is sent whether or not anyone
							// received it.
							if (s2 != null && Arrays.asList(s2).contains(UltimateBungee.convertUUID(p.getUUID()).toString())){
								p2.sendMessage(UltimateBungee.lConfig.getFriendSystem().getFriendsMessages().get(0).replaceAll("&player&", p.getDisplayName()).replaceAll("&", "§") + msg);
							}
						}
					}
					p.sendMessage(UltimateBungee.lConfig.getFriendSystem().getFriendsMessages().get(1).replaceAll("&", "§") + msg);
				}
			} else {
				String[] s = MySQLUtils.getFriendList(UltimateBungee.convertUUID(p.getUUID()));
				if (s != null){
					if (s.length > 0){
						boolean msgSent = false;
						for (String id : s){
							ProxiedPlayer p2 = null;
							for (ProxiedPlayer pp : ProxyServer.getInstance().getPlayers()){
								if (UltimateBungee.convertUUID(pp.getUUID()).toString().equalsIgnoreCase(id)){
									p2 = pp;
									break;
								}
							}
							if (p2 != null){
								String[] fr = MySQLUtils.getFriendList(UltimateBungee.convertUUID(p2.getUUID()));
								if (fr != null){
									List<String> secondF = Arrays.asList(fr);
									if (secondF.contains(UltimateBungee.convertUUID(p.getUUID()).toString())){
										// The heading (index 2) is sent once, just before the
										// first online mutual friend. Each friend line (index 3)
										// fills &player& and &server&.
										if (!msgSent){
											p.sendMessage(UltimateBungee.lConfig.getFriendSystem().getFriendsMessages().get(2).replaceAll("&", "§"));
											msgSent = true;
										}
										p.sendMessage(UltimateBungee.lConfig.getFriendSystem().getFriendsMessages().get(3).replaceAll("&player&", p2.getName()).replaceAll("&server&", p2.getServer().getInfo().getName()).replaceAll("&", "§"));
									}
								}
							}
						}
						// A stored list with no online mutual friends gets index 8, and no stored
						// list gets index 4. A stored but empty list produces no reply at all.
						if (!msgSent){
							p.sendMessage(UltimateBungee.lConfig.getFriendSystem().getFriendsMessages().get(8).replaceAll("&", "§"));
						}
					}
				} else {
					p.sendMessage(UltimateBungee.lConfig.getFriendSystem().getFriendsMessages().get(4).replaceAll("&", "§"));
				}
			}
		}
	}
}
