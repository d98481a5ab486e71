/*
 * Callback pair for a download: on success it receives the saved path and the result, on failure a
 * bare notice.
 */
package com.up.offers;

interface DownloadListener
{
  abstract void downLoadCompleted(String path, DownloadResult result);

  abstract void downLoadFalse();
}
