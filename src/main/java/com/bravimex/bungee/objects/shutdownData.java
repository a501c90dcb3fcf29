/*
 * Same shape as restartData: an on switch defaulting to true and lists for Bukkit servers and the
 * proxy. voteData reuses this class for CommandsToRun, so a change here changes that setting too.
 */
package com.bravimex.bungee.objects;

import java.util.ArrayList;

import net.cubespace.Yamler.Config.Config;

public class shutdownData extends Config  {
	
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
	public void setBukkitServers(ArrayList<String> bukkitServers) {
		BukkitServers = bukkitServers;
	}
	public ArrayList<String> getProxy() {
		return Proxy;
	}
	public void setProxy(ArrayList<String> proxy) {
		Proxy = proxy;
	}
}
