/*
 * Reads and writes friend notifications in the invites table. That table lives in the same
 * per-account database file as the contacts, opened through UserDao.database. Each call fetches
 * that database again, so a change of account is picked up automatically.
 */
package com.synolix.lfy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.synolix.lfy.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请等联系人通知，与通讯录同在当前聊天帐号的数据库（UserDao.database）
 */
public class InviteMessgeDao {

	private final Context context;

	public InviteMessgeDao(Context context) {
		// Keeps the application context, because UserDao.database compares contexts by identity
		// and reopens its helper whenever a different one arrives.
		this.context = context.getApplicationContext();
	}

	/** 保存通知并把得到的 id 记入 msg */
	public void saveMessage(InviteMessage msg) {
		ContentValues v = new ContentValues();
		v.put("username", msg.getFrom());
		v.put("time", msg.getTime());
		v.put("reason", msg.getReason());
		// The enum is stored by name and read back with valueOf, so renaming a constant would make
		// older rows fail to load.
		v.put("status", msg.getStatus().name());
		// SQLite's insert returns the new row id, or -1 on failure; updateMessage later relies on
		// this id.
		msg.setId((int) UserDao.database(context).insert(UserDao.TABLE_INVITES, null, v));
	}

	/** 把 msg 现在的状态写回数据库 */
	public void updateMessage(InviteMessage msg) {
		ContentValues v = new ContentValues();
		v.put("status", msg.getStatus().name());
		UserDao.database(context).update(UserDao.TABLE_INVITES, v, "id = ?", new String[] { String.valueOf(msg.getId()) });
	}

	/** 全部通知，新的在前 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor c = UserDao.database(context).rawQuery(
				"SELECT id, username, time, reason, status FROM " + UserDao.TABLE_INVITES + " ORDER BY time DESC, id DESC",
				null);
		try {
			while (c.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(c.getInt(0));
				msg.setFrom(c.getString(1));
				msg.setTime(c.getLong(2));
				msg.setReason(c.getString(3));
				msg.setStatus(InviteMessage.InviteMesageStatus.valueOf(c.getString(4)));
				msgs.add(msg);
			}
		} finally {
			c.close();
		}
		return msgs;
	}

	/** 删除来自 from 的全部通知 */
	public void deleteMessage(String from) {
		// Removes every row from that user, whatever its status.
		UserDao.database(context).delete(UserDao.TABLE_INVITES, "username = ?", new String[] { from });
	}
}
