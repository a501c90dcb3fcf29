/*
 * Sends players the configured vote message with each & turned into the § colour-code marker.
 * Console senders get nothing.
 */
package com.bravimex.bungee.commands;

import com.bravimex.bungee.UltimateBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class vote extends Command {

	public vote() {
		super("vote");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(sender instanceof ProxiedPlayer) {
			sender.sendMessage(UltimateBungee.pConfig.getVoteCommandMessage().replaceAll("&", "§"));
		}
	}

}
