/*
 * Holds the friend system's command words and message templates as a Yamler Config, so each field
 * is a stored setting, and setDefaults fills them with the shipped English texts. The getters hand
 * out the live lists and map, so a caller that edits them edits this object. The templates use "&"
 * colour codes and the markers "&player&" and "&server&" for values filled in later.
 */
package com.bravimex.bungee.objects;

import java.util.ArrayList;
import java.util.HashMap;

import net.cubespace.Yamler.Config.Comment;
import net.cubespace.Yamler.Config.Config;

public class FriendTextData extends Config {

	/**
	 * Top-level command words; setDefaults gives "friend" and "friends".
	 */
	@Comment("The spaces is is quite important ( hi)")
	private ArrayList<String> MainCommands = new ArrayList<String>();
	/**
	 * Sub-command words; setDefaults gives add, accept, visit and remove in that order.
	 */
	private ArrayList<String> FriendCommands = new ArrayList<String>();
	/**
	 * Message lists keyed by sub-command name ("Help", "Add", "Visit", "Accept", "Remove"). The
	 * lists have no keys of their own, so a message is known only by its position, and inserting
	 * one shifts every later one. The name differs by one letter from FriendsMessages below.
	 */
	private HashMap<String, ArrayList<String>> FriendMessages = new HashMap<String, ArrayList<String>>();
	/**
	 * General friend texts such as chat prefixes, the online-friends listing and login and logout
	 * notices, also known only by position.
	 */
	@Comment("Don not forget the s at the the end at friends")
	private ArrayList<String> FriendsMessages = new ArrayList<String>();
	

	public ArrayList<String> getMainCommands() {
		return MainCommands;
	}
	public void setMainCommands(ArrayList<String> mainCommands) {
		MainCommands = mainCommands;
	}
	public ArrayList<String> getFriendCommands() {
		return FriendCommands;
	}
	public void setFriendCommands(ArrayList<String> friendCommands) {
		FriendCommands = friendCommands;
	}
	public HashMap<String, ArrayList<String>> getFriendMessages() {
		return FriendMessages;
	}
	public void setFriendMessages(HashMap<String, ArrayList<String>> friendMessages) {
		FriendMessages = friendMessages;
	}
	public ArrayList<String> getFriendsMessages() {
		return FriendsMessages;
	}
	public void setFriendsMessages(ArrayList<String> friendsMessages) {
		FriendsMessages = friendsMessages;
	}
	/**
	 * Appends rather than replaces, so it belongs on a freshly built object. A second call leaves
	 * each of the three plain lists holding every default twice, while the five map entries are
	 * replaced by new lists.
	 */
	public void setDefaults() {
		this.MainCommands.add("friend");
		this.MainCommands.add("friends");
		this.FriendCommands.add("add");
		this.FriendCommands.add("accept");
		this.FriendCommands.add("visit");
		this.FriendCommands.add("remove");
		ArrayList<String> Help = new ArrayList<String>();
		Help.add("&2********************** &aFriends Help &2**********************");
		Help.add("&a - /friend add <player> - &7Add a players as a friend.");
		Help.add("&a - /friend accept <player> - &7Accept a friend invitation.");
		Help.add("&a - /friend remove <player> - &7Remove a friend.");
		Help.add("&a - /friends - &7Shows a list of your online friends.");
		Help.add("&a - /friends msg - &7Send a message to all your friends. Note, you can also use /msg <player> to only a private message to one player");
		FriendMessages.put("Help", Help);
		ArrayList<String> Add = new ArrayList<String>();
		Add.add("&cThe player need to have logged into the server at least one time!");
		// Texts that end in a space, like this one, or start with one, like " is not your friend",
		// read as fragments joined to a player name, so the spaces are part of the text.
		Add.add("&cYou are already friend with ");
		Add.add("&cYou have already sent a friend request to ");
		Add.add("&aFriend request has been sent successfully");
		Add.add("&aNew friend request from &player&! Type /friend accept &player& to accept it");
		Add.add("&cThe player need to have logged into the server at least one time!");
		FriendMessages.put("Add", Add);
		ArrayList<String> Visit = new ArrayList<String>();
		Visit.add("&cThats a typo, use /friend visit <player>");
		Visit.add("&cCan not find the player on the network!");
		FriendMessages.put("Visit", Visit);
		ArrayList<String> Accept = new ArrayList<String>();
		Accept.add("&cCan not find the player in the database!");
		Accept.add("&cYou are already friend with ");
		Accept.add(" has never sent you a friend request");
		Accept.add("&aYou are now friend with ");
		Accept.add(" accepted your friend invitation");
		FriendMessages.put("Accept", Accept);
		ArrayList<String> Remove = new ArrayList<String>();
		Remove.add("&cCant find the player in the database!");
		Remove.add(" is not your friend");
		Remove.add("&aYou removed &player& as a friend!");
		Remove.add(" removed you as a friend!");
		FriendMessages.put("Remove", Remove);
		
		//Friend messages
		this.FriendsMessages.add("&a[Friend] &7&player&&7:");
		this.FriendsMessages.add("&a[me -> Friends]&7:");
		// A header, then the per-friend line with &player& and &server&, then the text for an
		// empty list.
		this.FriendsMessages.add("&2********************** &aOnline Friends &2**********************");
		this.FriendsMessages.add(" - &a&player&, he is online at server &server&. &7Type /friend visit &player& to visit him");
		this.FriendsMessages.add("&aHmm, looks like you dont have any friends on this server yet");
		this.FriendsMessages.add("&aYour friend &player& just logged in to the server");
		this.FriendsMessages.add("&cYour friend &player& just left the server");
		this.FriendsMessages.add("&a[me -> Friends] &7");
		this.FriendsMessages.add("&bNone of your friends is online at the network");
	}
}
