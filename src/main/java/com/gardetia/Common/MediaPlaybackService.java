package com.gardetia.Common;

import java.io.IOException;
import java.util.Random;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;

import com.music.playback.MediaPlaybackServiceStub;

/**
 * The app's music player. Clients bind it and drive it through MediaPlaybackServiceStub; the
 * end of a track, a player error and the volume fade-in are handled by PlaybackHandler.
 */
public class MediaPlaybackService extends Service
{
	static final String[] COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID };

	/** 0 no repeat, 1 repeat the current track, 2 repeat the queue. */
	int repeatMode = 0;
	/** 0 in order, otherwise the tracks after the current one are shuffled. */
	int shuffleMode = 0;
	/** Set for a file opened to play once: its end completes playback. */
	boolean stopAfterTrack = false;
	/** True while playback is wanted (not paused or stopped). */
	boolean shouldPlay = false;
	PlaybackHandler handler;
	MediaPlayer player;

	private long[] queue = new long[0];
	private int queuePosition = -1;
	private boolean prepared = false;
	private String path;
	private long trackId = -1, albumId = -1, artistId = -1;
	private String trackName, albumName, artistName;
	private final Random random = new Random();
	private final IBinder binder = new ServiceStub();

	@Override
	public void onCreate()
	{
		super.onCreate();
		handler = new PlaybackHandler(this);
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				handler.sendEmptyMessage(1);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The player is unusable after an error: start it afresh and reopen the track.
				prepared = false;
				player.reset();
				handler.sendEmptyMessage(3);
				return true;
			}
		});
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	boolean isPlaying()
	{
		return shouldPlay;
	}

	void play()
	{
		if (!prepared)
			return;
		player.start();
		if (!shouldPlay)
		{
			shouldPlay = true;
			broadcastEvent("com.music.playstatechanged");
		}
	}

	/** Goes to the next track; unless forced, playback ends after the last one when nothing repeats. */
	void next(boolean force)
	{
		if (queue.length == 0)
			return;
		if (queuePosition < queue.length - 1)
		{
			queuePosition++;
		}
		else if (repeatMode == 0 && !force)
		{
			stopFade();
			shouldPlay = false;
			broadcastEvent("com.music.playstatechanged");
			broadcastEvent("com.music.playbackcomplete");
			return;
		}
		else
		{
			queuePosition = 0;
		}
		openCurrent();
		play();
	}

	long seek(long position)
	{
		if (!prepared)
			return -1;
		position = Math.max(0, Math.min(position, player.getDuration()));
		player.seekTo((int) position);
		return position;
	}

	/** Loads the current track (the queue's, looked up in the media store, or the opened file) without starting it. */
	void openCurrent()
	{
		if (queuePosition >= 0 && queuePosition < queue.length)
			readTrack(MediaStore.Audio.Media._ID + "=?", String.valueOf(queue[queuePosition]));
		open(path);
	}

	void broadcastEvent(String what)
	{
		Intent intent = new Intent(what);
		intent.putExtra("track", trackName);
		intent.putExtra("playing", isPlaying());
		// MusicReceiver is declared in the manifest, which only hears broadcasts sent to its package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void readTrack(String selection, String value)
	{
		Cursor c = MediaQueries.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, selection, new String[] { value }, null);
		boolean found = c != null && c.moveToFirst();
		trackId = found ? c.getLong(0) : -1;
		path = found ? c.getString(1) : null;
		trackName = found ? c.getString(2) : null;
		albumName = found ? c.getString(3) : null;
		albumId = found ? c.getLong(4) : -1;
		artistName = found ? c.getString(5) : null;
		artistId = found ? c.getLong(6) : -1;
		if (c != null)
			c.close();
	}

	private void open(String file)
	{
		prepared = false;
		player.reset();
		if (file != null)
		{
			try
			{
				player.setDataSource(file);
				player.prepare();
				prepared = true;
			}
			catch (IOException e)
			{
			}
			catch (IllegalArgumentException e)
			{
			}
			broadcastEvent("com.music.metachanged");
		}
		// A track that won't open while playing is a player error: PlaybackHandler goes on to the next one.
		if (!prepared && shouldPlay)
			handler.sendEmptyMessage(3);
	}

	/** Drops a fade-in that is still running: the next start plays at full volume. */
	void stopFade()
	{
		handler.removeMessages(4);
		handler.volume = 1.0f;
		player.setVolume(1.0f);
	}

	private class ServiceStub extends MediaPlaybackServiceStub
	{
		public void openFileWithOptions(String file, boolean once)
		{
			stop();
			stopAfterTrack = once;
			readTrack(MediaStore.Audio.Media.DATA + "=?", file);
			path = file;
			queue = trackId < 0 ? new long[0] : new long[] { trackId };
			queuePosition = trackId < 0 ? -1 : 0;
			open(file);
		}

		public void openFile(String file)
		{
			openFileWithOptions(file, false);
		}

		/** Opens the list at position (the first track when position is outside it), without playing. */
		public void openList(long[] list, int position)
		{
			if (list == null || list.length == 0)
				return;
			stop();
			stopAfterTrack = false;
			queue = list.clone();
			queuePosition = position >= 0 && position < list.length ? position : 0;
			openCurrent();
		}

		public long[] getQueue()
		{
			return queue.clone();
		}

		/** The id at index of the queue, or fallback when index is outside it. */
		public int getQueueItemAt(int index, int fallback)
		{
			return index >= 0 && index < queue.length ? (int) queue[index] : fallback;
		}

		public int getQueuePosition()
		{
			return queuePosition;
		}

		public int indexOfTrack(long id)
		{
			for (int i = 0; i < queue.length; i++)
				if (queue[i] == id)
					return i;
			return -1;
		}

		public void setQueuePosition(int index)
		{
			if (index < 0 || index >= queue.length)
				return;
			queuePosition = index;
			openCurrent();
			MediaPlaybackService.this.play();
		}

		public boolean isPlaying()
		{
			return MediaPlaybackService.this.isPlaying();
		}

		public void pause()
		{
			stopFade();
			if (!shouldPlay)
				return;
			if (prepared)
				player.pause();
			shouldPlay = false;
			broadcastEvent("com.music.playstatechanged");
		}

		/** Plays the current track (the whole library when the queue is empty), fading the volume in. */
		public void play()
		{
			if (queue.length == 0 && path == null)
				openList(MediaQueries.getAllMusicIds(MediaPlaybackService.this), 0);
			if (!prepared)
				openCurrent();
			if (prepared && !shouldPlay)
				handler.sendEmptyMessage(4);
		}

		public void prev()
		{
			if (queue.length == 0)
				return;
			queuePosition = queuePosition > 0 ? queuePosition - 1 : queue.length - 1;
			openCurrent();
			MediaPlaybackService.this.play();
		}

		public void next()
		{
			MediaPlaybackService.this.next(true);
		}

		public void stop()
		{
			stopFade();
			player.reset();
			prepared = false;
			if (shouldPlay)
			{
				shouldPlay = false;
				broadcastEvent("com.music.playstatechanged");
			}
		}

		public long getAudioId()
		{
			return trackId;
		}

		public long getAlbumId()
		{
			return albumId;
		}

		public String getTrackName()
		{
			return trackName;
		}

		public String getAlbumName()
		{
			return albumName;
		}

		public long getArtistId()
		{
			return artistId;
		}

		public String getArtistName()
		{
			return artistName;
		}

		public long getDuration()
		{
			return prepared ? player.getDuration() : -1;
		}

		public long getPosition()
		{
			return prepared ? player.getCurrentPosition() : -1;
		}

		public long seekTo(long position)
		{
			return seek(position);
		}

		public String getPath()
		{
			return path;
		}

		/** Action 1 inserts after the current track and plays it, 2 inserts after it, 3 appends. */
		public void enqueueList(long[] list, int action)
		{
			int at = action == 3 || queuePosition < 0 ? queue.length : queuePosition + 1;
			long[] q = new long[queue.length + list.length];
			System.arraycopy(queue, 0, q, 0, at);
			System.arraycopy(list, 0, q, at, list.length);
			System.arraycopy(queue, at, q, at + list.length, queue.length - at);
			queue = q;
			if (action == 1 || queuePosition < 0)
				setQueuePosition(at);
		}

		public int getShuffleMode()
		{
			return shuffleMode;
		}

		/** Turning shuffle on shuffles the tracks after the current one. */
		public void setShuffleMode(int mode)
		{
			if (mode != 0 && shuffleMode == 0)
			{
				for (int i = queue.length - 1; i > queuePosition + 1; i--)
				{
					int j = queuePosition + 1 + random.nextInt(i - queuePosition);
					long t = queue[i];
					queue[i] = queue[j];
					queue[j] = t;
				}
			}
			shuffleMode = mode;
		}

		public int getRepeatMode()
		{
			return repeatMode;
		}

		public void setRepeatMode(int mode)
		{
			repeatMode = mode;
		}

		/** Swaps two queue items; the current track stays current. */
		public void swapQueueItems(int from, int to)
		{
			if (from < 0 || to < 0 || from >= queue.length || to >= queue.length)
				return;
			long t = queue[from];
			queue[from] = queue[to];
			queue[to] = t;
			if (queuePosition == from)
				queuePosition = to;
			else if (queuePosition == to)
				queuePosition = from;
		}

		public int getAudioSessionId()
		{
			return player.getAudioSessionId();
		}
	}
}
