/*
 * Escapes characters outside the Basic Multilingual Plane as decimal entities and turns such
 * entities back into characters. isEmpty treats null and "" alike.
 */
package com.veldetor.yyl.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具。聊天发出的文字经 changeText 把表情等四字节字符（服务器无法保存）写成 "&#码点;"，
 * 显示前经 changeBackText 还原。
 */
public class StringUtils {

	private static final Pattern CODE = Pattern.compile("&#(\\d+);");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 把基本平面以外的字符（如系统表情）写成 "&#码点;"
	 */
	public static String changeText(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int cp = text.codePointAt(i);
			// A supplementary code point takes two chars and becomes one entity; for example,
			// U+1F600 becomes "&#128512;". A lone surrogate is not supplementary and is copied as
			// is.
			if (Character.isSupplementaryCodePoint(cp)) {
				s.append("&#").append(cp).append(';');
			} else {
				s.append((char) cp);
			}
			i += Character.charCount(cp);
		}
		return s.toString();
	}

	/**
	 * 把 "&#码点;" 还原为字符
	 */
	public static String changeBackText(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = CODE.matcher(text);
		StringBuffer s = new StringBuffer();
		while (m.find()) {
			String replacement = m.group();
			try {
				int cp = Integer.parseInt(m.group(1));
				// Any valid code point is restored, including ones in the basic plane, so "&#65;"
				// gives A. Values above U+10FFFF stay as text.
				if (Character.isValidCodePoint(cp)) {
					replacement = new String(Character.toChars(cp));
				}
			} catch (NumberFormatException e) {
				// 超出 int 的数字保持原样
			}
			// quoteReplacement keeps $ and \ in the replacement from being read as group
			// references.
			m.appendReplacement(s, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(s);
		return s.toString();
	}
}
