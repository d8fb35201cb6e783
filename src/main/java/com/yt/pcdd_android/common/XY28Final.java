/*
 * Builds lookup tables once, in the static initializer, for sums of three 0-9 digits (0-27).
 * INV_NUB counts how many digit triples give each sum. STANDARD_MODES lists, for each named mode,
 * the sums that inMode accepts, matched to the names by index; the last name, cancel, has no
 * table.
 */
package com.yt.pcdd_android.common;

/**
 * 幸运28（三个0-9数字之和，0-27）：标准投注模式与各号码的标准投注额
 */
public class XY28Final {
	/** 标准模式名称（前39个对应STANDARD_MODES，最后一项为取消） */
	public static final String[] STANDARD_MODE_NAMES = { "全包", "单", "双", "大", "小", "中", "边",
			"大单", "小单", "大双", "小双", "大边", "小边", "单边", "双边",
			"0尾", "1尾", "2尾", "3尾", "4尾", "5尾", "6尾", "7尾", "8尾", "9尾", "小尾", "大尾",
			"3余0", "3余1", "3余2", "4余0", "4余1", "4余2", "4余3",
			"5余0", "5余1", "5余2", "5余3", "5余4", "取消" };

	/** 标准模式包含的号码 */
	public static final int[][] STANDARD_MODES = new int[STANDARD_MODE_NAMES.length - 1][];

	/** 号码i的标准投注额：三个0-9数字之和为i的组合数（合计1000） */
	public static final int[] INV_NUB = new int[28];

	/** 倍数名称（最后一项为取消） */
	public static final String[] INV_MulTIPLE_NAMES = { "0.1倍", "0.5倍", "0.8倍", "1.2倍", "1.5倍", "2倍",
			"5倍", "10倍", "50倍", "100倍", "取消" };
	public static final double[] INV_MulTIPLE_VALUES = { 0.1, 0.5, 0.8, 1.2, 1.5, 2, 5, 10, 50, 100 };

	static {
		for (int a = 0; a < 10; a++) {
			for (int b = 0; b < 10; b++) {
				for (int c = 0; c < 10; c++) {
					// Each of the 1000 triples adds one to the count for its sum, for example
					// INV_NUB[0] = 1, INV_NUB[1] = 3 and INV_NUB[13] = INV_NUB[14] = 75.
					INV_NUB[a + b + c]++;
				}
			}
		}
		for (int k = 0; k < STANDARD_MODES.length; k++) {
			int count = 0;
			int[] temp = new int[28];
			for (int n = 0; n < 28; n++) {
				if (inMode(k, n)) {
					// temp has room for all 28 sums; arraycopy trims it to the exact count.
					temp[count++] = n;
				}
			}
			STANDARD_MODES[k] = new int[count];
			System.arraycopy(temp, 0, STANDARD_MODES[k], 0, count);
		}
	}

	/** 号码n是否属于第k个标准模式（大：14-27，中：10-17，边：0-9与18-27） */
	private static boolean inMode(int k, int n) {
		boolean odd = n % 2 == 1;
		boolean big = n >= 14;
		boolean edge = n <= 9 || n >= 18;
		switch (k) {
		case 0: return true;
		case 1: return odd;
		case 2: return !odd;
		case 3: return big;
		case 4: return !big;
		case 5: return n >= 10 && n <= 17;
		case 6: return edge;
		case 7: return big && odd;
		case 8: return !big && odd;
		case 9: return big && !odd;
		case 10: return !big && !odd;
		case 11: return n >= 18;
		case 12: return n <= 9;
		case 13: return edge && odd;
		case 14: return edge && !odd;
		case 25: return n % 10 <= 4;
		case 26: return n % 10 >= 5;
		}
		// Cases 25 and 26 already returned in the switch, so k <= 24 here means a tail mode 15-24.
		// For example, k = 16 keeps 1, 11 and 21.
		if (k <= 24) {
			return n % 10 == k - 15;// 0尾-9尾
		}
		if (k <= 29) {
			return n % 3 == k - 27;// 3余0-2
		}
		if (k <= 33) {
			return n % 4 == k - 30;// 4余0-3
		}
		return n % 5 == k - 34;// 5余0-4
	}
}
