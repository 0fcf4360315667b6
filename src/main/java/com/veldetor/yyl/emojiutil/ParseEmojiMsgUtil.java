/*
 * Walks the text one code point at a time, swaps each known emoji for its bracketed code and
 * copies everything else unchanged.
 */
package com.veldetor.yyl.emojiutil;

/**
 * Turns typed text into message text: every known emoji typed as a Unicode character (from the
 * soft keyboard) becomes its code, as SmileyParser describes, so a message carries all its emoji
 * as codes. Codes already in the text (from the face panel) stay as they are.
 */
public class ParseEmojiMsgUtil {

	public static String convertToMsgs(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			// E.g. U+1F604 takes two chars and gives the code "[1f604]", which is in CODES, so
			// that code is appended; i then advances by 2.
			int codePoint = text.codePointAt(i);
			String code = "[" + Integer.toHexString(codePoint) + "]";
			if (SmileyParser.indexOf(code) >= 0) {
				builder.append(code);
			} else {
				builder.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return builder.toString();
	}
}
