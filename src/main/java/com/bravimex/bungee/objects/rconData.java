/*
 * Holds an RCON address and password as text; neither has a default, so both stay null until set
 * or loaded.
 */
package com.bravimex.bungee.objects;

import net.cubespace.Yamler.Config.Config;

public class rconData extends Config{
	private String RCONIp;
	private String RCONPassword;

	public String getRCONIp() {
		return RCONIp;
	}

	public void setRCONIp(String rCONIp) {
		RCONIp = rCONIp;
	}

	public String getRCONPassword() {
		return RCONPassword;
	}

	public void setRCONPassword(String rCONPassword) {
		RCONPassword = rCONPassword;
	}
}
