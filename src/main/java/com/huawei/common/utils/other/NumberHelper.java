package com.huawei.common.utils.other;

public final class NumberHelper {
	/**
	 * 将string类型转换成int，如果string是null就转换成默认值，如果转换异常，转换成默认值
	 * 
	 * @param str
	 *            要转换的字符串
	 * @param defValue
	 *            默认值
	 * @return 转换的整数
	 */
	public static int parseInt(String str, int defValue) {
		// Null returns defValue. Whitespace, decimals and values outside the int range fail to
		// parse and also return defValue.
		final int val;
		if (str == null) {
			val = defValue;
		} else {
			try {
				val = Integer.parseInt(str);
			} catch (NumberFormatException e1) {
				return defValue;
			}
		}
		return val;
	}

	/**
	 * 将string类型转换成int，如果string是null，转换成-1，如果转换异常，转换成-1
	 * 
	 * @param str
	 *            要转换的字符串
	 * @return 转换的数值
	 */
	public static int parseInt(String str) {
		// A real "-1" cannot be told apart from a failed parse.
		return parseInt(str, -1);
	}

	/**
	 * 将string转换成double
	 * 
	 * @param string
	 *            string
	 * @return 转换后的double数
	 */
	public static double parseDouble(String string) {
		if (string == null) {
			return 0;
		}

		// Null, empty, "null" (any case) and unparsable text all give 0, the same as a real zero.
		if (string.isEmpty() || string.equalsIgnoreCase("null")) {
			return 0;
		}

		double value = 0;
		try {
			value = Double.parseDouble(string);
		} catch (NumberFormatException numberFormatException) {
		}
		return value;
	}
	
	/**
	 * 将string转换成浮点数
	 *
	 * @param string
	 *              string
	 * @return The converted float number
	 */
	public static float parseFloat(String string) {
		if (string == null) {
			return 0;
		}

		// No "null" text check; such input fails to parse and also gives 0.
		float value = 0;
		try {
			value = Float.parseFloat(string);
		} catch (NumberFormatException numberFormatException) {
		}
		return value;
	}
	
	/**
	 * 将string类型转换成long
	 */
	public static long parseLong(String str, long defValue) {
		final long val;
		if (str == null) {
			val = defValue;
		} else {
			try {
				// Plain integer text is parsed exactly as a long first.
				return Long.parseLong(str);
			} catch (NumberFormatException e0) {
			}
			try {
				// Otherwise parsed as a double then rounded, so "2.5" gives 3 and "1e3" gives 1000.
				// Out-of-range values clamp to Long.MIN_VALUE or Long.MAX_VALUE.
				val = Math.round(Double.parseDouble(str));
			} catch (NumberFormatException e1) {
				return defValue;
			}
		}
		return val;
	}

	/**
	 * 将Long类型转换成long，如果是null就转换成默认值
	 * 
	 * @param value
	 *            要转换的值
	 * @param defValue
	 *            默认值
	 * @return 转换的数值
	 */
	public static long parseLong(Long value, long defValue) {
		// Unboxes only when the value is non-null.
		return value == null ? defValue : value;
	}
}
