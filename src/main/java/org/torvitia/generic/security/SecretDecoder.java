package org.torvitia.generic.security;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decodes a secret packed as longs: the first six values hold the AES key,
 * the next six the IV, and the rest the encrypted data.
 */
public class SecretDecoder
{
  /**
   * Needs at least 12 values: fewer throws ArrayIndexOutOfBoundsException, and exactly 12 leaves
   * the cipher empty.
   */
  public static String decodeSecret(long[] cs) throws UnsupportedEncodingException, Base64DecoderException
  {
    long[] key = new long[] { cs[0], cs[1], cs[2], cs[3], cs[4], cs[5] };
    long[] iv = new long[] { cs[6], cs[7], cs[8], cs[9], cs[10], cs[11] };
    long[] cipher = new long[cs.length - 12];
    for (int i = 12; i < cs.length; i++)
    {
      cipher[i-12] = cs[i];
    }
    
    // Six values give 6 × 3 = 18 bytes, or 24 Base64 characters; keeping 22 and appending "=="
    // decodes to a 16-byte AES key.
    String key64 = generateBase64IntArray(key).substring(0, 22) + "==";
    String iv64 = generateBase64IntArray(iv).substring(0, 22) + "==";
    String cipher64 = generateBase64IntArray(cipher);
    
    
    SecretKey sk = Cryptography.AES.getKey(Base64.decode(key64));
    IvParameterSpec ips = Cryptography.AES.getIv(Base64.decode(iv64));
    byte[] decrypted = Cryptography.AES.decryptData(cipher64, sk, ips);
    String decryptedStr = new String(decrypted, "UTF-8");
    // trim strips leading and trailing characters up to U+0020, NUL included.
    decryptedStr = decryptedStr.trim();
    
    return decryptedStr;
  }
  
  public static String generateBase64IntArray(long[] ints) throws UnsupportedEncodingException, Base64DecoderException
  {
    String base64String = "";
    for (int i = 0; i < ints.length; i++)
    {
      long value = ints[i];
      // The divisor cycles 1, 2, 3, 4 with position, so index 5 is divided by 2; integer division
      // drops the remainder.
      value /= i%4 + 1;
      
      byte[] intBytes = ByteBuffer.allocate(4).putInt((int)value).array(); // Big-endian
      // Moves byte i%4 to the front, where it is dropped below; for i%4 == 0 nothing moves.
      swap(intBytes, 0, i%4);
      
      // Only the low three bytes are encoded.
      String encodedBlock = Base64.encode(new byte[] { intBytes[1], intBytes[2], intBytes[3] });
      base64String += encodedBlock;
    }
    return base64String;
  }

  /**
   * Swaps i'th elements with j'th elements in arr.
   * return void.
   */
  public static void swap(byte[] arr, int i, int j)
  {
    byte temp = arr[i];
    arr[i] = arr[j];
    arr[j] = temp;
  }
}
