/*
 * Serializable holder for one parsed response entry: a key, its string value, and an extra field.
 * extra has a getter but no setter in this class, so it stays null.
 */
package com.up.offers;

import java.io.Serializable;

class DownloadResult implements Serializable {

  private String key = null;

  private String value = null;

  private String extra = null;

  public String getExtra() {
    return extra;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
