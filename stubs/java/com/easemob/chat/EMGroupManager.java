// Stand-in for the EaseMob chat SDK's group manager, written from the app's calls (not the real SDK).
// The app has no group chat, so there are no groups to load.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager sInstance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	/** Loads the logged-in user's groups: there are none; fails when nobody is logged in. */
	public void loadAllGroups() {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new IllegalStateException("not logged in");
		}
	}
}
