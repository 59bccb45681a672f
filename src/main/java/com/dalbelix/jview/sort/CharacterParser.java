/*
 * Turns Chinese characters into lowercase, toneless pinyin for sorting by initial letter, through
 * one shared pinyin4j output format, and keeps other characters unchanged.
 */
package com.dalbelix.jview.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（用于按首字母排序），非汉字原样保留
 */
public class CharacterParser {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	/**
	 * WITH_V writes ü as v, so the output stays plain ASCII letters for Chinese characters.
	 */
	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把字符串中的汉字转成拼音（多音字取第一个读音），如 "北京" -> "beijing"
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// A null argument throws a NullPointerException here; an empty string returns an empty
		// string.
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			try {
				// pinyin4j gives null for characters that are not Chinese, which sends them to the
				// plain append below.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// For example "A北" becomes "Abei": A has no pinyin and is kept, 北 becomes bei;
			// readings are joined with no separator.
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
