/*
 * Runs the work behind message 1 on the handler's thread: it reads the current stage index from
 * stored data and calls purchaseItem on the points manager for that stage. Any other message is
 * ignored.
 */
package com.gardetia.wallpaper;

import android.os.Handler;
import android.os.Message;

import com.gardetia.Common.DanceData;
import com.gardetia.Common.PointsManager;

class RenderHandler extends Handler {
    final WallpaperRenderer renderer;

    RenderHandler(WallpaperRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 1:
                int stage = DanceData.getStageIndex(this.renderer.context);
                PointsManager.getInstance(this.renderer.context).purchaseItem(stage, null, 30);
                break;
            default:
                break;
        }
    }
}
