package com.music.playback;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the binder interface. Subclasses supply the playback methods, and onTransact
 * turns each incoming parcel into one of those calls.
 */
public abstract class MediaPlaybackServiceStub extends Binder
    implements MediaPlaybackService
{

    public MediaPlaybackServiceStub()
    {
        // Registers this object under the descriptor so a caller in the same process gets it back
        // directly. The string must match the token every caller writes, or enforceInterface
        // throws.
        attachInterface(this, "com.android.music.IMediaPlaybackService");
    }

    public IBinder asBinder()
    {
        return this;
    }

    @Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch(code)
        {
        // Codes with no case go to Binder's default handling. Placing default first does not
        // change which case matches.
        default:
            return super.onTransact(code, data, reply, flags);

        // Answers with the descriptor and runs no interface check.
        case IBinder.INTERFACE_TRANSACTION:
            reply.writeString("com.android.music.IMediaPlaybackService");
            return true;

        case 1:
            // Every call checks the interface token before reading anything. Arguments are then
            // read in exactly the order the caller wrote them.
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            String path = data.readString();
            // A boolean travels as an int, and any nonzero value counts as true.
            boolean once = data.readInt() != 0;
            openFileWithOptions(path, once);
            // The exception header is written before any return value because the caller reads it
            // first. Swapping these calls would break every reply.
            reply.writeNoException();
            return true;

        case 2:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            openFile(data.readString());
            reply.writeNoException();
            return true;

        case 3:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            // Java evaluates arguments left to right, so the array is read before the int. This
            // matches the wire order.
            openList(data.createLongArray(), data.readInt());
            reply.writeNoException();
            return true;

        case 4:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            int position = getQueuePosition();
            reply.writeNoException();
            reply.writeInt(position);
            return true;

        case 5:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            boolean playing = isPlaying();
            reply.writeNoException();
            // The boolean is sent back as 1 for true and 0 for false.
            reply.writeInt(playing ? 1 : 0);
            return true;

        case 6:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            pause();
            reply.writeNoException();
            return true;

        case 7:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            play();
            reply.writeNoException();
            return true;

        case 8:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            prev();
            reply.writeNoException();
            return true;

        case 9:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            next();
            reply.writeNoException();
            return true;

        case 10:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            stop();
            reply.writeNoException();
            return true;

        case 11:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            long audioId = getAudioId();
            reply.writeNoException();
            reply.writeLong(audioId);
            return true;

        case 12:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            long albumId = getAlbumId();
            reply.writeNoException();
            reply.writeLong(albumId);
            return true;

        case 13:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            long seekResult = seekTo(data.readLong());
            reply.writeNoException();
            reply.writeLong(seekResult);
            return true;

        case 14:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            String trackName = getTrackName();
            reply.writeNoException();
            reply.writeString(trackName);
            return true;

        case 15:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            String albumName = getAlbumName();
            reply.writeNoException();
            reply.writeString(albumName);
            return true;

        case 16:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            long artistId = getArtistId();
            reply.writeNoException();
            reply.writeLong(artistId);
            return true;

        case 17:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            String artistName = getArtistName();
            reply.writeNoException();
            reply.writeString(artistName);
            return true;

        case 18:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            long duration = getDuration();
            reply.writeNoException();
            reply.writeLong(duration);
            return true;

        case 19:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            enqueueList(data.createLongArray(), data.readInt());
            reply.writeNoException();
            return true;

        case 20:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            long queue[] = getQueue();
            reply.writeNoException();
            reply.writeLongArray(queue);
            return true;

        case 21:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            // The from index is read before the to index. Reversing these reads would swap the
            // meaning of the two indexes.
            int fromIndex = data.readInt();
            int toIndex = data.readInt();
            swapQueueItems(fromIndex, toIndex);
            reply.writeNoException();
            return true;

        case 22:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            setQueuePosition(data.readInt());
            reply.writeNoException();
            return true;

        case 23:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            String filePath = getPath();
            reply.writeNoException();
            reply.writeString(filePath);
            return true;

        case 24:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            long currentPosition = getPosition();
            reply.writeNoException();
            reply.writeLong(currentPosition);
            return true;

        case 25:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            setRepeatMode(data.readInt());
            reply.writeNoException();
            return true;

        case 26:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            int currentRepeatMode = getRepeatMode();
            reply.writeNoException();
            reply.writeInt(currentRepeatMode);
            return true;

        case 27:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            // Both ints are read in wire order and passed through unchanged.
            int index = data.readInt();
            int fallback = data.readInt();
            int queueItem = getQueueItemAt(index, fallback);
            reply.writeNoException();
            reply.writeInt(queueItem);
            return true;

        case 28:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            int trackIndex = indexOfTrack(data.readLong());
            reply.writeNoException();
            reply.writeInt(trackIndex);
            return true;

        case 29:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            setShuffleMode(data.readInt());
            reply.writeNoException();
            return true;

        case 30:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            int currentShuffleMode = getShuffleMode();
            reply.writeNoException();
            reply.writeInt(currentShuffleMode);
            return true;

        // This is the only case that breaks rather than returns, so only code 31 reaches the
        // shared reply code below.
        case 31:
            data.enforceInterface("com.android.music.IMediaPlaybackService");
            break;
        }
        // Reply for code 31: returns the audio session id.
        int sessionId = getAudioSessionId();
        reply.writeNoException();
        reply.writeInt(sessionId);
        return true;
    }
}
