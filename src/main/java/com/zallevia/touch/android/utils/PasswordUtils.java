/*
 * Turns a password into the lowercase hex digest of the salt followed by the password, encoded as
 * UTF-8.
 */
package com.zallevia.touch.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordUtils {

	public static final String ALGORITHM_NONE = "NONE";

	public static String hashedPassword(String algorithm, String salt, String password) {
		// A missing or blank algorithm means MD5; the name NONE returns the password unchanged.
		if (algorithm == null || algorithm.trim().length() == 0)
			algorithm = "MD5";
		if (!ALGORITHM_NONE.equals(algorithm)) {
			// A blank salt adds nothing in front of the password.
			String suffix = (salt == null || salt.trim().length() == 0) ? "" : salt;
			String value = null;
			try {
				value = suffix + password;
				MessageDigest md = MessageDigest.getInstance(algorithm);
				final byte[] array = md.digest(value.getBytes("UTF-8"));
				value = toHex(array);
			} catch (NoSuchAlgorithmException e) {
				Log.e("CARLTouch", e.getMessage(), e);
				throw new RuntimeException(e);
			} catch (UnsupportedEncodingException e) {
				Log.e("CARLTouch", e.getMessage(), e);
				throw new RuntimeException(e);
			}

			return value;
		} else {
			return password;
		}
	}

	/**
	 * Each byte becomes two lowercase hex digits. A negative byte is first shifted into 0..255, so
	 * -1 becomes 255, written "ff".
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder buff = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i];
			if (b < 0) {
				b += 256;
			}
			char c0 = Character.forDigit(b / 16, 16);
			char c1 = Character.forDigit(b % 16, 16);
			buff.append(c0);
			buff.append(c1);
		}
		return buff.toString();
	}

}
