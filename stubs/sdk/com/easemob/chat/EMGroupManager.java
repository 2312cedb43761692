// Stand-in for the Easemob chat SDK (com.easemob): group manager. The chat server stand-in keeps no
// groups (the app creates none), so there is nothing to load.
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
