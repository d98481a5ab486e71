/*
 * Posts message 1 to the renderer's handler; started on a new thread from onSurfaceChanged, it
 * hands the work to the handler's thread.
 */
package com.gardetia.wallpaper;

import android.os.Message;

class MessageSender implements Runnable {
    final WallpaperRenderer renderer;

    MessageSender(WallpaperRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        this.renderer.handler.sendMessage(message);
    }
}
