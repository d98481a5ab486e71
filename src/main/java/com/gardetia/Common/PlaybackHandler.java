/*
 * Handler for a MediaPlaybackService that acts on three message codes. Code 1 restarts at position
 * 0 when repeatMode is 1, otherwise moves to the next track, or, when stopAfterTrack is set,
 * broadcasts completion and stops. Code 3 calls next(true) or openCurrent depending on shouldPlay,
 * and code 4 runs a volume fade-in.
 */
package com.gardetia.Common;

import android.os.Handler;
import android.os.Message;

class PlaybackHandler extends Handler {
    final MediaPlaybackService service;

    PlaybackHandler(MediaPlaybackService service) {
        this.service = service;
    }

    /**
     * Fade-in level from 0 to 1. It is reset to 0 when a fade starts on a player that is not
     * playing.
     */
    float volume = 1.0f;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (service.repeatMode == 1) {
                    service.seek(0L);
                    service.play();
                    return;
                } else if (!service.stopAfterTrack) {
                    service.next(false);
                    return;
                } else {
                    service.broadcastEvent("com.music.playbackcomplete");
                    // A fade-in still running would start the finished track again.
                    service.stopFade();
                    service.shouldPlay = false;
                    return;
                }
            case 3:
                if (service.shouldPlay) {
                    service.next(true);
                    return;
                } else {
                    service.openCurrent();
                    return;
                }
            case 4:
                // Fade the volume in step by step.
                if (service.isPlaying()) {
                    // Each message adds 0.01 and reposts itself after 10 ms, so a full fade takes
                    // about 100 steps, roughly one second. At 1.0 the level is clamped and
                    // reposting stops.
                    volume += 0.01f;
                    if (volume < 1.0f) {
                        service.handler.sendEmptyMessageDelayed(4, 10);
                    } else {
                        volume = 1.0f;
                    }
                    service.player.setVolume(volume);
                    return;
                }
                volume = 0.0f;
                service.player.setVolume(volume);
                service.play();
                service.handler.sendEmptyMessageDelayed(4, 10);
                return;
            default:
                return;
        }
    }
}
