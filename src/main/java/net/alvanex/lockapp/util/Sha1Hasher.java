/*
 * Hashes a string with SHA-1 over its UTF-8 bytes and returns the digest as lowercase hex, or null
 * when hashing fails.
 */
package net.alvanex.lockapp.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {
    private static void appendHexByte(StringBuffer buf, byte b) {
        final String HEX = "0123456789abcdef";
        // Masking with 0x0F drops the sign bits of the signed byte. For example, -1 (0xFF) shifts
        // to -1 and masks to 15, so both nibbles give "ff".
        buf.append(HEX.charAt((b >> 4) & 0x0F)).append(HEX.charAt(b & 0x0F));
    }

    public static String sha1(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(s.getBytes("UTF-8"));
            byte[] sha1hash = digest.digest();
            return toHex(sha1hash);
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException | NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
       return null;
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null)
            return "";

        final int length = bytes.length;
        // Two hex characters per byte, so a 20-byte SHA-1 digest yields 40 characters.
        StringBuffer buf = new StringBuffer(2*length);

        for (int i = 0; i < length; ++i)
            appendHexByte(buf, bytes[i]);

        return buf.toString();
    }
}
