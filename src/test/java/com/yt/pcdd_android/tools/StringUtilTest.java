/*
 * Checks StringUtil's helpers: toMoneyString groups thousands with commas, keeps the sign and
 * passes non-numbers and its own output through unchanged. isNum accepts digits only, and
 * strToDateString turns a server timestamp into month-day time, to the minute by default.
 */
package com.yt.pcdd_android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {
	@Test
	public void moneyGroupsThousandsAndAcceptsItsOwnOutput() {
		assertEquals("1,234,567", StringUtil.toMoneyString("1234567"));
		assertEquals("-12,345", StringUtil.toMoneyString("-12345"));
		assertEquals("999", StringUtil.toMoneyString("999"));
		// The trailing zero of the fraction is dropped: 1234.50 gives 1,234.5.
		assertEquals("1,234.5", StringUtil.toMoneyString("1234.50"));
		assertEquals("1,234,567", StringUtil.toMoneyString(StringUtil.toMoneyString("1234567")));
		assertEquals("abc", StringUtil.toMoneyString("abc"));
	}

	@Test
	public void isNumDigitsOnly() {
		assertTrue(StringUtil.isNum("0123"));
		assertFalse(StringUtil.isNum("12a"));
		assertFalse(StringUtil.isNum("-1"));
		assertFalse(StringUtil.isNum("1.5"));
	}

	@Test
	public void serverTimeReformatted() {
		assertEquals("03-05 14:07", StringUtil.strToDateString("2015-03-05 14:07:30"));
		assertEquals("03-05 14:07:30", StringUtil.strToDateString("2015-03-05 14:07:30", "MM-dd HH:mm:ss"));
		// Text that cannot be parsed as a time comes back unchanged.
		assertEquals("soon", StringUtil.strToDateString("soon", "MM-dd HH:mm:ss"));
	}
}
