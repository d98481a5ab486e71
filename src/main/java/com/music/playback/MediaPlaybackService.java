package com.music.playback;

import android.os.IInterface;

/**
 * Each method is reached through a numbered transaction code in MediaPlaybackServiceStub, so a
 * method added here needs a matching case there, and its arguments must be read in the order the
 * caller writes them.
 */
public interface MediaPlaybackService extends IInterface
{    
    void openFileWithOptions(String path, boolean once);

    void openFile(String path);

    void openList(long[] list, int position);

    long[] getQueue();

    int getQueueItemAt(int index, int fallback);

    int getQueuePosition();

    int indexOfTrack(long trackId);

    void setQueuePosition(int index);

    boolean isPlaying();

    void pause();

    void play();

    void prev();

    void next();

    void stop();

    long getAudioId();

    long getAlbumId();

    String getTrackName();

    String getAlbumName();

    long getArtistId();

    String getArtistName();

    long getDuration();

    long getPosition();

    long seekTo(long position);

    String getPath();

    void enqueueList(long[] list, int action);

    int getShuffleMode();

    void setShuffleMode(int mode);

    int getRepeatMode();

    void setRepeatMode(int mode);

    void swapQueueItems(int from, int to);

    int getAudioSessionId();
}
