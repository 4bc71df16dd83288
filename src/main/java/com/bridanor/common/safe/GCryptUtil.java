/*
 * Encoding for requests and decoding for responses. encrypt can AES-encrypt with the class key
 * before Base64 without line breaks. decrypt always expects Base64 of AES ciphertext and returns
 * UTF-8 text.
 */
package com.bridanor.common.safe;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通讯加解密: AES/ECB/PKCS5Padding + Base64
 */
public class GCryptUtil {
	private static final byte[] KEY = "gdapp-jsop-key16".getBytes();
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	/**
	 * isNeedAes为1时AES加密后Base64，否则只做Base64
	 */
	public static String encrypt(byte[] data, int isNeedAes) throws Exception {
		// Any value other than 1 skips encryption, and the plain Base64 it yields cannot be read
		// back by decrypt.
		if (isNeedAes == 1) {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			data = cipher.doFinal(data);
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// trim removes surrounding whitespace before decoding. Wrong padding or bad input throws
		// to the caller.
		return new String(cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT)), "UTF-8");
	}
}
