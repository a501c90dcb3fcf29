/*
 * Turns the network-wide maintenance flag in the plugin config on or off and writes the config
 * back through save(). Only senders with the gmaintenance permission can use it.
 */
package com.bravimex.bungee.commands;

import com.bravimex.bungee.UltimateBungee;

import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class gmaintenance extends Command{
	private String perm = "ultimatebungee.gmaintenance";

	public gmaintenance(){
		super("gmaintenance");
	}
	@SuppressWarnings("deprecation")
	public void execute(CommandSender sender, String[] args) {
  		if(!UltimateBungee.checkPerm(sender,perm))
		{
		    sender.sendMessage("§cPermission denied");
			return;
		}
  		// Two arguments are needed, e.g. "toggle on". Any second word other than "on" disables
  		// maintenance. With fewer arguments, the command replies nothing.
  		if (args.length > 1){
  			if (args[0].equalsIgnoreCase("toggle")){
  				if (args[1].equalsIgnoreCase("on")){
  					UltimateBungee.pConfig.Gmaintenance.setMaintenanceEnabled(true);
  					sender.sendMessage("§aNetwork maintenance is now enabled");
  				} else {
  					UltimateBungee.pConfig.Gmaintenance.setMaintenanceEnabled(false);
  					sender.sendMessage("§aNetwork maintenance is now disabled");
  				}
  			}
  			// The config is saved whenever there are at least two arguments, even if the first is
  			// not "toggle". A failed save is printed and reported to the sender.
  			try {
				UltimateBungee.pConfig.save();
				return;
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
				sender.sendMessage("§7[§6UltimateBungee§7] §cInvalid configuration exception, check the consol");
				return;
			}
  		}
	}

}
