package com.gardetia.wallpaper;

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
    }
}
