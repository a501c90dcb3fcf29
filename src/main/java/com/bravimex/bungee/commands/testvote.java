/*
 * Admin command that builds a vote for the given username, or "test-player" when none is given,
 * and passes it to the plugin's vote handler.
 */
package com.bravimex.bungee.commands;

import com.bravimex.bungee.UltimateBungee;
import com.vexsoftware.votifier.model.Vote;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class testvote extends Command {

	private String perm = "ultimatebungee.testvote";
	
	public testvote(UltimateBungee plugin) {
		super("testvote");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		
		if(!UltimateBungee.checkPerm(sender, perm)) {
			sender.sendMessage("§cPermission denied");
			return;
		}
		
		// Only the username is set, so other vote fields keep their defaults.
		Vote v = new Vote();
		if(args.length == 0) {
			v.setUsername("test-player");
		}else {
			v.setUsername(args[0]);
		}
		UltimateBungee.sendVote(v);
	}

}
