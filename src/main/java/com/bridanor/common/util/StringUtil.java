package com.bridanor.common.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * Checks whether the string is null or empty.
	 * 
	 * @return true if empty
	 * */
	public static boolean isEmpty(String content) {
		return ((content == null) || TextUtils.isEmpty(content));
	}
	
	/**
	 * Checks whether the string consists of digits only.
	 * 
	 * @return true if it is a number
	 * */
	public static boolean isNumber(String value){
		// The pattern also matches the empty string, so "" counts as a number.
		Pattern pat = Pattern.compile("[0-9]*");
		Matcher isNum = pat.matcher(value);
		return isNum.matches();
	}

	/**
	 * Wraps the value in red font, color #FF0000.
	 */
	public static Spanned getSpanned(String value) {
		String tempResult = "<font color=\'#FF0000\'>" + value + "</font>";
		return Html.fromHtml(tempResult);
	}
	public static Spanned getSpanned(String value,String color){
		String tempResult="<font color=\'#"+color+"\'>"+value+"</font>";
		return Html.fromHtml(tempResult);
	}
	/**
	 * Builds a colored string from a string resource id.
	 */
	public static Spanned getErrorSpanned(Context context , int resId,String color){
		String tempResult="<font color=\'#"+color+"\'>"+context.getString(resId)+"</font>";
		return Html.fromHtml(tempResult);
		
	}

	/**
	 * Generates a random numeric code with the given number of digits,
	 * e.g. StringUtil.getRand(4).
	 */
	public static String getRand(int n) {
		Random rnd = new SecureRandom();
		// Drawing again until nonzero keeps the code exactly n digits; getRand(4) yields 1000 to
		// 9999.
		int first = rnd.nextInt(10);

		// the first digit must not be 0
		while (first == 0) {
			first = rnd.nextInt(10);
		}
		String pass = String.valueOf(first);
		// For n of 0 or less the loop is skipped and one digit is still returned.
		for (int i = 1; i < n; i++) {
			int next = rnd.nextInt(10);
			pass += String.valueOf(next);
		}
		return pass;
	}

	/**
	 * Splits the string and returns the part at index, or the last part for -1.
	 */
	public static String split(String source, String separator, int index) {
		String result = null;

		if (!isEmpty(source) && !isEmpty(separator)) {
			// The separator is a regular expression, and trailing empty parts are dropped:
			// split("a,b,,", ",", -1) gives "b".
			String[] parts = source.split(separator);

			// Indexes below -1 or past the end give null.
			if (parts.length > 0 && index < parts.length && index >= -1) {
				result = -1 == index ? parts[parts.length - 1] : parts[index];
			}
		}
		return result;
	}


}
