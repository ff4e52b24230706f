package com.mz.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the ad request parameter (m_i): AES/CBC, then URL-safe Base64 without padding, so
 * the result goes into a query string as it is.
 */
public class Crypto {
	/**
	 * AES takes a 16, 24 or 32 byte key, and CBC takes a 16 byte IV.
	 */
	private static final byte[] KEY = "mz-adsdk-key-128".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "mz-adsdk-iv-0128".getBytes(StandardCharsets.UTF_8);
	/**
	 * decrypt must use the same flags. Output has no '=' padding and no line breaks.
	 */
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	public static String encrypt(String plain) throws Exception {
		// PKCS5 pads to whole 16-byte blocks. Example: 20 bytes become 32, which become 43 Base64
		// characters.
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, BASE64_FLAGS);
	}

	public static String decrypt(String encoded) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, BASE64_FLAGS));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		// A new Cipher for each call, since one Cipher instance is not meant for use by several
		// threads at once.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
