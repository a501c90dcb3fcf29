/*
 * Holds the friend settings read from YAML under keys named like its fields; the defaults hold
 * when a key is absent.
 */
package com.bravimex.bungee.objects;

import java.util.ArrayList;

import net.cubespace.Yamler.Config.Config;

/**
 * Friend system switch, and the servers that /friend visit may not move a player to.
 */
public class FriendData extends Config {
	private boolean Enabled = true;
	private ArrayList<String> BlacklistedServers = new ArrayList<String>();

	public boolean isEnabled() {
		return Enabled;
	}
	public ArrayList<String> getBlacklistedServers() {
		return BlacklistedServers;
	}
}
