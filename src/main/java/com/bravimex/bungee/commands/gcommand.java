/*
 * Joins all arguments into one command line and sends it over RCON to every proxy-registered
 * server that has an RCON entry in the plugin config. Servers without an entry are skipped.
 */
package com.bravimex.bungee.commands;

import com.bravimex.bungee.RCON.RCONUtil;
import com.bravimex.bungee.UltimateBungee;
import com.bravimex.bungee.objects.rconData;

import java.util.Map;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Command;

public class gcommand extends Command {
	private String perm = "ultimatebungee.gcommand";
	public gcommand() {
		super("gcommand");
	}
	public void execute(CommandSender sender, String[] args) 
	{
  		if(!UltimateBungee.checkPerm(sender,perm))
		{
		    sender.sendMessage("§cPermission denied");
			return;
		}
  		
  		String cmd = null;
  		// Arguments are joined with single spaces. With no arguments, cmd stays null and nothing
  		// is sent.
  		for (String s : args){
  			if (cmd == null){
  				cmd = s;
  			} else {
  				cmd = cmd + " " + s;
  			}
  		}
  			
  		if (cmd != null){
  			for (Map.Entry<String, ServerInfo> s : BungeeCord.getInstance().getServers().entrySet()){
  				rconData rd = UltimateBungee.pConfig.getRCON_Config().get(s.getKey());
  				if (rd == null){
  					continue;
  				} else {
  					// Each call opens its own RCON connection, and a failure on one server is
  					// printed without stopping the others.
  					RCONUtil.performCommand(rd, cmd);
  				}
  			}
  		}
	}
}
