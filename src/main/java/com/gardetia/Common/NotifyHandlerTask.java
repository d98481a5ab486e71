/*
 * Runnable queued by DanceRenderer2.onTouchUp for button 3; when run, it sends a new Message with
 * what = 8 to the host handler of the renderer's stage view.
 */
package com.gardetia.Common;

import android.os.Message;

class NotifyHandlerTask implements Runnable
{

    final DanceRenderer2 dancer_render;


    NotifyHandlerTask(DanceRenderer2 danceRender)
    {
        this.dancer_render = danceRender;
    }

    @Override
    public void run()
    {
        Message message = new Message();
        message.what = 8;
        this.dancer_render.stageView.getHost().handler.sendMessage(message);
    }
}
