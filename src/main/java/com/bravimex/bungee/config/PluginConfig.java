/*
 * Holds the plugin's main settings as a Yamler config, where each field is saved as a YAML key and
 * the @Comment and @Comments annotations are written above it. setDefaults seeds per-server RCON
 * and vote entries from the proxy's server list, plus example alias, restart, shutdown, whitelist
 * and permission values. Other classes read and change the settings through the getters and
 * setters. Whitelist and Gmaintenance are also public, so callers reach them directly. Changes
 * last only after the config is saved.
 */
package com.bravimex.bungee.config;

import com.bravimex.bungee.objects.FriendData;
import com.bravimex.bungee.objects.aliasData;
import com.bravimex.bungee.objects.maintenanceData;
import com.bravimex.bungee.objects.rconData;
import com.bravimex.bungee.objects.restartData;
import com.bravimex.bungee.objects.shutdownData;
import com.bravimex.bungee.objects.sqlData;
import com.bravimex.bungee.objects.voteData;
import com.bravimex.bungee.objects.whitelistData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cubespace.Yamler.Config.Comment;
import net.cubespace.Yamler.Config.Comments;
import net.cubespace.Yamler.Config.Config;
import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.config.ServerInfo;

public class PluginConfig extends Config {

	/**
	 * Maps server name to RCON settings. Defaults use each server's host and port joined by a
	 * space, with the password "pass".
	 */
	@Comment("This is need to communicate between servers")
	private HashMap<String, rconData> RCONConfig = new HashMap<>();
	
	@Comments({"",""})
	@Comment("This is used to store vote and friends data")
	private sqlData SQLConfig = new sqlData();
	private boolean VoteSystemEnabled = true;
	
	/**
	 * Maps server name to vote settings. Each default entry has one broadcast command and rewards
	 * keyed at 10 and 100.
	 */
	@Comments({"", "", "The vote config, dont forget to add port and ip in the vote-config.txt"})
	private HashMap<String, voteData> VoteConfig = new HashMap<>();
	
	@Comments({"","","Command config"})
	private aliasData Alias = new aliasData();
	
	@Comments({"", "Use lowercase here"})
	private ArrayList<String> DisabledCommands = new ArrayList<>();
	
	
	@Comment("")
	private restartData Grestart = new restartData();
	@Comment("")
	private shutdownData Gshutdown = new shutdownData();
	
	
	@Comments({"", "Please take not that this is case sensitive"})
	private FriendData Friend = new FriendData();

	
	/**
	 * Public as well as exposed through getWhitelist. The whitelist command edits Whitelisted
	 * through this field directly and stores UUID strings in it.
	 */
	@Comments({"","","Whitelist config Warning, do not enter username in Whitelisted. Use uuid or /gwhitelist add <player>"})
	public whitelistData Whitelist = new whitelistData();
	
	@Comments({"","","You will need to have the permisson ultimatebungee.bypass.maintenance to login to the server when the server is in maintenance mode."})
	public maintenanceData Gmaintenance = new maintenanceData();
	
	
	@Comments({"", "", "Messages"})
	private String ServerGoesDown = "[ServerName] &cThe server you was on went down >>";

	/**
	 * The vote command shows this text to players after replacing each & with §.
	 */
	private String VoteCommandMessage = "&aClick here to vote for the server &bwww.xxx.xx";
	
