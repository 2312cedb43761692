/*
 * Plain bean for one collected translation: the user id, source and translated text, creation time
 * as a string and a record id. Each field has a getter and setter.
 */
package com.synolix.lfy.bean;

public class CollectList {

	private int user_id;
	private String src_content;
	private String des_content;
	/**
	 * The creation time is held as text, so any parsing is left to the code that reads it.
	 */
	private String create_time;
	private int id;
	public int getUser_id() {
		return user_id;
	}
	public String getSrc_content() {
		return src_content;
	}
	public String getDes_content() {
		return des_content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public int getId() {
		return id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public void setSrc_content(String src_content) {
		this.src_content = src_content;
	}
	public void setDes_content(String des_content) {
		this.des_content = des_content;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setId(int id) {
		this.id = id;
	}

}
