/*
 * Keeps the local contact list for whichever chat account is logged in. Each account gets its own
 * file, named after the account. database() is the single entry point, shared with
 * InviteMessgeDao. It holds one static helper and swaps it when the account or context changes, so
 * every read and write lands in the current account's file.
 */
package com.synolix.lfy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;
import com.synolix.lfy.domain.FriendsUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地通讯录（好友和两个固定项）；每个聊天帐号一个数据库文件
 */
public class UserDao {

	static final String TABLE_CONTACTS = "contacts";
	static final String TABLE_INVITES = "invite_messages";

	/**
	 * Static and shared by every instance; guarded by the synchronized database().
	 */
	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	private final Context context;

	public UserDao(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 当前登录聊天帐号的数据库，帐号变了就换文件 */
	static synchronized SQLiteDatabase database(Context context) {
		String name = EMChatManager.getInstance().getCurrentUser() + "_chat.db";
		// A new helper is opened when none exists, when the context differs by identity, or when
		// another account's file name is needed. The old helper is closed first.
		if (helper == null || helperContext != context || !name.equals(helper.getDatabaseName())) {
			if (helper != null) {
				helper.close();
			}
			helperContext = context;
			helper = new SQLiteOpenHelper(context, name, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + TABLE_CONTACTS
							+ " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT, header TEXT)");
					db.execSQL("CREATE TABLE " + TABLE_INVITES + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ " username TEXT, time INTEGER, reason TEXT, status TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	/** 用整个列表替换本地通讯录 */
	public void saveContactList(List<FriendsUser> contactList) {
		SQLiteDatabase db = database(context);
		// Clearing and refilling commit together. If an exception escapes, endTransaction rolls
		// back and the old list remains.
		db.beginTransaction();
		try {
			db.delete(TABLE_CONTACTS, null, null);
			for (FriendsUser user : contactList) {
				db.replace(TABLE_CONTACTS, null, values(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Keyed by username, so the order is lost; ContactAdapter re-sorts for display.
	 */
	public Map<String, FriendsUser> getContactList() {
		Map<String, FriendsUser> users = new HashMap<String, FriendsUser>();
		Cursor c = database(context).rawQuery("SELECT username, nick, avatar, header FROM " + TABLE_CONTACTS, null);
		try {
			while (c.moveToNext()) {
				FriendsUser user = new FriendsUser(c.getString(0));
				user.setNick(c.getString(1));
				user.setAvatar(c.getString(2));
				user.setHeader(c.getString(3));
				users.put(user.getUsername(), user);
			}
		} finally {
			c.close();
		}
		return users;
	}

	public void saveContact(FriendsUser user) {
		// replace inserts, or overwrites the row with the same username.
		database(context).replace(TABLE_CONTACTS, null, values(user));
	}

	public void deleteContact(String username) {
		database(context).delete(TABLE_CONTACTS, "username = ?", new String[] { username });
	}

	/** 群头像图片名；本应用不建群（聊天服务器没有群组），始终为 null */
	public String getGroupAvatar(String groupid) {
		return null;
	}

	/**
	 * unreadMsgCount is not stored, so it reads back as 0.
	 */
	private static ContentValues values(FriendsUser user) {
		ContentValues v = new ContentValues();
		v.put("username", user.getUsername());
		v.put("nick", user.getNick());
		v.put("avatar", user.getAvatar());
		v.put("header", user.getHeader());
		return v;
	}
}
