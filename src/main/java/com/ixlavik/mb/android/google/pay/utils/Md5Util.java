package com.ixlavik.mb.android.google.pay.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	private static String md5(String s) {
		String plainText = "";
		try {
			MessageDigest md5InA = MessageDigest.getInstance("MD5");
			md5InA.update(s.getBytes());

			StringBuffer buf = new StringBuffer();
			byte[] digest = md5InA.digest();

			for (int offset = 0; offset < digest.length; offset++) {
				int i = digest[offset];

				if (i < 0)
					i += 256;

				if (i < 16)
					buf.append("0");

				buf.append(Integer.toHexString(i));
			}

			plainText = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return plainText;
	}
}
