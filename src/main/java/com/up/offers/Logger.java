/*
 * Logging stub whose logMessage discards both the tag and the message.
 */
package com.up.offers;

class Logger {

  public static void logMessage(String tag, String message) {

  }
}
