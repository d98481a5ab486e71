package com.gardetia.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.gardetia.wallpaper.WallpaperRenderer;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Each test gets a fresh service bound in setUp, but Store.rows and WallpaperRenderer.firstFrame
 * are static and outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest
{
	/** The device's media store: rows in MediaPlaybackService.COLUMNS order, filtered by the selection's value. */
	public static class Store extends ContentProvider
	{
		/**
		 * One value per entry of MediaPlaybackService.COLUMNS, in that order, because query looks
		 * each projected column up by its index there. The paths must match the media info
		 * registered in setUp.
		 */
		static Object[][] rows = {
				{ 1L, "/m/a.mp3", "Alpha", "AlbumA", 11L, "ArtA", 21L },
				{ 2L, "/m/b.mp3", "Beta", "AlbumB", 12L, "ArtB", 22L },
				{ 3L, "/m/c.mp3", "Gamma", "AlbumC", 13L, "ArtC", 23L } };

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			List<String> all = Arrays.asList(MediaPlaybackService.COLUMNS);
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : rows)
			{
				// Only args[0] is used and the selection text is ignored. A row is kept when any
				// of its values, as a string, equals it, so "11" would select row 1 through its
				// fifth value.
				if (args != null && !Arrays.stream(r).map(String::valueOf).anyMatch(args[0]::equals))
					continue;
				Object[] v = new Object[projection.length];
				for (int i = 0; i < v.length; i++)
					v[i] = r[all.indexOf(projection[i])];
				c.addRow(v);
			}
			// No matching row gives an empty cursor, never null.
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	MediaPlaybackService service;
	IBinder binder;

	@Before
	public void setUp()
	{
		// Every track lasts 1000 ms with no preparation delay, so idling 1500 ms runs one track
		// past its end.
		for (String f : new String[] { "/m/a.mp3", "/m/b.mp3", "/m/c.mp3" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Registered under the "media" authority so the service's queries reach Store.
		Robolectric.buildContentProvider(Store.class).create("media");
		service = Robolectric.buildService(MediaPlaybackService.class).create().get();
		binder = service.onBind(new Intent());
	}

	Parcel call(int code, Object... args) throws Exception
	{
		Parcel d = Parcel.obtain(), r = Parcel.obtain();
		// The token must match the interface descriptor the service's binder checks before reading
		// arguments.
		d.writeInterfaceToken("com.android.music.IMediaPlaybackService");
		// Arguments are written in the order of the transaction's parameters. Anything not matched
		// above must be an Integer.
		for (Object a : args)
			if (a instanceof long[]) d.writeLongArray((long[]) a);
			else if (a instanceof Long) d.writeLong((Long) a);
			else if (a instanceof String) d.writeString((String) a);
			else d.writeInt((Integer) a);
		// transact returns false for a code the service does not handle.
		assertTrue(binder.transact(code, d, r, 0));
		// Rethrows an exception the service wrote into the reply, and must be read before any
		// result.
		r.readException();
		return r;
	}

	int getInt(int code, Object... args) throws Exception { return call(code, args).readInt(); }
	long getLong(int code, Object... args) throws Exception { return call(code, args).readLong(); }
	String getString(int code) throws Exception { return call(code).readString(); }

	/**
	 * Advances the paused main looper's clock, running delayed messages such as fade steps and
	 * track ends.
	 */
	void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	List<Intent> sent() { return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(); }

	@Test
	public void openListReadsTheTrackFromTheStoreAndPlaysWithFadeIn() throws Exception
	{
		call(3, new long[] { 1, 2, 3 }, 1);
		assertEquals("Beta", getString(14));
		assertEquals("/m/b.mp3", getString(23));
		assertEquals(0, getInt(5));
		call(7);
		// Playback starts only once the main looper runs what play posted.
		idle(0);
		assertEquals(1, getInt(5));
		ShadowMediaPlayer p = shadowOf(service.player);
		assertTrue(p.getLeftVolume() < 0.1f);
		// 300 ms into the fade the volume has risen but not reached 1.
		idle(300);
		assertTrue(p.getLeftVolume() > 0.1f && p.getLeftVolume() < 1f);
		// Paused in the fade-in, the next track plays at full volume.
		call(6);
		call(9);
		idle(300);
		assertEquals("Gamma", getString(14));
		assertEquals(1f, p.getLeftVolume(), 0);
	}

	@Test
	public void seekPauseAndStopChangeThePlayer() throws Exception
	{
		call(3, new long[] { 1, 2, 3 }, 0);
		call(7);
		idle(0);
		assertEquals(400L, getLong(13, 400L));
		idle(0);
		assertEquals(400L, getLong(24));
		// A seek past the 1000 ms track is held at its end.
		assertEquals(1000L, getLong(13, 5000L));
		call(6);
		assertEquals(0, getInt(5));
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player).getState());
		call(10);
		assertEquals(-1L, getLong(18));
		call(7);
		idle(0);
		assertEquals(1, getInt(5));
		assertEquals("Alpha", getString(14));
	}

	@Test
	public void nextPrevAndSetPositionWrapAndKeepInBounds() throws Exception
	{
		// Position 7 is outside the 3-item queue and opens at position 0.
		call(3, new long[] { 1, 2, 3 }, 7);
		assertEquals(0, getInt(4));
		// From the first track, the previous one wraps to the last.
		call(8);
		assertEquals("Gamma", getString(14));
		assertEquals(1, getInt(5));
		call(9);
		assertEquals(0, getInt(4));
		call(9);
		assertEquals("Beta", getString(14));
		// Positions outside 0..2 are ignored, so the position stays at 1.
		call(22, 5);
		call(22, -1);
		assertEquals(1, getInt(4));
		call(22, 2);
		assertEquals("Gamma", getString(14));
	}

	@Test
	public void queueItemsSwapFindAndEnqueue() throws Exception
	{
		call(3, new long[] { 1, 2, 3 }, 0);
		// The swap with 9 is out of range and changes nothing. The current track moves with the
		// first swap, from position 0 to 2.
		call(21, 0, 2);
		call(21, 0, 9);
		assertArrayEquals(new long[] { 3, 2, 1 }, call(20).createLongArray());
		assertEquals(2, getInt(4));
		assertEquals(1, getInt(28, 2L));
		assertEquals(-1, getInt(28, 9L));
		assertEquals(3, getInt(27, 0, -1));
		assertEquals(-1, getInt(27, 3, -1));
		// Mode 3 appends at the end, and an id already queued is added again.
		call(19, new long[] { 2 }, 3);
		assertArrayEquals(new long[] { 3, 2, 1, 2 }, call(20).createLongArray());
	}

	@Test
	public void modesAreKeptAndShuffleReordersOnlyTheRest() throws Exception
	{
		call(3, new long[] { 1, 2, 3 }, 0);
		call(29, 1);
		long[] q = call(20).createLongArray();
		// The current track stays first; only the other ids may move.
		assertEquals(1, q[0]);
		Arrays.sort(q);
		assertArrayEquals(new long[] { 1, 2, 3 }, q);
	}

	@Test
	public void trackEndPlaysNextSkipsAMissingFileThenCompletes() throws Exception
	{
		// Opening b.mp3 fails, so the end of a.mp3 goes on to c.mp3.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/m/b.mp3"), new IOException("gone"));
		call(3, new long[] { 1, 2, 3 }, 0);
		call(7);
		idle(1500);
		assertEquals("Gamma", getString(14));
		assertEquals(1, getInt(5));
		// c.mp3 is last, so its end stops playback and broadcasts completion.
		idle(1500);
		assertEquals(0, getInt(5));
		assertEquals("com.music.playbackcomplete", sent().get(sent().size() - 1).getAction());
	}

	@Test
	public void trackEndRepeatsCurrentOrQueue() throws Exception
	{
		call(3, new long[] { 1, 2, 3 }, 2);
		// Repeat mode 1 replays the current last track instead of completing.
		call(25, 1);
		call(7);
		idle(1500);
		assertEquals(2, getInt(4));
		assertEquals(1, getInt(5));
		call(25, 2);
		// The replay began at 1000 ms and ends at 2000 ms, within 1500 + 1000. Mode 2 then wraps
		// the queue to position 0.
		idle(1000);
		assertEquals(0, getInt(4));
		assertEquals(1, getInt(5));
	}

	@Test
	public void fileOpenedOnceCompletesAtItsEnd() throws Exception
	{
		// A single opened file ends playback even with repeat mode 2.
		call(1, "/m/a.mp3", 1);
		call(25, 2);
		call(7);
		idle(1500);
		assertEquals(0, getInt(5));
		assertEquals(0, getInt(4));
		assertEquals("com.music.playbackcomplete", sent().get(sent().size() - 1).getAction());
	}

	@Test
	public void playerErrorGoesOnToTheNextTrack() throws Exception
	{
		call(3, new long[] { 1, 2, 3 }, 0);
		call(7);
		idle(0);
		shadowOf(service.player).invokeErrorListener(100, 0);
		idle(0);
		assertEquals("Beta", getString(14));
		assertEquals(1, getInt(5));
	}

	@Test
	public void otherAppsCanBindTheService() throws Exception
	{
		ComponentName name = new ComponentName(service, MediaPlaybackService.class);
		assertTrue(service.getPackageManager().getServiceInfo(name, 0).exported);
	}

	@Test
	public void changesAreBroadcastAndMusicReceiverHearsThem() throws Exception
	{
		call(3, new long[] { 1, 2, 3 }, 0);
		Intent meta = sent().get(sent().size() - 1);
		assertEquals("com.music.metachanged", meta.getAction());
		assertEquals("Alpha", meta.getStringExtra("track"));
		// Cleared so the assert below shows that starting playback set it.
		WallpaperRenderer.firstFrame = false;
		call(7);
		idle(0);
		Intent state = sent().get(sent().size() - 1);
		assertEquals("com.music.playstatechanged", state.getAction());
		assertTrue(state.getBooleanExtra("playing", false));
		assertTrue(WallpaperRenderer.firstFrame);
		call(6);
		assertFalse(sent().get(sent().size() - 1).getBooleanExtra("playing", true));
	}

	@Test
	public void playWithEmptyQueuePlaysTheLibrary() throws Exception
	{
		assertArrayEquals(new long[] { 1, 2, 3 }, MediaQueries.getAllMusicIds(service));
		call(7);
		idle(0);
		assertEquals(1, getInt(5));
		assertEquals(3, call(20).createLongArray().length);
	}

	@Test
	public void emptyLibraryGivesNullAndNothingPlays() throws Exception
	{
		// Store.rows is static, so it is restored in finally for the tests that follow.
		Object[][] keep = Store.rows;
		Store.rows = new Object[0][];
		try
		{
			assertNull(MediaQueries.getAllMusicIds(service));
			call(7);
			idle(0);
			assertEquals(0, getInt(5));
			// With nothing to queue, the position is -1.
			assertEquals(-1, getInt(4));
		}
		finally
		{
			Store.rows = keep;
		}
	}
}
