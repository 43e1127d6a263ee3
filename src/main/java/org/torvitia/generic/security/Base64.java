package org.torvitia.generic.security;

/**
 * Base64 without line breaks, backed by android.util.Base64.
 */
public class Base64
{
  public static String encode(byte[] source)
  {
    return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
  }

  /**
   * Throws Base64DecoderException when the text is not valid Base64.
   */
  public static byte[] decode(String source) throws Base64DecoderException
  {
    try
    {
      return android.util.Base64.decode(source, android.util.Base64.NO_WRAP);
    }
    catch (IllegalArgumentException e)
    {
      throw new Base64DecoderException(e.getMessage());
    }
  }
}
