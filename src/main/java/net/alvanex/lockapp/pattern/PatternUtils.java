/*
 * Converts 3x3 pattern cells to and from bytes, Base64 strings and a Base64 SHA-1 hash. Each cell
 * becomes one byte, row*3+column, so cell order is kept and the same drawing always yields the
 * same hash.
 */
package net.alvanex.lockapp.pattern;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternUtils {
  
  private static String encodeBase64(byte[] data) {
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }
  
  private static byte[] decodeBase64(String s) {
    // DEFAULT decoding also accepts the unwrapped output written by encodeBase64.
    return Base64.decode(s, Base64.DEFAULT);
  }

  public static byte[] patternToBytes(List<PatternView.Cell> pattern) {
    byte[] bytes = new byte[pattern.size()];
    for (int i = 0; i < bytes.length; ++i) {
      PatternView.Cell cell = pattern.get(i);      
      // Example: row 2, column 1 gives 7; bytesToPattern turns 7 back into row 7/3=2, column
      // 7%3=1.
      bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
    }
    return bytes;
  }
  
  public static List<PatternView.Cell> bytesToPattern(byte[] bytes) {
    List<PatternView.Cell> pattern = new ArrayList<>();
    for (byte d: bytes) {
      pattern.add(PatternView.Cell.of(d / 3, d % 3));
    }
    return pattern;
  }
  
  public static String patternToString(List<PatternView.Cell> pattern) {
    return encodeBase64(patternToBytes(pattern));
  }
  
  public static List<PatternView.Cell> stringToPattern(String string) {
    return bytesToPattern(decodeBase64(string));
  }
  
  private static byte[] sha1(byte[] data) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      return md.digest(data);
    } catch (NoSuchAlgorithmException e) {
      // Wrapped as unchecked so callers need no checked exception handling.
      throw new RuntimeException(e);
    }
  }
  
  public static byte[] hashPattern(List<PatternView.Cell> pattern) {
    return sha1(patternToBytes(pattern));
  }
  
  public static String hashPatternString(List<PatternView.Cell> pattern) {
    return encodeBase64(hashPattern(pattern));
  }
}
