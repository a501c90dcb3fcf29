/*
 * Restart settings: an on switch, which is on by default, and two name lists, one for Bukkit
 * servers and one for the proxy, both empty.
 */
package com.bravimex.bungee.objects;

import java.util.ArrayList;

import net.cubespace.Yamler.Config.Config;

public class restartData extends Config {
	
	private boolean enabled = true;
	public ArrayList<String> BukkitServers = new ArrayList<String>();
	public ArrayList<String> Proxy = new ArrayList<String>();
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public ArrayList<String> getBukkitServers() {
		return BukkitServers;
	}
	/**
	 * Named setBukkit_Servers, not setBukkitServers as in shutdownData, yet it writes the same
	 * field the getter reads.
	 */
	public void setBukkit_Servers(ArrayList<String> bukkit_Servers) {
		this.BukkitServers = bukkit_Servers;
	}
	public ArrayList<String> getProxy() {
		return Proxy;
	}
	public void setProxy(ArrayList<String> proxy) {
		Proxy = proxy;
	}
}
