/*
 * Helper whose one check treats both null and zero-length strings as empty.
 */
package com.dalbelix.chat;

public class Utils {

	public static boolean isEmpty(String input) {
		return null == input || input.length() <= 0;
	}

}
