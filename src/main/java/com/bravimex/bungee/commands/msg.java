/*
 * Sends a private message from the sender to another online player and remembers each sender's
 * last recipient, so later messages can leave out the name. The recipient is the player named by
 * the first argument if online; otherwise it falls back to the sender's stored recipient, or to
 * whoever last messaged the sender. Both sides get a formatted copy of the text.
 */
package com.bravimex.bungee.commands;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.command.ConsoleCommandSender;

public class msg extends Command{

	/**
	 * Maps a sender's name to the name of the player they last messaged. It is shared by every
	 * sender and rewritten on each delivered message.
	 */
	private Map<String, String> messageMap = new ConcurrentHashMap<>();
	
	public msg() {
		super("msg", "ultimatebungee.msg", new String[] {"r", "tell", "message", "repley", "m"});
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		
		// A single word is accepted once the sender has a stored recipient, because it is then
		// sent as the whole message.
		if(args.length < 2 && !messageMap.containsKey(sender.getName())){
			sender.sendMessage("§cThats a typo, use /msg <player> <msg>");
			return;
		}
		
		ProxiedPlayer r = args.length > 0 ? BungeeCord.getInstance().getPlayer(args[0]) : null;
		boolean named = r != null;
		if(r == null) {
			
			if(!messageMap.containsKey(sender.getName()) && !messageMap.containsValue(sender.getName())) {
				sender.sendMessage("§cCan not find the player on the network");
				return;
				
			}
			
			// A stored recipient takes priority over the reverse lookup when both exist.
			if(!messageMap.containsKey(sender.getName())) {
				
				// reply to whoever last messaged this sender
				for(Map.Entry<String, String> e : messageMap.entrySet()) {
					if(e.getValue().equalsIgnoreCase(sender.getName())) {
						r = BungeeCord.getInstance().getPlayer(e.getKey());
						break;
					}
				}
			
			}else {
				r = BungeeCord.getInstance().getPlayer(messageMap.get(sender.getName()));
			}
			
			// Stops with no reply when the remembered player is no longer online.
			if(r == null) {
				return;
			}
		}
		
		messageMap.put(sender.getName(), r.getName());
		String msg = "";
		
		// args[0] is left out of the text only when it named the recipient.
		for (int i = named ? 1 : 0; i < args.length; i++) {
			msg += args[i] + " ";
		}
		if(sender instanceof ConsoleCommandSender) {
			sender.sendMessage("§a[§7me -> " + r.getDisplayName() + "§a] §7" + msg);
			r.sendMessage("§a[§7Consol§c -> me§a] §7" + msg);
			
		}else if(sender instanceof ProxiedPlayer) {
			sender.sendMessage("§a[§7me -> " + r.getDisplayName() + "§a] §7" +msg);
			r.sendMessage("§a[§7" + sender.getName() + " -> me§a] §7" + msg);
		}
		
	}

}
