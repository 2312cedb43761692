/*
 * Links the app to the chat SDK through one helper object: every constructor call stores itself as
 * the instance getInstance() returns, so the most recently constructed helper wins. onInit must
 * run before the account, model or notifier getters, because hxModel is built there by the
 * subclass's createModel(). The account name and password are kept through the model, and the user
 * counts as logged in while both are stored. A contacts-synced flag is set by the sync methods and
 * cleared by logout. That flag decides whether notifyForRecevingEvents tells the SDK the app is
 * ready.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 应用与环信 SDK 之间的帮助层：初始化、帐号、登录状态、同步状态和提醒。创建的第一个实例即 getInstance()。
 */
public abstract class HXSDKHelper {

	/**
	 * Null until some subclass is constructed; each later construction overwrites it.
	 */
	private static HXSDKHelper me;

	protected Context appContext;
	protected HXSDKModel hxModel;
	private HXNotifier notifier;
	/** 好友列表已与服务器同步，此后才开始接收联系人事件 */
	private boolean contactsSynced;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		appContext = context;
		// createModel runs after appContext is set, so a subclass can use appContext inside it, as
		// DemoHXSDKHelper does.
		hxModel = createModel();
		notifier = new HXNotifier(context);
		HXPreferenceUtils.init(context);
		EMChat.getInstance().init(context);
	}

	protected abstract HXSDKModel createModel();

	public Context getAppContext() {
		return appContext;
	}

	public HXSDKModel getModel() {
		return hxModel;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public String getHXId() {
		return hxModel.getHXId();
	}

	public void setHXId(String hxId) {
		hxModel.saveHXId(hxId);
	}

	public String getPassword() {
		return hxModel.getPwd();
	}

	public void setPassword(String password) {
		hxModel.savePassword(password);
	}

	/** 登录成功（保存了用户名和密码）后直到退出登录，重启应用后依然 */
	public boolean isLogined() {
		// The account name survives logout and only the password is cleared, so after logout this
		// returns false because getPwd gives null.
		return getHXId() != null && getPassword() != null;
	}

	/** 退出聊天服务器并清除密码；callback 可为 null */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// With the flag cleared, notifyForRecevingEvents does nothing until a later sync reports
		// success.
		contactsSynced = false;
		setPassword(null);
		// The callback gets onSuccess right away on the calling thread, after the local state is
		// cleared.
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void notifyContactsSyncListener(boolean success) {
		// A failed sync (false) also clears a flag that was set earlier.
		contactsSynced = success;
	}

	public void setisContactsSyncedWithServer() {
		contactsSynced = true;
	}

	/** 聊天服务器上没有群组（应用不建群），没有需要同步的群组 */
	public boolean isGroupsSyncedWithServer() {
		return true;
	}

	/** 好友已同步时，让 SDK 开始投递联系人事件 */
	public void notifyForRecevingEvents() {
		if (contactsSynced) {
			EMChat.getInstance().setAppInited();
		}
	}
}
