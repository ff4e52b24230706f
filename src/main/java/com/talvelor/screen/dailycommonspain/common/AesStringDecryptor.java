/*
 * Turns Base64 text into a string by AES decryption with PKCS5 padding, under a fixed 16-byte key
 * rebuilt from a string literal on each call. Null or empty input returns "" without touching the
 * cipher.
 */
package com.talvelor.screen.dailycommonspain.common;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesStringDecryptor {

	private Key buildKey() {
		byte[] keyValue = "YOUR_16BYTE_KEY_".getBytes();
		return (new SecretKeySpec(keyValue, "AES"));
	}

	public String decrypt(String encryptedString) throws Exception {
		if (encryptedString != null && encryptedString.length() > 0) {
			Key key = buildKey();
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, key);
    		// Base64.DEFAULT also accepts line breaks in the input. Bad Base64, a wrong key or
    		// broken padding makes decode or doFinal throw, and decrypt passes that exception to
    		// its caller.
    		byte[] decodeValue = cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
    		return new String(decodeValue);
		}
        return "";
	}

}
