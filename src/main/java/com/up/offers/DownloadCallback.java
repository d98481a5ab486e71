/*
 * Keeps a reference to the UpdateDialogListener that created it. Neither callback reads that
 * reference, the file path or the result.
 */
package com.up.offers;

// Download listener that ignores both outcomes
class DownloadCallback implements DownloadListener {
    final UpdateDialogListener owner;

    DownloadCallback(UpdateDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void downLoadCompleted(String path, DownloadResult result) {
    }

    @Override
    public void downLoadFalse() {
    }
}
