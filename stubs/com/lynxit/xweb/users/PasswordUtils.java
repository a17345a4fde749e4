/*
 * Stand-in for the web framework's password helper (com.lynxit.xweb), which no registry serves.
 * Passwords are stored as the hex SHA-256 digest of their UTF-8 bytes.
 */
package com.lynxit.xweb.users;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PasswordUtils {
	private PasswordUtils() {
	}

	public static String hashPassword(String _password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(_password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
