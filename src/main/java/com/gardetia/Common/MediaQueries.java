package com.gardetia.Common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaQueries
{
	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return queryWithLimit(context, uri, projection, selection, selectionArgs, sortOrder, 0);
	}

	/**
	 * Returns null when there is no resolver or the provider throws UnsupportedOperationException.
	 * Otherwise the caller owns the cursor and must close it.
	 */
	public static Cursor queryWithLimit(final Context context, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder, final int limit)
	{
		Cursor c = null;
		try
		{
			ContentResolver r = context.getContentResolver();
			if (r == null)
			{
				return null;
			}
			// A limit of zero or less sends no limit parameter.
			if (limit > 0)
			{
				c = r.query(uri.buildUpon().appendQueryParameter("limit", "" + limit).build(), projection, selection, selectionArgs, sortOrder);
			}
			else
			{
				c = r.query(uri, projection, selection, selectionArgs, sortOrder);
			}
		}
		catch (UnsupportedOperationException ex)
		{
		}
		return c;
	}

	/**
	 * Returns null, not an empty array, when there is no cursor or no rows.
	 */
	public static long[] getAllMusicIds(Context context)
	{
		long[] audios = null;
		Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID }, "is_music=1", null, null);
		try
		{
			if (c != null && (c.getCount() != 0))
			{
				int length = c.getCount();
				audios = new long[length];
				for (int i = 0; i < length; i++)
				{
					// A fresh cursor sits before row 0, so the first moveToNext lands on row 0.
					c.moveToNext();
					audios[i] = c.getLong(0);
				}
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return audios;
	}

	static int getFileSystemId(Context context)
	{
		// -1 is returned when the query gives no cursor.
		int id = -1;
		ContentResolver r = context.getContentResolver();
		Uri uri = Uri.parse("content://media/external/fs_id");
		Cursor c = r.query(uri, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
			id = c.getInt(0);
			c.close();
		}
		return id;
	}
}
