/*
 * Carries one icon download for ImageLoadTask: the URL, the target view held only weakly so a
 * pending load does not keep a discarded row reachable, the context, and the large-icon flag.
 */
package com.up.offers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

class ImageRequest
{
  // 下载图片的URL
  public final String url;
  // 下载图片显示的View
  public final WeakReference viewRef;
  // 图片Drawable，初始为空
  public Drawable placeholder;
  // 应用上下文
  public Context context;
  // 是否使用大图
  public boolean large = false;

  public int attempts = 0;

  public ImageRequest(String url, View view, Context context, boolean large)
  {
    this.url = url;
    this.viewRef = new WeakReference(view);
    this.placeholder = null;
    this.context = context;
    this.large = large;
  }

}
