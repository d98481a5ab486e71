/*
 * Runnable queued by DanceRenderer2.onTouchUp for button 4; it calls refresh on the renderer's
 * stage view.
 */
package com.gardetia.Common;

class ResetFrameTask implements Runnable
{
    final DanceRenderer2 dancer_render;


    ResetFrameTask(DanceRenderer2 danceRenderer)
    {
        this.dancer_render = danceRenderer;
    }

    @Override
    public void run()
    {
        this.dancer_render.stageView.refresh();
    }
}
