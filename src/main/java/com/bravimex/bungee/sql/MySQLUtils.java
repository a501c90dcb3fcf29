/*
 * Static access to one MySQL table, `UltimateBungee`, with one row per player UUID holding the
 * name, a ':'-joined friend list and three counters. init must run first: it opens the shared
 * connection c and the shared scrollable statement, creates the table, and only on success sets
 * enabled, which every other method checks before touching the database. Readers reconnect by
 * calling init when a query fails, while writers only print the error. Nothing here synchronizes,
 * so all callers share one statement and one connection.
 */
package com.bravimex.bungee.sql;

import com.bravimex.bungee.UltimateBungee;
import com.bravimex.bungee.objects.sqlData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;

public class MySQLUtils {
	
	/**
	 * JDBC closes a Statement's open ResultSet when the Statement runs another query, so a result
	 * read from this one must be finished before the next call that uses it.
	 */
	private static Statement statement;
	/**
	 * The constant names go straight into SQL as column names, so each must match a table column
	 * exactly.
	 */
	public enum SQLOption {Friends,Socialspy,TotalVotes,VotesThisMonth}
	public static Connection c =  null;
	/**
	 * False until init succeeds; while it is false, readers return null or 0 and writers do
	 * nothing.
	 */
	private static boolean enabled; 
	/**
	 * Also called again by the readers after a query throws, to reopen the connection; the old one
	 * is closed first.
	 */
	public static void init() {
		sqlData sqlConfig =  UltimateBungee.pConfig.getSQL_Config();
		// The port is not tested here; only these four values disable the feature when missing.
		if(sqlConfig.getHost() == null || sqlConfig.getDatabase() == null || sqlConfig.getPassword() == null || sqlConfig.getUsername() == null){
			ProxyServer.getInstance().getConsole().sendMessage("WARNING, Could not connect to the MySQL database");
			ProxyServer.getInstance().getConsole().sendMessage("Status;");
			ProxyServer.getInstance().getConsole().sendMessage("Host:" + sqlConfig.getHost());
			ProxyServer.getInstance().getConsole().sendMessage("Port:" + sqlConfig.getPort());
			ProxyServer.getInstance().getConsole() .sendMessage("Database:" + sqlConfig.getDatabase());
			ProxyServer.getInstance().getConsole() .sendMessage("Username:" + sqlConfig.getUsername());
			ProxyServer.getInstance().getConsole() .sendMessage("Password:" + (sqlConfig.getPassword() == null ? null : "****"));
			enabled = false;
			return;
		}
		MySQL mysql = new MySQL(UltimateBungee.p, sqlConfig.getHost(), sqlConfig.getPort()+"", sqlConfig.getDatabase(), sqlConfig.getUsername(), sqlConfig.getPassword());
		// Closing first keeps a reconnect from leaving the old connection open; a failed close is
		// printed and the reconnect goes on.
		try { if (c != null) c.close(); } catch (SQLException e) { e.printStackTrace(); }
		c = mysql.openConnection();
		if(c ==null) {
			enabled = false;
			return;
		}
		try {
			// Scrollable, as getTopPlayers moves back from the last row.
			statement = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Creates the table only if it is absent. Friends defaults to '' and the counters to
			// 0, and the single-column inserts below rely on these defaults.
			statement.execute("CREATE TABLE IF NOT EXISTS `UltimateBungee` (`UUID` text NOT NULL,`PlayerName` text NOT NULL,`Friends` varchar(800) NOT NULL DEFAULT '',`Socialspy` int(11) NOT NULL DEFAULT '0',`TotalVotes` int(11) NOT NULL DEFAULT '0',`VotesThisMonth` int(11) NOT NULL DEFAULT '0')");
		} catch (SQLException e) {
			enabled = false;
			e.printStackTrace();
			return;
		}
		// Reached only when the connection and the table creation both worked.
		enabled = true;
	}

