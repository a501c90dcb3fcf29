/*
 * Handles the add, accept, visit and remove friend subcommands. Friend lists are stored per UUID
 * through MySQLUtils as colon-joined UUID strings. Each subcommand reads a list, rebuilds the
 * joined text and writes it back. A one-sided entry is a pending request, and two players are
 * friends only when each list holds the other. Subcommand names and reply texts come from the
 * language config by index, with & turned into § colour codes.
 */
package com.bravimex.bungee.commands;

import com.bravimex.bungee.UltimateBungee;
import com.bravimex.bungee.sql.MySQLUtils;

import java.util.ArrayList;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class friend extends Command {
	public friend(){
		super(UltimateBungee.lConfig.getFriendSystem().getMainCommands().get(0));
	}
	
	@SuppressWarnings("deprecation")
	public void execute(CommandSender sender, String[] args){
		if (sender instanceof ProxiedPlayer){
			ProxiedPlayer p = (ProxiedPlayer)sender;
			// Every subcommand needs a target name, so a single argument or none shows the help
			// lines.
			if (args.length <= 1){
				showHelp(p);
			} else {
				// Configured subcommand names are matched by position: 0 adds, 1 accepts, 2
				// visits, 3 removes.
				if (args[0].equalsIgnoreCase(UltimateBungee.lConfig.getFriendSystem().getFriendCommands().get(0).replaceAll("&", "§"))){
					String playerID = null;
					// An online player's UUID is read directly. Otherwise the name is looked up in
					// the database, and a null result means the player is unknown.
					ProxiedPlayer p2 = BungeeCord.getInstance().getPlayer(args[1]);
					if (p2 == null){
						playerID = MySQLUtils.getUUID(args[1]);
					} else {
						playerID = UltimateBungee.convertUUID(p2.getUUID()).toString();
					}
					// The "Add" messages are used by index: 0 unknown player, 1 already friends, 2
					// request already pending, 3 request sent, 4 notice to the target.
					ArrayList<String> messages = UltimateBungee.lConfig.getFriendSystem().getFriendMessages().get("Add");
					if (playerID == null){
						p.sendMessage(messages.get(0).replaceAll("&", "§"));
						return;
					}
					String[] list = MySQLUtils.getFriendList(UltimateBungee.convertUUID(p.getUUID()));
					if (list != null){
						String text = null;
						for (String s : list){
							// If the target is already listed, the add stops. When the target's
							// list also holds the sender, they are friends; otherwise the sender's
							// request is still pending.
							if (s.equalsIgnoreCase(playerID)){
								String[] of = MySQLUtils.getFriendList(UUID.fromString(s));
								if (of != null){
									for (String f : of){
										if (f.equalsIgnoreCase(UltimateBungee.convertUUID(p.getUUID()).toString())){
											p.sendMessage(messages.get(1).replaceAll("&", "§") + args[1]);
											return;
										}
									}
								}
								p.sendMessage(messages.get(2).replaceAll("&", "§") + args[1]);
								return;
							} else {
								// Empty entries are dropped while the rest are re-joined, so the
								// saved text never starts with a colon. For example, a list
								// ["a","b"] plus target "c" is saved as "a:b:c", and [""] plus "c"
								// as "c".
								if (text == null){
									text = s;
								} else {
									if (text.toCharArray().length < 1){
										text = s;
									} else {
										text = text + ":" + s;
									}
								}
							}
						}
						if (text == null){
							text = playerID;
						} else {
							if (text.toCharArray().length < 1){
								text = playerID;
							} else {
								text = text + ":" + playerID;
							}
						}
						MySQLUtils.setFriendList(UltimateBungee.convertUUID(p.getUUID()), p.getName(), text);
						p.sendMessage(messages.get(3).replaceAll("&", "§"));
						if (p2 != null){
							// &player& is substituted before the colour conversion; otherwise the
							// placeholder's ampersands would become § and it would no longer
							// match.
							p2.sendMessage(messages.get(4).replaceAll("&player&", p.getName()).replaceAll("&", "§"));
						}
					} else {
						// With no stored list at all, the target becomes the only entry.
						MySQLUtils.setFriendList(UltimateBungee.convertUUID(p.getUUID()), p.getName(), playerID);
						p.sendMessage(messages.get(3).replaceAll("&", "§"));
						if (p2 != null){
							p2.sendMessage(messages.get(4).replaceAll("&player&", p.getName()).replaceAll("&", "§"));
						}
					}
				} else if (args[0].equalsIgnoreCase(UltimateBungee.lConfig.getFriendSystem().getFriendCommands().get(1))){
					String playerID = null;
					ProxiedPlayer p2 = BungeeCord.getInstance().getPlayer(args[1]);
					if (p2 == null){
						playerID = MySQLUtils.getUUID(args[1]);
					} else {
						playerID = UltimateBungee.convertUUID(p2.getUUID()).toString();
					}
					// The "Accept" messages are used by index: 0 unknown player, 1 already
					// friends, 2 no invitation, 3 accepted, 4 notice to the target.
					ArrayList<String> messages = UltimateBungee.lConfig.getFriendSystem().getFriendMessages().get("Accept");
					if (playerID == null){
						p.sendMessage(messages.get(0).replaceAll("&", "§"));
						return;
					}
					String[] list = MySQLUtils.getFriendList(UltimateBungee.convertUUID(p.getUUID()));
					String text = null;
					if (list != null){
						for (String s : list){
							// Spaces are stripped from stored entries before comparing, so a
							// padded entry still counts as already accepted.
							if (s.replaceAll(" ", "").equalsIgnoreCase(playerID)){
								p.sendMessage(messages.get(1).replaceAll("&", "§") + args[1]);
								return;
							} else {
								if (text == null){
									text = s;
								} else {
									text = text + ":" + s;
								}
							}
						}
					} else {
						text = playerID;
					}
					// An invitation exists only if the target's list already contains the sender's
					// UUID, meaning the target ran the add step first.
					String[] list2 = MySQLUtils.getFriendList(UUID.fromString(playerID));
					boolean sentInvitation = false;
					if (list2 != null){
						for (String s : list2){
							if (s.equalsIgnoreCase(UltimateBungee.convertUUID(p.getUUID()).toString())){
								sentInvitation = true;
							}
						}
					}
					if (sentInvitation){
						if (list == null){
							text = playerID;
						} else {
							// The target is appended only to a non-empty existing text. An empty
							// list, or text of one character or fewer, is replaced by the target
							// alone.
							if (list.length > 0 && text.toCharArray().length > 1){
								text = text + ":" + playerID;
							} else {
								text = playerID;
							}
						}
						MySQLUtils.setFriendList(UltimateBungee.convertUUID(p.getUUID()), p.getName(), text);
						p.sendMessage(messages.get(3).replaceAll("&", "§") + args[1]);
						if (p2 != null){
							p2.sendMessage("§a" + p.getName() + messages.get(4).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage("§c" + args[1] + messages.get(2).replaceAll("&", "§"));
					}
				} else if (args[0].equalsIgnoreCase(UltimateBungee.lConfig.getFriendSystem().getFriendCommands().get(2).replaceAll("&", "§"))){
					// The "Visit" messages are used by index: 0 missing name, 1 target not online.
					ArrayList<String> messages = UltimateBungee.lConfig.getFriendSystem().getFriendMessages().get("Visit");
					if (args.length == 1){
						p.sendMessage(messages.get(0).replaceAll("&", "§"));
					} else {
						ProxiedPlayer p2 = BungeeCord.getInstance().getPlayer(args[1]);
						if (p2 == null){
							p.sendMessage(messages.get(1).replaceAll("&", "§"));
						} else {
							// The visit does nothing, without any reply, when the friend's server
							// is blacklisted or the sender is already on that server.
							if (UltimateBungee.pConfig.getFriend().getBlacklistedServers() != null){
								if (UltimateBungee.pConfig.getFriend().getBlacklistedServers().contains(p2.getServer().getInfo().getName())){
									return;
								}
							}
							if (p.getServer().getInfo().getName().equals(p2.getServer().getInfo().getName())){
								return;
							}
							p.connect(p2.getServer().getInfo());
						}
					}
				} else if (args[0].equalsIgnoreCase(UltimateBungee.lConfig.getFriendSystem().getFriendCommands().get(3))){
					String playerID = null;
					ProxiedPlayer p2 = BungeeCord.getInstance().getPlayer(args[1]);
					if (p2 == null){
						playerID = MySQLUtils.getUUID(args[1]);
					} else {
						playerID = UltimateBungee.convertUUID(p2.getUUID()).toString();
					}
					// The "Remove" messages are used by index: 0 unknown player, 1 not in the
					// list, 2 removed (with &player&), 3 notice to the target.
					ArrayList<String> messages = UltimateBungee.lConfig.getFriendSystem().getFriendMessages().get("Remove");
					if (playerID == null){
						p.sendMessage(messages.get(0).replaceAll("&", "§"));
						return;
					}
					String[] list = MySQLUtils.getFriendList(UltimateBungee.convertUUID(p.getUUID()));
					boolean isFriends = false;
					String text = null;
					if (list != null){
						// The sender's list is rebuilt without the target, and isFriends records
						// whether the target was present at all.
						for (String s : list){
							if (s.equalsIgnoreCase(playerID)){
								isFriends = true;
							} else {
								if (text == null){
									text = s;
								} else {
									text = text + ":" + s;
								}
							}
						}
					}
					if (list == null || !isFriends){
						p.sendMessage("§c" + args[1] + messages.get(1).replaceAll("&", "§"));
						return;
					} else {
						// A list that becomes empty is saved as an empty string, not left unset.
						if (text == null){
							text = "";
						}
						MySQLUtils.setFriendList(UltimateBungee.convertUUID(p.getUUID()), p.getName(), text);
						text = null;
						// The reverse link is dropped too, so removing clears the sender from the
						// target's list and ends both a friendship and a pending request.
						list = MySQLUtils.getFriendList(UUID.fromString(playerID));
						if (list != null){
							for (String s : list){
								if (!s.equalsIgnoreCase(UltimateBungee.convertUUID(p.getUUID()).toString())){
									if (text == null){
										text = s;
									} else {
										text = text + ":" + s;
									}
								}
							}
						}
						if (text == null){
							text = "";
						}
						// The target may be offline, so its stored name is read back from the
						// database for the save.
						MySQLUtils.setFriendList(UUID.fromString(playerID), MySQLUtils.getName(UUID.fromString(playerID)), text);
						p.sendMessage(messages.get(2).replaceAll("&player&", args[1]).replaceAll("&", "§"));
						if (p2 != null){
							p2.sendMessage("§c" + p.getName() + messages.get(3).replaceAll("&", "§"));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sends each line of the configured "Help" list with & turned into § colour codes.
	 */
	public void showHelp(ProxiedPlayer p){
		for (String s : UltimateBungee.lConfig.getFriendSystem().getFriendMessages().get("Help")){
			p.sendMessages(s.replaceAll("&", "§"));
		}
	}

}
