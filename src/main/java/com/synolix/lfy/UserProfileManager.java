/*
 * Builds the current user's profile from the helper's stored account name plus the nickname and
 * avatar in HXPreferenceUtils, so both must be initialised first.
 */
package com.synolix.lfy;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.synolix.lfy.domain.FriendsUser;

/**
 * 当前用户和好友的资料
 */
public class UserProfileManager {

	/** 当前用户：用户名、昵称（未设置时为用户名）和头像 */
	public FriendsUser getCurrentUserInfo() {
		FriendsUser me = new FriendsUser(HXSDKHelper.getInstance().getHXId());
		String nick = HXPreferenceUtils.getInstance().getCurrentUserNick();
		// Only a null nickname falls back to the username; an empty one is kept as it is.
		me.setNick(nick != null ? nick : me.getUsername());
		me.setAvatar(HXPreferenceUtils.getInstance().getCurrentUserAvatar());
		return me;
	}

	/** 好友的昵称、头像已随好友列表从服务器取到；本应用没有等待它的地方 */
	public void notifyContactInfosSyncListener(boolean success) {
	}
}
