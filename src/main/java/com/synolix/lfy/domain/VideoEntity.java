/*
 * Plain data holder for one video's ID, title, duration, path and size.
 */
package com.synolix.lfy.domain;

public class VideoEntity {
	public int ID;
	public String title;
	public int duration;
	public String filePath;
	public int size;
}
