/*
 * Product image entry filled by Gson from matching JSON keys; read-only.
 */
package com.synolix.lfy.bean;

/**
 * 产品介绍图片：name 为文件名，photopath 为服务器图片路径。
 */
public class ProductPresentationBean {
	private String name;
	private String photopath;

	public String getName() {
		return name;
	}

	public String getPhotopath() {
		return photopath;
	}
}