	// Runs a parameterised update, binding each value as text in order
	private static void update(String sql, String... values) throws SQLException {
		// Uses the statement's connection, which after init is c. String.valueOf turns a null
		// value into the text "null", so a null name is stored as "null".
		PreparedStatement ps = statement.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, String.valueOf(values[i]));
			}
			ps.executeUpdate();
		} finally {
			// Runs even when executeUpdate throws, so the prepared statement is not left open.
			ps.close();
		}
	}

	/**
	 * Returns null when disabled, with no statement, with no row, with a null or empty column, or on
	 * error. Otherwise splits on ':', e.g. "a:b" gives ["a","b"].
	 */
	public static String[] getFriendList(UUID id){
		if(!enabled) {return null;}
	    String result = "";
	    ResultSet rs;
	    if ( statement != null )
	      try {
	    	  rs = statement.executeQuery("SELECT " + SQLOption.Friends.toString() + " FROM `UltimateBungee` WHERE UUID= '" + id.toString() + "'");
		      if (!rs.next()) return null;
		      // Throws if the column is missing; that lands in the catch, which reconnects.
		      rs.findColumn("Friends");
		      result = rs.getString("Friends");
		      if(result == null || result.isEmpty()) return null;
	      } catch (Exception e) {
	    	init();
	    	e.printStackTrace();
	    	return null;
	      }
		else {return null;}
	    // split drops trailing empty parts, so "a:b:" also gives ["a","b"].
	    return result.split("\\:");
	}
	/**
	 * Returns the stored name. Returns null when disabled, when statement is null, when no row
	 * matches, when the stored name is empty, or after a failed query, which also reconnects.
	 */
	public static String getName(UUID id) {
		if(!enabled) {return null;}
		String result = "";
	    ResultSet rs;
	    if ( statement != null )
		      try {
		    	rs = statement.executeQuery("SELECT PlayerName FROM `UltimateBungee` WHERE UUID= '" + id.toString() +  "'");
		        if (rs.next()) {
		          result = rs.getString(1);
		          return result;
		        }
		        else{
		          rs.close();
		        }
		      } catch (Exception e) {
		    	  init();
		    	  e.printStackTrace();
		    	  }
		
		if(result.equalsIgnoreCase("")) {
			return null;
		}
	    return result;
	}
	/**
	 * Returns null when disabled, when no row matches or when a query fails.
	 */
	public static String getUUID(String name) {
		if(!enabled) {return null;}
		String result = null;
	    ResultSet rs;
	    if ( statement != null ) {
		      try {
		    	PreparedStatement ps = statement.getConnection().prepareStatement("SELECT UUID FROM `UltimateBungee` WHERE PlayerName= ?");
		    	// A null name is searched for as the text "null".
		    	ps.setString(1, String.valueOf(name));
		    	rs = ps.executeQuery();
		        if (rs.next()) {
		          result = rs.getString(1);
		          ps.close();
		          return result;
		        }
		        else{
		          rs.close();
		          ps.close();
		        }
		      } catch (Exception e) {
		    	  init();
		    	  e.printStackTrace();
		    	  }
		      }
		return result;
	}
	/**
	 * Writes the friend text and the name for a UUID. If a row exists it updates Friends and then
	 * PlayerName; otherwise it inserts a row whose counters take the table defaults. If either
	 * update throws, it tries an insert of the whole row instead, and any other error is only
	 * printed. Does nothing when disabled or when id is null.
	 */
	public static void setFriendList(UUID id,String name,String text){
		if(!enabled) {return;}
		if(id == null){return;}
	    try {
	      ResultSet rs = statement.executeQuery("SELECT UUID FROM `UltimateBungee` WHERE UUID='" + id.toString() + "'");
	      if (rs.next()) {
	        try {
	          update("UPDATE `UltimateBungee` SET `Friends` = ? WHERE `UUID` = ?", text, id.toString());
	          update("UPDATE `UltimateBungee` SET `PlayerName` = ? WHERE `UUID` = ?", name, id.toString());
	        } catch (Exception e) {
	          e.printStackTrace();
	          update("INSERT INTO `UltimateBungee` (`UUID`, `PlayerName`, `Friends`) VALUES (?, ?, ?);", id.toString(), name, text);
	        }
	      } 
	      else
	      {
	        update("INSERT INTO `UltimateBungee` (`UUID`, `PlayerName`, `Friends`) VALUES (?, ?, ?);", id.toString(), name, text);
	      }
	      rs.close();
	    } catch (Exception e) { e.printStackTrace();
	    }
	  }
	/**
	 * A failed write is only printed to the console.
	 */
	public static void setValue(UUID id, String name, SQLOption o, String text)
	  {
	    if(!enabled) {return;}
	    if(id == null){return;}
	    try{
	      ResultSet rs = statement.executeQuery("SELECT UUID FROM `UltimateBungee` WHERE UUID='" + id.toString() + "'");
	      // For an existing row, the chosen column and the name are updated in two statements. For
	      // a new one, a single insert sets UUID, PlayerName and that column: for example,
	      // Socialspy "1" for a new player leaves Friends '' and the vote counters at 0.
	      if (rs.next()) {
		        update("UPDATE `UltimateBungee` SET `" + o.toString() + 
		          "` = ? WHERE `UUID` = ?", text, id.toString());
		        update("UPDATE `UltimateBungee` SET `PlayerName` = ? WHERE `UUID` = ?", name, id.toString());
	      }
	      else
	      {
	        update("INSERT INTO `UltimateBungee` (`UUID`, `PlayerName`, `" + o.toString() + 
	          "`) VALUES (?, ?, ?);", id.toString(), name, text);
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  /**
	   * Same flow as the text overload; the int goes in as a quoted literal on update and as a
	   * text parameter on insert.
	   */
	  public static void setValue(UUID id, String name, SQLOption o, int value)
	  {
	    if(!enabled) {return;}
	    if(id == null){return;}
	    try{
	      ResultSet rs = statement.executeQuery("SELECT UUID FROM `UltimateBungee` WHERE UUID='" + id.toString() + "'");
	      if (rs.next())
	      {
	        statement.executeUpdate("UPDATE `UltimateBungee` SET `" + o.toString() + "` = '" + value + "' WHERE `UUID` = '" + id.toString() + "'");
	        update("UPDATE `UltimateBungee` SET `PlayerName` = ? WHERE `UUID` = ?", name, id.toString());
	      }
	      else
	      {
	        update("INSERT INTO `UltimateBungee` (`UUID`, `PlayerName`, `" + o.toString() + "`) VALUES (?, ?, ?);", id.toString(), name, String.valueOf(value));
	      }

	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  /**
	   * Returns 0 when disabled, when there is no statement, or when no row exists, so a stored 0
	   * and a missing player look the same. A failed query reconnects and throws.
	   */
	  public static int getValue(UUID id, SQLOption o) throws SQLException
	  {
		  if (!enabled)
			  return 0;
		  int result = 0;
		  ResultSet rs;
		  if (statement != null) {
			  try {
				  rs = statement.executeQuery("SELECT " + o.toString() + " FROM `UltimateBungee` WHERE UUID= '" + id.toString() + "'");
				  if (rs.next()) {
					  rs.findColumn(o.toString());
					  // getInt gives 0 for SQL NULL, though the table declares these columns NOT
					  // NULL.
					  result = rs.getInt(o.toString());
					  return result;
				  } else {
					  rs.close();
					  return result;
				  }
			  } catch (Exception e) {
				  init();
				  // Any failure, not only SQLException, is wrapped, after init has tried to
				  // reconnect.
				  throw new SQLException(e);
			  }
		  }else{
			  return result;
		  }
	  }

	/**
	 * Returns null when disabled, when there is no statement, or when no row exists. A failed query
	 * reconnects and throws.
	 */
	public static String getDataValue(UUID id, SQLOption o) throws SQLException {
		if (!enabled)
			return null;
		String result = null;
		ResultSet rs;
		if (statement != null) {
			try {
				rs = statement.executeQuery("SELECT " + o.toString() + " FROM `UltimateBungee` WHERE UUID= '" + id.toString() + "'");
				if (rs.next()) {
					rs.findColumn(o.toString());
					// Read as text, so a counter comes back as, for example, "3".
					result =  rs.getString(o.toString());
					return result;
				} else {
					rs.close();
					return result;
				}
			} catch (Exception e) {
				init();
				throw new SQLException(e);
			}
		}else{
			return result;
		}
	}

	/**
	 * Returns a map from ranks 1 to size onto player names, highest value of the chosen column
	 * first. Returns null when o is null, when disabled or when statement is null. With size 3 and
	 * players A, B and C in descending order, the result is {1:"A", 2:"B", 3:"C"}. A failed first
	 * query reconnects and rethrows; later failures throw without reconnecting.
	 */
	public static HashMap<Integer, String> getTopPlayers(SQLOption o, int size) throws SQLException
	  {
	    if(o == null){return null;}
	    if(!enabled){return null;}
	    ArrayList<String> Name = new ArrayList<String>();
	    ArrayList<String> Score = new ArrayList<String>();
	    if ( statement != null ){
	      ResultSet rs = null;
	      try {
            // size goes into LIMIT as it is; 0 yields an empty map.
            rs = statement.executeQuery("SELECT PlayerName" + " FROM `UltimateBungee` ORDER BY `" + o.toString() + "` DESC LIMIT 0, " + size); }
	      catch (SQLException e) {
	         init();
	         throw e;
	         }
	      rs.findColumn("PlayerName");
	      while (rs.next()) Name.add(rs.getString("PlayerName"));
	      // A second statement, as a new query on the shared one would close rs.
	      ResultSet  scoreRs =  c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT "+ o.toString() + " FROM `UltimateBungee`");
	      if(scoreRs ==null){return null;}
	      scoreRs.findColumn(o.toString());
	      // The second query has no ORDER BY, so these are the last rows, up to three, in whatever
	      // order the database returns them.
	      if(scoreRs.last() == true)Score.add(scoreRs.getString(o.toString()));
              if(scoreRs.previous()) Score.add( scoreRs.getString(o.toString()));
              if(scoreRs.previous())Score.add(scoreRs.getString(o.toString()));
	      HashMap<Integer, String> TopPlayers =  new HashMap<Integer, String>();

              for(int i =1; Name.size() >= i; i++){
                  if(i == 1){
                      // The put after this block writes key i again, so the final value for key 1
                      // is Name.get(0), not the "name:score" text built here.
                      if(rs.last() == true) {
						  if(scoreRs.last() ==true){
							  TopPlayers.put(i, rs.getString("PlayerName") + ":" + scoreRs.getString(o.toString()));
						  }
					  }
                  }
                 TopPlayers.put(i, Name.get(i - 1));
              }
	     // Closes the extra statement through its result set; the shared statement stays open for
	     // later calls.
	     rs.close();
	      scoreRs.getStatement().close();
	      return TopPlayers;
	    }
        return null;
	  }

}
