/*
 * Whitelist settings. Enabled switches the feature and is on by default, WhitelistEnabled says
 * whether the whitelist is enforced and is off by default, and Whitelisted holds the names, empty
 * at first.
 */
package com.bravimex.bungee.objects;

import java.util.ArrayList;

import net.cubespace.Yamler.Config.Config;

public class whitelistData extends Config{
	private boolean Enabled = true;
	private boolean WhitelistEnabled = false;
	public ArrayList<String> Whitelisted = new ArrayList<String>();
	
	public boolean isEnabled() {
		return Enabled;
	}
	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}
	/**
	 * Declared among the methods but still a field; its default repeats the maintenance kick text
	 * word for word.
	 */
	private String WhitelistKickMessage = "&cWe are currently doing maintenance on the network";
	/**
	 * The accessor names use Whitelist_Enabled while the field is WhitelistEnabled.
	 */
	public boolean isWhitelist_Enabled() {
		return WhitelistEnabled;
	}
	public void setWhitelist_Enabled(boolean whitelist_Enabled) {
		this.WhitelistEnabled = whitelist_Enabled;
	}
	public ArrayList<String> getWhitelisted() {
		return Whitelisted;
	}
	public void setWhitelisted(ArrayList<String> whitelisted) {
		Whitelisted = whitelisted;
	}
	public String getWhitelistKickMessage() {
		return WhitelistKickMessage;
	}
	public void setWhitelistKickMessage(String whitelistKickMessage) {
		WhitelistKickMessage = whitelistKickMessage;
	}
}
