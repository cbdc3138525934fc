/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters, using the HEX table.
 */
package com.dalbetra.utils;

import java.security.MessageDigest;

/**
 * 加密工具：密码在发送到服务器前做MD5
 */
public class Encrypt {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5摘要
	 * 
	 * @param text
	 * @return UTF-8字节的MD5，32位小写十六进制
	 */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0x0f undoes sign extension. For byte 0xA5 (-91), -91 >> 4 is -6,
				// and -6 & 0x0f is 10, which gives 'a'; the low nibble gives '5'.
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
