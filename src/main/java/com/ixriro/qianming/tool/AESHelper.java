/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding, and renders bytes as lowercase hex,
 * two digits a byte; null gives null.
 */
package com.ixriro.qianming.tool;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a string with AES under the app's fixed 16-byte key.
 */
public class AESHelper {

	private static final String APP_KEY = "qianming16bytkey";

	public byte[] encrypt(String text) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(APP_KEY.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		// Padding rounds up to whole 16-byte blocks: 5 input bytes give 16, exactly 16 give 32.
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	public static String bytesToHex(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The & 0xff makes byte -1 print as "ff" instead of a sign-extended value.
			hex.append(String.format("%02x", data[i] & 0xff));
		}
		return hex.toString();
	}
}
