/*
 * Encrypts and decrypts strings with AES under a 128-bit key derived from a passphrase, and
 * carries ciphertext as uppercase hex text. encrypt runs passphrase → generateKey → aesEncrypt →
 * bytesToHex, and decrypt runs the same chain backward through hexToBytes and aesDecrypt. Both
 * sides must therefore use the same passphrase and the same default charset for getBytes. The
 * lazily made singleton holds no state of its own.
 */
package com.up.offers;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
  private static AesCipher instance;

  private AesCipher()
  {

  }

  /**
   * Synchronized so that two threads calling at once cannot each create an instance.
   */
  public static synchronized AesCipher getInstance()
  {
    if (instance == null)
    {
      instance = new AesCipher();
    }
    return instance;
  }

  /**
   * Each byte becomes two digits, high nibble first, so the output is twice the input length; null
   * yields an empty string instead of throwing.
   */
  public static String bytesToHex(byte[] data)
  {
    if (data == null)
    {
      return "";
    }
    else
    {
      int i = 0;
      StringBuffer sb = new StringBuffer(data.length * 2);
      for (i = 0; i < data.length; i++)
      {
        appendHexByte(sb, data[i]);
      }
      return sb.toString();
    }
  }

  private static void appendHexByte(StringBuffer buffer, byte b)
  {
    // The & 0xF masks away sign extension: for byte -1, b >> 4 is still -1, masking gives 15, and
    // the pair becomes "FF".
    buffer.append("0123456789ABCDEF".charAt((b >> 4) & 0xF)).append(
        "0123456789ABCDEF".charAt(b & 0xF));
  }

  /**
   * Reads two characters per byte, drops a trailing odd character, and throws
   * NumberFormatException on non-hex text. Integer.valueOf("FF", 16) is 255 and byteValue wraps it
   * to -1, the inverse of bytesToHex.
   */
  public static byte[] hexToBytes(String hexString)
  {
    int length = hexString.length() / 2;
    byte[] data = new byte[length];
    String toParse = null;
    for (int i = 0; i < length; i++)
    {
      toParse = hexString.substring(2 * i, 2 * i + 2);
      data[i] = Integer.valueOf(toParse, 16).byteValue();
    }
    return data;
  }

  private static byte[] aesEncrypt(byte[] key, byte[] clear)
      throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    Key skeySpec = new SecretKeySpec(key, "AES");
    // The bare name "AES" leaves mode and padding to the provider's default, so encryption and
    // decryption must run on the same provider choice.
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    return cipher.doFinal(clear);
  }

  // The 128-bit key is taken from a digest of the seed: a seeded SHA1PRNG is not repeatable on
  // every provider (Conscrypt mixes in its own entropy), and stored values must decode again.
  private static byte[] generateKey(byte[] seed) throws NoSuchAlgorithmException
  {
    // SHA-256 yields 32 bytes, and keeping the first 16 gives an AES-128 key.
    return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
  }

  private static byte[] aesDecrypt(byte[] key, byte[] encrypted)
      throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    Key skeySpec = new SecretKeySpec(key, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
    return cipher.doFinal(encrypted);
  }

  public String encrypt(String securitykey, String clearMsg)
  {
    // An empty key or message returns null without touching the cipher; a null argument passes
    // this check, fails inside the try, and also ends in null.
    if ("".equals(securitykey) || "".equals(clearMsg))
    {
      return null;
    }
    try
    {
      byte[] key = generateKey(securitykey.getBytes());
      byte[] encodeBytes = aesEncrypt(key, clearMsg.getBytes());
      return bytesToHex(encodeBytes);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public String decrypt(String secretkey, String encrypt)
  {
    // Any failure, whether bad hex, a wrong key or bad padding, is printed and mapped to null, so
    // callers cannot tell these cases apart.
    if ("".equals(secretkey) || "".equals(encrypt))
    {
      return null;
    }
    try
    {
      byte[] encrypted = hexToBytes(encrypt);
      byte[] key = generateKey(secretkey.getBytes());
      byte[] content = aesDecrypt(key, encrypted);
      // Decodes with the platform default charset, matching the getBytes call in encrypt.
      return new String(content);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

}
