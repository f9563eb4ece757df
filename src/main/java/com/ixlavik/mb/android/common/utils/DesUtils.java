/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, using a key built from a string
 * and a fixed IV constant. The string methods wrap the byte methods and carry ciphertext as Base64
 * text. Both byte methods print any exception and return null.
 */
package com.ixlavik.mb.android.common.utils;

import com.ixlavik.mb.android.common.net.codec.binary.base64.Base64Codec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesUtils {

	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	/**
	 * Used for both directions, so data encrypted here decrypts only with this same constant; DES
	 * requires it to be 8 bytes long.
	 */
	private static final String IV = "alwaysbe";

	private static String encrypt(String key, String data) {

		// getBytes here and new String in decrypt both use the platform default charset, so both
		// sides must share it.
		byte[] temp = encryptBytes(key, data.getBytes());
		return new Base64Codec().encode(temp);

	}

	private static String decrypt(String key, String data) {

		byte[] temp = decryptBytes(key, new Base64Codec().decode(data.getBytes()));
		return new String(temp);

	}

	private static byte[] encryptBytes(String key, byte[] data) {

		byte[] encryptedData = null;

		try {

			// DESKeySpec uses the first 8 bytes of the key and throws for a shorter key, which the
			// catch turns into a null result.
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec iv = new IvParameterSpec(IV.getBytes());

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			encryptedData = cipher.doFinal(data);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return encryptedData;

	}

	private static byte[] decryptBytes(String key, byte[] data) {

		byte[] decryptedData = null;

		try {

			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec iv = new IvParameterSpec(IV.getBytes());

			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			decryptedData = cipher.doFinal(data);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return decryptedData;

	}

}
