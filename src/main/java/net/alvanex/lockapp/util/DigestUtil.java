/*
 * Hashes a string's UTF-8 bytes with SHA-1 and renders the 20-byte digest as 40 lowercase hex
 * characters, two per byte, high nibble first.
 */
package net.alvanex.lockapp.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	public static String sha1Hex(String string) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(string.getBytes("UTF-8"));
			byte[] sha1hash = digest.digest();
			return toHex(sha1hash);
		} catch (NoSuchAlgorithmException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		} catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
		// Reached only after a caught exception, which includes a null input failing at getBytes;
		// each such failure is also recorded to Crashlytics.
		return null;
	}
	
	// Utility function:

	private static String toHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int bytesLength = bytes.length;
		StringBuffer out = new StringBuffer(2 * bytesLength);
		for (byte b : bytes) {
			appendHexByte(out, b);
		}
		return out.toString();
	}

	private static void appendHexByte(StringBuffer out, byte b) {
		String hexChars = "0123456789abcdef";
		// The shift keeps the sign bits, so the mask is needed: for b = -1 (0xFF), b >> 4 is -1,
		// which masks to 15, giving "ff".
		out.append(hexChars.charAt((b >> 4) & 0xF));
		out.append(hexChars.charAt(b & 0xF));
	}
}
