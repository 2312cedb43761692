package com.synolix.lfy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilsTest {

	/** Passwords travel as lowercase hex MD5 of the UTF-8 text. */
	@Test
	public void md5() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", CommonUtils.MD5("123456"));
	}

	@Test
	public void mobileNumbers() {
		assertTrue(CommonUtils.isMobileNum("13800138000"));
		assertTrue(CommonUtils.isMobileNum("19912345678"));
		assertFalse(CommonUtils.isMobileNum("12800138000"));
		assertFalse(CommonUtils.isMobileNum("1380013800"));
		assertFalse(CommonUtils.isMobileNum("138001380001"));
		assertFalse(CommonUtils.isMobileNum("1380013800a"));
	}

	/** OneMobileActivity ignores a second tap on the speak button within 800 ms. */
	@Test
	public void fastDoubleClick() {
		assertFalse(CommonUtils.isFastDoubleClick());
		assertTrue(CommonUtils.isFastDoubleClick());
	}

	/** LfySettingActivity offers cleaning unless the size reads "0.0Byte". */
	@Test
	public void cacheSizeText() {
		assertEquals("0.0Byte", DataCleanManager.getFormatSize(0));
		assertEquals("1.50KB", DataCleanManager.getFormatSize(1536));
		assertEquals("5.00MB", DataCleanManager.getFormatSize(5 * 1024 * 1024));
	}
}
