/*
 * Pins down XY28Final's tables: one count per sum, and the fixed lists of sums each standard mode
 * covers, in the order callers index them.
 */
package com.yt.pcdd_android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XY28FinalTest {
	@Test
	public void stakesAreCombinationCountsOfEachSum() {
		// One count per sum 0–27; they mirror around the middle and add to 1000, as the ways three
		// digits 0–9 reach each sum do, e.g. only 0+0+0 for sum 0.
		assertEquals(28, XY28Final.INV_NUB.length);
		int total = 0;
		for (int i = 0; i < 28; i++) {
			assertEquals(XY28Final.INV_NUB[i], XY28Final.INV_NUB[27 - i]);
			total += XY28Final.INV_NUB[i];
		}
		assertEquals(1000, total);
		assertEquals(1, XY28Final.INV_NUB[0]);
		assertEquals(75, XY28Final.INV_NUB[13]);
	}

	@Test
	public void thirtyNineModesThenCancelAsCallersIndexThem() {
		assertEquals(39, XY28Final.STANDARD_MODES.length);
		// One name more than modes: the last name, the cancel entry, has no mode behind it.
		assertEquals(40, XY28Final.STANDARD_MODE_NAMES.length);
		for (int[] mode : XY28Final.STANDARD_MODES) {
			assertTrue(mode.length > 0);
			for (int n : mode) {
				assertTrue(n >= 0 && n <= 27);
			}
		}
		assertEquals(28, XY28Final.STANDARD_MODES[0].length);
		assertArrayEquals(new int[] { 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27 }, XY28Final.STANDARD_MODES[1]);
		assertArrayEquals(new int[] { 14, 16, 18, 20, 22, 24, 26 }, XY28Final.STANDARD_MODES[9]);
		assertArrayEquals(new int[] { 7, 17, 27 }, XY28Final.STANDARD_MODES[22]);
		assertArrayEquals(new int[] { 4, 9, 14, 19, 24 }, XY28Final.STANDARD_MODES[38]);
		// The multiple names likewise run one ahead of their values.
		assertEquals(XY28Final.INV_MulTIPLE_NAMES.length - 1, XY28Final.INV_MulTIPLE_VALUES.length);
	}
}
