/*
 * Plain bean holding a child entry's id, its category id, a name and a heat count, with a getter
 * and setter for each.
 */
package com.synolix.lfy.bean;

public class Child {
	private Integer childId;

	/**
	 * Uses boxed Integer values, so every field stays null until set.
	 */
	private Integer categroyId;

	private String childName;

	private Integer childHeat;

	public Integer getChildId() {
		return childId;
	}

	public void setChildId(Integer childId) {
		this.childId = childId;
	}

	public Integer getCategroyId() {
		return categroyId;
	}

	public void setCategroyId(Integer categroyId) {
		this.categroyId = categroyId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public Integer getChildHeat() {
		return childHeat;
	}

	public void setChildHeat(Integer childHeat) {
		this.childHeat = childHeat;
	}
}
