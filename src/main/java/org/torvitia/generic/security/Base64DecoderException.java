package org.torvitia.generic.security;

/**
 * Checked exception used by the Base64 decoding path, so callers must declare or catch it.
 */
public class Base64DecoderException extends Exception
{
  public static final long	serialVersionUID	= 1L;

  /**
   * Constructs an exception with no detail message.
   * 
   */
  public Base64DecoderException()
  {
    super ();
  }

  /**
   * Constructs an exception with the specified detail message.
   * 
   * @param message
   *          The detail message.
   * 
   */
  public Base64DecoderException(String message)
  {
    super (message);
  }
}
