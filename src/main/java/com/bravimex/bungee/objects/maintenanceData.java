/*
 * Maintenance settings. Enabled switches the feature and is on by default, while
 * maintenanceEnabled says whether maintenance is in effect and is off by default. The two texts
 * are the kick message, with "&" colour codes, and the server-list text.
 */
package com.bravimex.bungee.objects;

import net.cubespace.Yamler.Config.Config;

public class maintenanceData extends Config{
	private boolean Enabled = true;
	private boolean maintenanceEnabled = false;
	private String KickMessage = "&cWe are currently doing maintenance on the network";
	/**
	 * The field and its accessors share the "Protcoll" spelling.
	 */
	private String ServerListProtcollMessage = "Maintenance";
	public boolean isEnabled() {
		return Enabled;
	}
	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}
	public boolean isMaintenanceEnabled() {
		return maintenanceEnabled;
	}
	public void setMaintenanceEnabled(boolean maintenanceEnabled) {
		this.maintenanceEnabled = maintenanceEnabled;
	}
	public String getKickMessage() {
		return KickMessage;
	}
	public void setKickMessage(String kickMessage) {
		KickMessage = kickMessage;
	}
	public String getServerListProtcollMessage() {
		return ServerListProtcollMessage;
	}
	public void setServerListProtcollMessage(String serverListProtcollMessage) {
		ServerListProtcollMessage = serverListProtcollMessage;
	}
}
