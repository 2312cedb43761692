/*
 * Pins isWhat's codes on sample texts: 0 for Chinese, 1 for an English sentence, 2 for digits
 * only, and 3 for Latin mixed with Chinese.
 */
package com.synolix.lfy.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PublicArithmeticTest {

	@Test
	public void classifiesSearchText() {
		PublicArithmetic pa = new PublicArithmetic();
		assertEquals(0, pa.isWhat("怎么走？"));
		assertEquals(0, pa.isWhat("3号登机口"));
		assertEquals(1, pa.isWhat("Where is gate 3?"));
		assertEquals(2, pa.isWhat("123"));
		assertEquals(3, pa.isWhat("Wi-Fi密码"));
	}
}
