/*
 * Returns the MD5 of a string's default-charset bytes as 32 uppercase hex digits, or null for null
 * or empty input.
 */
package com.up.offers;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;

class Md5Util
{
  protected static String md5(String toDigest)
  {
    String stringHash = null;
    if (toDigest != null && toDigest.length() > 0)
    {
      try
      {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = toDigest.getBytes();
        digest.update(bytes, 0, bytes.length);
        byte[] hash = digest.digest();
        // Signum 1 keeps the value positive, and %032X pads with leading zeros, so a hash that
        // starts with 0x00 still yields 32 digits.
        BigInteger bi = new BigInteger(1, hash);
        // This is the hex string
        stringHash = String.format("%032X", bi);
      }
      catch (Exception e)
      {
        Log.d("jdoe", "Could not generate hash of " + toDigest, e);
        stringHash = ((String) null).substring(0, 32);
      }
    }
    return stringHash;
  }
}
