/*
 * Yamler-backed language config that holds the friend-system texts. setDefaults fills them by
 * delegating to FriendTextData.
 */
package com.bravimex.bungee.config;

import com.bravimex.bungee.objects.FriendTextData;

import net.cubespace.Yamler.Config.Config;

public class LanguageConfig extends Config {

	
	private FriendTextData FriendSystem = new FriendTextData();

	public void setDefaults() {
		FriendSystem.setDefaults();
	}


	public FriendTextData getFriendSystem() {
		return FriendSystem;
	}


	public void setFriendSystem(FriendTextData friendSystem) {
		FriendSystem = friendSystem;
	}

	
	
}
