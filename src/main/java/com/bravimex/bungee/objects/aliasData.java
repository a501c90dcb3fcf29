/*
 * Holds an on switch, which is on by default, and two command lists, one for local servers and one
 * for the proxy, both empty by default.
 */
package com.bravimex.bungee.objects;

import java.util.ArrayList;
import java.util.List;

import net.cubespace.Yamler.Config.Config;

public class aliasData extends Config {
	private boolean enabled = true;
	/**
	 * Public as well as reachable through the getters; both ways give the same list object.
	 */
	public List<String> LocalServerCommands = new ArrayList<>();
	public List<String> ProxyServerCommands = new ArrayList<>();
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public List<String> getLocalServerCommands() {
		return LocalServerCommands;
	}
	public void setLocalServerCommands(List<String> localServerCommands) {
		LocalServerCommands = localServerCommands;
	}
	public List<String> getProxyServerCommands() {
		return ProxyServerCommands;
	}
	public void setProxyServerCommands(List<String> proxyServerCommands) {
		ProxyServerCommands = proxyServerCommands;
	}
}
