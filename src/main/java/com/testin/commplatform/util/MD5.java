/*
 * MD5 hex digests of text; any failure is rethrown unchecked.
 */
package com.testin.commplatform.util;

import java.security.MessageDigest;

public class MD5 {

	/** UTF-8 字节的 MD5, 32 位小写十六进制 */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// b & 0xff maps the signed byte to 0..255, so byte -1 gives ff, not ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
