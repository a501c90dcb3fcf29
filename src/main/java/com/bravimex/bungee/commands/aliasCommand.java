/*
 * Registers an extra command name that forwards its arguments to another command. The command is
 * either passed on as chat through the player's server connection or dispatched on the proxy
 * itself. Only players can trigger it; other senders are ignored.
 */
package com.bravimex.bungee.commands;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class aliasCommand extends Command{
	private String aliasFor;
	private boolean proxyCmd;

    public aliasCommand(String name, String aliasFor, boolean proxyCommand) {
        super(name);
        this.aliasFor = aliasFor;
        this.proxyCmd = proxyCommand;
    }
    
    public void execute(CommandSender sender, String[] args) {
    	if (sender instanceof ProxiedPlayer)
    	{
    		ProxiedPlayer p = (ProxiedPlayer)sender;
    		// Each argument gets a leading space, so arguments "a b" become " a b" and attach
    		// directly after the target command name.
    		String allArgs = "";
    		for (String s : args)
    		{
    			allArgs = allArgs + " " + s;
    		}
    		if (!proxyCmd)
    		{
    			// The slash-prefixed line is sent on as the player's chat, so the backend server
    			// handles the target command.
    			p.chat("/" + aliasFor + allArgs);
    		}else
    		{
    			// The alias itself runs as the console; with the player's own arguments it runs as the player.
    			ProxyServer.getInstance().getPluginManager().dispatchCommand(args.length == 0 ? ProxyServer.getInstance().getConsole() : p, aliasFor + allArgs);
    		}

    	}
    }
}
