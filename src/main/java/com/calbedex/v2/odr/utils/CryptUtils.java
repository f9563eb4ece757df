/*
 * A CryptUtils object is built from a key text and then used for encrypt and decrypt calls. The
 * derived key is fixed when the object is built and is shared by both directions.
 */
package com.calbedex.v2.odr.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored report values with AES. The key is the MD5 of the key text, so the same text
 * decrypts what it encrypted. Output is Base64 text of a random IV followed by the cipher text.
 * A null value stays null, and a failure gives null.
 */
public class CryptUtils {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * The AES block size. The IV is always 16 bytes and fills the first 16 bytes of the decoded
	 * output.
	 */
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;

	public CryptUtils(String keyText) {
		SecretKeySpec spec = null;
		try {
			// MD5 gives 16 bytes, so the key is AES-128. A null keyText throws here, the exception
			// is caught and key stays null, and every later encrypt and decrypt then returns null.
			byte[] digest = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
			spec = new SecretKeySpec(digest, "AES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.key = spec;
	}

	public String encrypt(String data) {
		if (data == null) return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV on every call, so encrypting the same text twice gives different output.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			// Example: 5 bytes of text pad to one 16-byte block, so out is 16 + 16 = 32 bytes,
			// which Base64 turns into 44 characters.
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			// NO_WRAP keeps the result on one line, with no line breaks inside the stored value.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String decrypt(String data) {
		if (data == null) return null;
		try {
			byte[] in = Base64.decode(data, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Input shorter than 16 bytes makes the IvParameterSpec constructor throw. A wrong key
			// or altered text usually fails the padding check. Both cases end in null.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
			// The cipher text starts after the IV, at offset 16, and its length is the total minus
			// 16.
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
