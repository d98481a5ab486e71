package com.gardetia.wallpaper;

import android.view.MotionEvent;

/**
 * Uses the service's shared renderer in continuous mode 1.
 */
class WallpaperEngine extends GLEngine {
    final WallpaperService service;

    WallpaperEngine(WallpaperService serv) {
        super(serv);
        this.service = serv;
        setRenderer(this.service.renderer);
        setRenderMode(1);
        setTouchEventsEnabled(true);
    }

    /**
     * Hands a copy of the touch to the renderer on the render thread, which owns the scene.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        final MotionEvent touch = MotionEvent.obtain(event);
        queueEvent(new Runnable() {
            public void run() {
                service.renderer.handleTouch(touch);
                touch.recycle();
            }
        });
    }
}
