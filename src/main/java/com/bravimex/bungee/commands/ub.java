/*
 * Admin command whose only subcommand, reload, rereads the plugin config and the language config
 * and tells the sender whether it worked.
 */
package com.bravimex.bungee.commands;

import com.bravimex.bungee.UltimateBungee;

import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class ub extends Command{

	private String perm = "ultimatebungee.admin";
	
	public ub() {
		super("ub");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		
		if(!UltimateBungee.checkPerm(sender, perm)) {
			sender.sendMessage("§cPermission denied");
			return;
		}
		
		// Any other argument, or none, does nothing and sends no reply.
		if(args.length > 0 && args[0].equalsIgnoreCase("reload")) {
			try {
				UltimateBungee.pConfig.reload();
				// If the plugin config reload throws, this line never runs, so the language config
				// stays as it was.
				UltimateBungee.lConfig.reload();
				sender.sendMessage("§7[§6UltimateBungee§7] The config.yml and language.yml is now reload!");
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
				sender.sendMessage("§7[§6UltimateBungee§7] §cInvalid configuration exception, check the consol");
			}
		}
		
		
	}

}
