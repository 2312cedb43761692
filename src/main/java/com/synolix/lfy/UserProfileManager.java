package com.synolix.lfy;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.synolix.lfy.domain.FriendsUser;

/**
 * 当前用户和好友的资料
 */
public class UserProfileManager {

	/** 好友的昵称、头像已随好友列表从服务器取到 */
	private boolean contactInfosSynced;

	/** 当前用户：用户名、昵称（未设置时为用户名）和头像 */
	public FriendsUser getCurrentUserInfo() {
		FriendsUser me = new FriendsUser(HXSDKHelper.getInstance().getHXId());
		String nick = HXPreferenceUtils.getInstance().getCurrentUserNick();
		me.setNick(nick != null ? nick : me.getUsername());
		me.setAvatar(HXPreferenceUtils.getInstance().getCurrentUserAvatar());
		return me;
	}

	public void notifyContactInfosSyncListener(boolean success) {
		contactInfosSynced = success;
	}
}
