/*
 * Runnable queued for button 5 that calls selectStage(-1, 400), stepping to the previous stage and
 * wrapping from the first to the last.
 */
package com.gardetia.Common;

class SwipeLeftTask implements Runnable
{


    final DanceRenderer2 dancer_render;


    SwipeLeftTask(DanceRenderer2 danceRenderer2)
    {
        this.dancer_render = danceRenderer2;
    }


    @Override
    public void run()
    {
        this.dancer_render.selectStage(-1, 400);
    }
}
