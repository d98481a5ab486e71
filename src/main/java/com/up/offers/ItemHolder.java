/*
 * Caches one list row's views so that an adapter can rebind a recycled row without searching its
 * views by tag again.
 */
package com.up.offers;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder
{
  int position = -1;
  ImageView icon = null;
  TextView name = null;
  TextView description = null;
  TextView score = null;
  TextView freeDownload = null;
  // 免费下载按钮
  TextView downloadButton = null;
  // 安装按钮
  TextView installButton = null;
}
