/*
 * Settings for a chance-based vote bonus: an on switch that is off by default, a chance kept as
 * text such as "1/1000", and the commands to run, here using the &player& marker.
 */
package com.bravimex.bungee.objects;

import java.util.Arrays;
import java.util.List;

import net.cubespace.Yamler.Config.Config;

public class LuckyVote extends Config {

	private boolean Enabled = false;
	private String Chance = "1/1000";
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on this default throws
	 * UnsupportedOperationException; replace it through the setter instead.
	 */
	private List<String> CommandsOnLuckyVote = Arrays.asList("give &player& 20 diamond");
	public boolean isEnabled() {
		return Enabled;
	}
	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}
	public String getChance() {
		return Chance;
	}
	public void setChance(String chance) {
		Chance = chance;
	}
	public List<String> getCommandsOnLuckyVote() {
		return CommandsOnLuckyVote;
	}
	public void setCommandsOnLuckyVote(List<String> commandsOnLuckyVote) {
		CommandsOnLuckyVote = commandsOnLuckyVote;
	}
}
