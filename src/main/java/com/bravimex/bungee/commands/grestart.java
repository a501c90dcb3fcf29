/*
 * Restarts the network in two steps. First it sends each configured Bukkit-side restart command
 * over RCON to every registered server that has RCON settings. Then it runs the configured proxy
 * commands as the console.
 */
package com.bravimex.bungee.commands;

import com.bravimex.bungee.RCON.RCONUtil;
import com.bravimex.bungee.UltimateBungee;
import com.bravimex.bungee.objects.rconData;

import java.util.Map;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Command;

public class grestart extends Command{
	private String perm = "ultimatebungee.grestart";
	
	public grestart()
	{
		super("grestart");
	}
	
	public void execute(CommandSender sender, String[] args)
	{
  		if(!UltimateBungee.checkPerm(sender,perm))
		{
		    sender.sendMessage("§cPermission denied");
			return;
		}
  		
  		for (Map.Entry<String, ServerInfo> si : BungeeCord.getInstance().getServers().entrySet())
  		{
  			// Only servers that are both registered on the proxy and present in the RCON map are
  			// contacted. Every command opens its own connection, and failures are only printed.
  			rconData rd = UltimateBungee.pConfig.getRCON_Config().get(si.getKey());
  			if (rd != null)
  				for (String cmd : UltimateBungee.pConfig.getGrestart().getBukkitServers())
  				{
  					RCONUtil.performCommand(rd, cmd);
  				}
  		}
  		
  		// Proxy commands run in list order, and only after all server commands have been sent, so
  		// a proxy stop here cannot cut the RCON loop short.
  		for (String s : UltimateBungee.pConfig.getGrestart().getProxy())
  		{
  			ProxyServer.getInstance().getPluginManager().dispatchCommand(ProxyServer.getInstance().getConsole(), s);
  		}
	}

}
