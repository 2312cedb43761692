/*
 * ORMLite entity for one interpretation record in the interpret_record table; each field maps to a
 * column of the same name.
 */
package com.synolix.lfy.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 同声传译的一条记录：iscollected 为 "Y"/"N"，serverId 为服务器上收藏的 id（未收藏为 -1），
 * filename 为录音文件名
 */
@DatabaseTable(tableName = "interpret_record")
public class InterpretRecordDB {
	/**
	 * ORMLite fills this in on create; the fragment uses it as the row key for updates and
	 * deletes.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Owner of the record; InterpretFragment uses "robot" when nobody is logged in.
	 */
	@DatabaseField
	private String username;
	@DatabaseField
	private String text;
	@DatabaseField
	private String translation;
	@DatabaseField
	private String filename;
	/**
	 * InterpretFragment compares this with the string "Y".
	 */
	@DatabaseField
	private String iscollected;
	/**
	 * Set from the collect response's data and sent back when uncollecting.
	 */
	@DatabaseField
	private int serverId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getIscollected() {
		return iscollected;
	}

	public void setIscollected(String iscollected) {
		this.iscollected = iscollected;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}
