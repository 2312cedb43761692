/*
 * Adds to the helper an in-memory contact map backed by UserDao, plus a UserProfileManager made on
 * first use. The map is loaded from the database on its first read. Logout drops the map so the
 * next read loads it again.
 */
package com.synolix.lfy;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.HXSDKModel;
import com.synolix.lfy.db.UserDao;
import com.synolix.lfy.domain.FriendsUser;

import java.util.Map;

/**
 * 本应用的 HXSDKHelper：内存中的通讯录（首次读取时从本地数据库载入）和用户资料管理
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	private Map<String, FriendsUser> contactList;
	private UserProfileManager userProManager;

	@Override
	protected HXSDKModel createModel() {
		// Called from onInit after appContext is set.
		return new DemoHXSDKModel(appContext);
	}

	public synchronized Map<String, FriendsUser> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	public synchronized void setContactList(Map<String, FriendsUser> contactList) {
		this.contactList = contactList;
	}

	/** 保存或更新一个联系人，内存和数据库都写 */
	public void saveContact(FriendsUser user) {
		// getContactList loads the map first if needed; an entry with the same username replaces
		// the old one in memory.
		getContactList().put(user.getUsername(), user);
		new UserDao(appContext).saveContact(user);
	}

	public synchronized UserProfileManager getUserProfileManager() {
		if (userProManager == null) {
			userProManager = new UserProfileManager();
		}
		return userProManager;
	}

	@Override
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		// Dropped before the base logout runs, so the next getContactList rereads the database.
		setContactList(null);
		super.logout(unbindDeviceToken, callback);
	}
}
