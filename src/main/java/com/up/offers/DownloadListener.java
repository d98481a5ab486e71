package com.up.offers;

interface DownloadListener
{
  abstract void downLoadCompleted(String packageName, DownloadResult result);

  abstract void downLoadFalse();
}
