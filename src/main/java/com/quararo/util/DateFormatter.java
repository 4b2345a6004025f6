package com.quararo.util;

/**
 * Two-digit month and day numbers for dates written as yyyy-MM-dd.
 */
public class DateFormatter {

	/** 1..12 to "01".."12". */
	public static String formatMonth(int month) {
		return twoDigits(month);
	}

	/** 1..31 to "01".."31". */
	public static String formatDay(int day) {
		return twoDigits(day);
	}

	private static String twoDigits(int n) {
		return n >= 0 && n < 10 ? "0" + n : String.valueOf(n);
	}
}
