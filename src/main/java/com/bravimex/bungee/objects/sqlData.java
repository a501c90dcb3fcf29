/*
 * Carries the database connection settings as YAML keys named like its fields. The defaults point
 * at a local server on port 3306, and each getter returns its field as it was loaded.
 */
package com.bravimex.bungee.objects;

import net.cubespace.Yamler.Config.Config;

/**
 * Where the MySQL/MariaDB database is. A null value counts as not configured.
 */
public class sqlData extends Config {
	private String Host = "localhost";
	private int Port = 3306;
	private String Database = "ultimatebungee";
	private String Username = "ultimatebungee";
	private String Password = "ultimatebungee";

	public String getHost() {
		return Host;
	}
	public int getPort() {
		return Port;
	}
	public String getDatabase() {
		return Database;
	}
	public String getUsername() {
		return Username;
	}
	public String getPassword() {
		return Password;
	}
}
