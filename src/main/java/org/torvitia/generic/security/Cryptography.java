package org.torvitia.generic.security;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography
{
  public static class AES
  {
    public static SecretKey getKey(byte[] key)
    {
      return new SecretKeySpec(key, "AES");
    }

    public static IvParameterSpec getIv(byte[] iv)
    {
      return new IvParameterSpec(iv);
    }

    /**
     * Not provided: the secrets this would unpack stay hidden, so nothing is decrypted here.
     */
    public static byte[] decryptData(String cipher64, SecretKey key, IvParameterSpec iv)
    {
      throw new UnsupportedOperationException("AES decryption of hidden secrets is not provided in this build");
    }
  }
}
