package com.bravimex.bungee.commands;

import com.bravimex.bungee.UltimateBungee;
import com.bravimex.bungee.sql.MySQLUtils;

import java.util.UUID;

import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Proxy command that edits the global whitelist held in the plugin config. Every branch that does
 * not return early ends with the config save below.
 */
public class gwhitelist extends Command{

	private String perm = "ultimatebungee.gwhitelist";
	
	public gwhitelist() {
		super("gwhitelist");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(!UltimateBungee.checkPerm(sender, perm)) {
			sender.sendMessage("§cPermission denied");
			return;
		}
		
		// With no arguments or no second one, only players get the help text. The console gets no reply.
		if(args.length < 2) {
			if(sender instanceof ProxiedPlayer) {
				showHelp((ProxiedPlayer) sender);
			}
			return;
			
		}else if(args[0].equalsIgnoreCase("add")) {
			ProxiedPlayer p2 = BungeeCord.getInstance().getPlayer(args[1]);
			UUID id = p2 != null ? UltimateBungee.convertUUID(p2.getUUID()) : toUUID(args[1]);
			if(id == null) {
				sender.sendMessage("§cCould not find the player on the network!");
				return;
			}else {
				
				// Entries are stored as the string form of the converted UUID, so lookup, add and
				// remove must all use the same conversion.
				if(UltimateBungee.pConfig.getWhitelist().getWhitelisted().contains(id.toString())) {
					sender.sendMessage("§cPlayer is already whitelist on the network!");
					
					// Even for an already listed player, a missing stored name or one shorter than
					// three characters writes a friend-list record with a fresh random UUID
					// string. An offline UUID has no name to store.
					if(p2 == null) {
						return;
					}
					String s = MySQLUtils.getName(id);
					
					if(s == null) {
						MySQLUtils.setFriendList(id, p2.getName(), UUID.randomUUID().toString());
					}else if(s.toCharArray().length < 3) {
						MySQLUtils.setFriendList(id, p2.getName(), UUID.randomUUID().toString());
					}
					
					return;
				
				}else {
					// This changes the config's list in memory. It is persisted only by the save
					// after the branches.
					UltimateBungee.pConfig.Whitelist.Whitelisted.add(id.toString());
					sender.sendMessage("§aPlayer is now whitlisted on the network!");
					
					if(p2 != null && MySQLUtils.getName(id) == null) {
						MySQLUtils.setFriendList(id, p2.getName(), UUID.randomUUID().toString());
					}
				}
			}
		}else if (args[0].equalsIgnoreCase("remove")){
			ProxiedPlayer p2 = BungeeCord.getInstance().getPlayer(args[1]);
			UUID id = p2 != null ? UltimateBungee.convertUUID(p2.getUUID()) : toUUID(args[1]);
			if(id == null) {
				sender.sendMessage("§cCould not find the player on the network! Use /gwhitelist remove <uuid> to add offline players");
				return;
			}else {
				
				if(!UltimateBungee.pConfig.getWhitelist().getWhitelisted().contains(id.toString())) {
					sender.sendMessage("§cPlayer is not whitelist on the network!");
					return;
					
				}else {
					
					UltimateBungee.pConfig.Whitelist.Whitelisted.remove(id.toString());
					sender.sendMessage("§aPlayer is no longer whitelisted on the network!");
				}
			}	
		}else if (args[0].equalsIgnoreCase("toggle")){
			
			// Any second argument other than "on" (in any case) disables the whitelist.
			if(args[1].equalsIgnoreCase("on")) {
				UltimateBungee.pConfig.Whitelist.setWhitelist_Enabled(true);
				sender.sendMessage("§aGlobal Whitelist is now enabled");
			}else {
				UltimateBungee.pConfig.Whitelist.setWhitelist_Enabled(false);
				sender.sendMessage("§aGlobal Whitelist is now disabled");
			}
			
		}
		
		// Reached after add, remove, toggle and unknown subcommands. On a failed save the sender is
		// told to check the console, and the in-memory change stays in effect.
		try {
			UltimateBungee.pConfig.save();
		} catch (InvalidConfigurationException e1) {
			e1.printStackTrace();
			sender.sendMessage("§7[§6UltimateBungee§7] §cInvalid configuration exception, check the consol");
		}
		
	}
	
	
	
	// A UUID given in place of an online player's name, or null
	private static UUID toUUID(String arg) {
		try {
			return UUID.fromString(arg);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public void showHelp(ProxiedPlayer p) {
		p.sendMessage("§2****************** §aGlobal Whitelist Help §2******************");
		p.sendMessage("§a - /gwhitelist add <player>");
		p.sendMessage("§a - /gwhitelist add <UUID>");
		p.sendMessage("§a - /gwhitelist remove <player>");
		p.sendMessage("§a - /gwhitelist remove <UUID>");
		p.sendMessage("§a - /gwhitelist toggle <on/off>");
	}

}
