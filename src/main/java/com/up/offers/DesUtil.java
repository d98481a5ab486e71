/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode under a fixed IV, using an 8-character key
 * built by padKey. Ciphertext is passed either as raw bytes or as hex through HexUtil. Failures
 * are swallowed: encryptToHex and the two decrypt methods return an empty string, and
 * encryptToBytes returns null.
 */
package com.up.offers;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.up.offers.util.HexUtil;
import com.up.offers.util.StringUtil;

class DesUtil
{
  private static byte[] iv =
  { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

  /**
   * DES needs exactly 8 key characters, so longer keys are cut to their first 8 and shorter ones
   * are filled with '*': "abc" becomes "abc*****". A key that StringUtil.isNotEmpty rejects gives
   * null.
   */
  public static String padKey(String keyW)
  {
    String key = null;
    if (StringUtil.isNotEmpty(keyW))
    {
      int len = keyW.length();
      if (len > 8)
      {
        key = keyW.substring(0, 8);
      }
      else
      {
        int num = 8 - len;
        StringBuilder builder = new StringBuilder(keyW);
        for (int i = 0; i < num; i++)
        {
          builder.append("*");
        }
        key = builder.toString();
      }
    }
    return key;
  }

  public static String encryptToHex(String message, String keyW)
  {
    if (StringUtil.isNotEmpty(keyW))
    {
      String key = padKey(keyW);
      // Every method builds its IvParameterSpec from this same shared array, so encryption and
      // decryption agree only while it stays unchanged.
      IvParameterSpec zeroIv = new IvParameterSpec(iv);
      SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
      Cipher cipher;
      try
      {
        cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
        // Any exception returns an empty string, the same value a rejected key gives.
        byte[] encryptedData = cipher.doFinal(message.getBytes("utf-8"));
        return HexUtil.toHex(encryptedData);
      }
      catch (Exception e)
      {
      }
    }
    return "";
  }

  public static String decryptBytes(byte[] encryptedData, String keyW)
  {
    // With a rejected key, key is null and the getBytes call inside the try throws, so the method
    // returns an empty string.
    String key = padKey(keyW);
    String dencrypt = "";
    try
    {

      IvParameterSpec zeroIv = new IvParameterSpec(iv);
      SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
      byte[] decryptedData = cipher.doFinal(encryptedData);
      dencrypt = new String(decryptedData, "utf-8");
    }

    catch (Exception e)
    {
      e.printStackTrace();
    }

    return dencrypt;
  }

  public static String decryptHex(String message, String keyW)
  {
    // Callers must pass a non-empty key here: padKey's null result reaches key.getBytes() before
    // the try, so that exception is not caught.
    String key = padKey(keyW);
    byte[] encryptedData = HexUtil.fromHex(message);
    IvParameterSpec zeroIv = new IvParameterSpec(iv);
    SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
    String decryptedMessage = "";
    try
    {
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
      byte[] decryptedData = cipher.doFinal(encryptedData);
      decryptedMessage = new String(decryptedData, "utf-8");
    }
    catch (Exception e)
    {

    }
    // A wrong key, bad hex or bad padding all end as an empty string, which OfferFetchTask treats
    // as a failed attempt.
    return decryptedMessage;
  }

  public static byte[] encryptToBytes(String message, String keyW)
  {
    String key = padKey(keyW);
    // Unlike encryptToHex, this method checks the padded key, and it marks failure with null
    // instead of an empty string.
    if (StringUtil.isNotEmpty(key))
    {
      IvParameterSpec zeroIv = new IvParameterSpec(iv);
      SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
      Cipher cipher;
      try
      {
        cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
        return cipher.doFinal(message.getBytes("utf-8"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }
}
