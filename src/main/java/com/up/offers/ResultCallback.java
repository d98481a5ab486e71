/*
 * Single-method callback that delivers an integer result.
 */
package com.up.offers;

/**
 * 结果回调接口
 */
public interface ResultCallback
{
  public abstract void onResult(int result);
}
