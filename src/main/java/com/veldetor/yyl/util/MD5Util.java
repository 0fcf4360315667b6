/*
 * Hashes bytes with MD5 and renders any byte array as lowercase hex, two characters per byte.
 */
package com.veldetor.yyl.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5（32 位小写十六进制）
 */
public class MD5Util {

	public static String getMD5(byte[] source) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(source));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder s = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xf drops sign extension, so byte -1 gives nibbles 15 and 15, written
			// as "ff".
			s.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return s.toString();
	}
}
