/*
 * Hex-encodes the MD5 digest of a string's default-charset bytes, and returns an empty string if
 * MD5 is unavailable.
 */
package com.ixlavik.mb.android.google.pay.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	private static String md5(String s) {
		String hex = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());

			StringBuffer buf = new StringBuffer();
			byte[] digest = messageDigest.digest();

			for (int offset = 0; offset < digest.length; offset++) {
				int i = digest[offset];

				// Bytes are signed, so -1 becomes 255. Values below 16 get a leading zero, so 10
				// gives "0a" and every byte takes two digits.
				if (i < 0)
					i += 256;

				if (i < 16)
					buf.append("0");

				buf.append(Integer.toHexString(i));
			}

			hex = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hex;
	}
}
