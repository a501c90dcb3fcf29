/*
 * A command registered under a caller-given name, permission and aliases, whose execute body is
 * empty.
 */
package com.bravimex.bungee.commands;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class party extends Command{

	public party(String name, String permission, String[] aliases) {
		super(name, permission, aliases);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		
	}
	
	

}
