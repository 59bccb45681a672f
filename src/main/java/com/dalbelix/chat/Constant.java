/*
 * String constants: an intent title key, URL and type keys, and a shared-preferences file name.
 */
package com.dalbelix.chat;

public class Constant {

	public static final String INTENT_TITLE = "title";

	public static final String MAIN_URL_POSITION = "mainUrl";

	public static final String TEMP_URL = "tempUrl";

	public static final String TEMP_TYPE = "tempType";

	public static final String SHARED_PREF_NAME = "LMSharedPre";
}
