/*
 * ORMLite entity for one line of a one-device conversation in the one_mobile table; each field
 * maps to a column of the same name.
 */
package com.synolix.lfy.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一机对话的一条记录（OneMobileActivity），direction 为 "left" 或 "right"
 */
@DatabaseTable(tableName = "one_mobile")
public class OneMobileDB {
	/**
	 * Filled in by ORMLite when the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Owner of the record, used to load only that user's history.
	 */
	@DatabaseField
	private String username;
	@DatabaseField
	private String text;
	@DatabaseField
	private String translation;
	/**
	 * Which side of the conversation the line is drawn on.
	 */
	@DatabaseField
	private String direction;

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

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}
