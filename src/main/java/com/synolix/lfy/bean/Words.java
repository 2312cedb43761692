/*
 * Holds one phrase pair; SQLiteDom fills one instance per row of its words table.
 */
package com.synolix.lfy.bean;

/**
 * 场景短语：一句中文和它的英文
 */
public class Words {
	private String chinese;

	private String english;

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}
}
