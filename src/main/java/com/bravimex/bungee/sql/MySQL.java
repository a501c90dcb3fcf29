/*
 * Builds a JDBC MySQL URL once from host, port and database, then opens a new connection through
 * DriverManager on each call. A failure is logged to the plugin's logger instead of being thrown.
 */
package com.bravimex.bungee.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;

public class MySQL {
	private final Plugin plugin;
	private final String url;
	private final String user;
	private final String password;

	public MySQL(Plugin plugin, String host, String port, String database, String user, String password) {
		this.plugin = plugin;
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	/**
	 * Returns null when the database can't be reached.
	 */
	public Connection openConnection() {
		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			plugin.getLogger().log(Level.SEVERE, "Could not connect to the MySQL database at " + url + ": " + e.getMessage());
			// Callers must check for null. Each returned connection is a new one, and the caller
			// has to close it.
			return null;
		}
	}
}
