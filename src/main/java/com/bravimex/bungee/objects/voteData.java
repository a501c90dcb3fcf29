/*
 * Vote settings that nest other configs. CommandsToRun is a shutdownData, giving an enabled flag
 * plus Bukkit and proxy lists, and LuckyVote holds the chance bonus. Rewards maps an integer to a
 * list of strings and is empty by default.
 */
package com.bravimex.bungee.objects;

import java.util.HashMap;
import java.util.List;

import net.cubespace.Yamler.Config.Config;

public class voteData extends Config {

	/**
	 * Has no initializer, so it starts false, unlike the other feature switches in these configs.
	 */
	private boolean Enabled;
	private shutdownData CommandsToRun = new shutdownData();
	public HashMap<Integer, List<String>> Rewards = new HashMap<>();
	private LuckyVote LuckyVote = new LuckyVote();
	public boolean isEnabled() {
		return Enabled;
	}
	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}
	public shutdownData getCommandsToRun() {
		return CommandsToRun;
	}
	public void setCommandsToRun(shutdownData commandsToRun) {
		CommandsToRun = commandsToRun;
	}
	public HashMap<Integer, List<String>> getRewards() {
		return Rewards;
	}
	public void setRewards(HashMap<Integer, List<String>> rewards) {
		Rewards = rewards;
	}
	public LuckyVote getLuckyVote() {
		return LuckyVote;
	}
	public void setLuckyVote(LuckyVote luckyVote) {
		LuckyVote = luckyVote;
	}
}
