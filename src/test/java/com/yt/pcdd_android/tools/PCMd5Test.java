/*
 * Checks PCMd5.MD5 against known lowercase hex digests, including one for a non-ASCII string whose
 * digest depends on its byte encoding.
 */
package com.yt.pcdd_android.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PCMd5Test {
	@Test
	public void lowercaseHexOfUtf8Bytes() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PCMd5.MD5("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", PCMd5.MD5("中文"));
	}
}