	/**
	 * Maps player name to permission nodes. The defaults give three sample players the grestart
	 * and gmaintenance nodes.
	 */
	@Comments({"","","This works like the config in the bungeecord config file.", "It is used for people that cant manage to use the config file"})
	private HashMap<String, List<String>> SimplePermissions = new HashMap<>();
	
	
	/**
	 * The loop runs once for each server the proxy knows. RCON and vote entries are added per
	 * server, while the alias, restart, shutdown and whitelist objects are rebuilt and reassigned
	 * on every pass, so the identical copies from the last pass remain. With no servers
	 * configured, none of these is replaced and only the permission samples are added.
	 */
	public void setDefaults() {
		
		for(Map.Entry<String, ServerInfo> e : BungeeCord.getInstance().getServers().entrySet()){
			rconData rd = new rconData();
			rd.setRCONIp(e.getValue().getAddress().getHostString() + " " + e.getValue().getAddress().getPort());
			rd.setRCONPassword("pass");
			RCONConfig.put(e.getKey(), rd);
			
			voteData vd = new voteData();
			vd.getCommandsToRun().BukkitServers.add("broadcast &player& has now voted for us 10 times!");
			vd.Rewards.put(10, Arrays.asList("manuadd &player& Voter", "broadcast &player& has now voted for us 10 times! "));
			vd.Rewards.put(100, Arrays.asList("manuadd &player& SuperVoter", " broadcast &player& has now voted for us 100 times!"));
			
			VoteConfig.put(e.getKey(), vd);
			
			aliasData ad = new aliasData();
			ad.LocalServerCommands.add("Faction, /warp faction");
			ad.LocalServerCommands.add("Lobby, /warp lobby");
			ad.LocalServerCommands.add("Hub, /warp hub");
			
			ad.ProxyServerCommands.add("list, /glist");
			ad.ProxyServerCommands.add("stop, /end");
			
			ad.LocalServerCommands.add("r, /msg");
			ad.LocalServerCommands.add("m, /msg");
			ad.LocalServerCommands.add("message, /msg");
			ad.LocalServerCommands.add("reply, /msg");
			
			setAlias(ad);
			
			restartData reD = new restartData();
			reD.BukkitServers.add("kickall &cThe server is restarting, come back in a few seconds!");
			reD.BukkitServers.add("restart");
			reD.Proxy.add("end");
			
			Grestart = reD;
			
			shutdownData sD = new shutdownData();
			sD.BukkitServers.add("kickall &cThe server closed, come back later!");
			sD.BukkitServers.add("stop");
			sD.Proxy.add("end");
			
			Gshutdown = sD;
			
			
			whitelistData wD = new whitelistData();
			wD.setWhitelist_Enabled(false);
			wD.setWhitelistKickMessage("&cWe are currently doing maintenance on the network");
			
			setWhitelist(wD);
			
		}
		
		// One list instance backs all three entries. Arrays.asList makes it fixed-size, so adding
		// to any player's list at runtime throws UnsupportedOperationException.
		List<String> list = Arrays.asList("ultimatebungee.grestart", "ultimatebungee.gmaintenance");
		
		SimplePermissions.put("player1", list);
		SimplePermissions.put("player2", list);
		SimplePermissions.put("player3", list);
		
		
	}

	
	public String getVoteCommandMessage() {
		return VoteCommandMessage;
	}

	public void setVoteCommandMessage(String voteCommandMessage) {
		VoteCommandMessage = voteCommandMessage;
	}


	public aliasData getAlias() {
		return Alias;
	}


	public void setAlias(aliasData alias) {
		Alias = alias;
	}



	public HashMap<String, rconData> getRCON_Config() {
		return RCONConfig;
	}
	public void setRCON_Config(HashMap<String, rconData> rCON_Config) {
		RCONConfig = rCON_Config;
	}
	public boolean isVoteSystemEnabled() {
		return VoteSystemEnabled;
	}
	public void setVoteSystemEnabled(boolean voteSystemEnabled) {
		VoteSystemEnabled = voteSystemEnabled;
	}
	public HashMap<String, voteData> getVoteConfig() {
		return VoteConfig;
	}
	public void setVoteConfig(HashMap<String, voteData> voteConfig) {
		VoteConfig = voteConfig;
	}
	public String getServerGoesDown() {
		return ServerGoesDown;
	}
	public void setServerGoesDown(String serverGoesDown) {
		ServerGoesDown = serverGoesDown;
	}

	
	public sqlData getSQL_Config() {
		return SQLConfig;
	}

	public void setSQL_Config(sqlData sQL_Config) {
		SQLConfig = sQL_Config;
	}

	public restartData getGrestart() {
		return Grestart;
	}


	public void setGrestart(restartData grestart) {
		Grestart = grestart;
	}


	public shutdownData getGshutdown() {
		return Gshutdown;
	}


	public void setGshutdown(shutdownData gshutdown) {
		Gshutdown = gshutdown;
	}


	/**
	 * Returns the live object, so changes made through it appear in the next save.
	 */
	public whitelistData getWhitelist() {
		return Whitelist;
	}


	public void setWhitelist(whitelistData whitelist) {
		Whitelist = whitelist;
	}


	public FriendData getFriend() {
		return Friend;
	}


	public void setFriend(FriendData friend) {
		Friend = friend;
	}
	
	public ArrayList<String> getDisabledCommands() {
		return DisabledCommands;
	}


	public void setDisabledCommands(ArrayList<String> disabledCommands) {
		DisabledCommands = disabledCommands;
	}


	public maintenanceData getGmaintenance() {
		return Gmaintenance;
	}


	public void setGmaintenance(maintenanceData gmaintenance) {
		Gmaintenance = gmaintenance;
	}


	public HashMap<String, List<String>> getSimplePermissions() {
		return SimplePermissions;
	}


	public void setSimplePermissions(HashMap<String, List<String>> simplePermissions) {
		SimplePermissions = simplePermissions;
	}
	
	
}
