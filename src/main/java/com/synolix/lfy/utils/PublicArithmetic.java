/*
 * Classifies a string by whether it holds Han characters, ASCII letters, both or neither. One scan
 * sets two flags, and the pair of flags picks the code. Accented or full-width letters count as
 * neither.
 */
package com.synolix.lfy.utils;

/**
 * 判断搜索内容的语种
 */
public class PublicArithmetic {

	/**
	 * 0：只有汉字（可带数字、空格、标点）；1：只有英文字母（可带数字、空格、标点）；
	 * 2：既无汉字也无字母（如纯数字）；3：汉字和字母混合
	 */
	public int isWhat(String str) {
		boolean chinese = false;
		boolean english = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				chinese = true;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				english = true;
			}
		}
		if (chinese && english) {
			return 3;
		} else if (chinese) {
			return 0;
		} else if (english) {
			return 1;
		}
		return 2;
	}
}
