package com.up.offers;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferProtocolTest {
	@Test
	public void desRoundTripsAndRefusesTheWrongKey() {
		String json = "{\"aa\":\"SCORE_WALL\",\"cc\":[]}";
		String hex = DesUtil.encryptToHex(json, AdManager.desKey);
		assertNotEquals(json, hex);
		assertEquals(json, DesUtil.decryptHex(hex, AdManager.desKey));
		assertEquals(json, DesUtil.decryptBytes(DesUtil.encryptToBytes(json, "ab"), "ab"));
		// A wrong key gives "" rather than throwing.
		assertEquals("", DesUtil.decryptHex(hex, AdManager.networkKey));
	}

	@Test
	public void anEmptyOrBrokenResponseListsNoOffers() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Empty and non-JSON bodies give an empty list, not an exception.
		assertTrue(JsonParser.parseOffers("", "cc", ctx).isEmpty());
		assertTrue(JsonParser.parseOffers("<html>", "cc", ctx).isEmpty());
	}

	@Test
	public void md5DigestsEveryByteOfAWideText() throws Exception {
		String text = "积分墙";
		// Digest of the default-charset bytes. "%032X" pads to 32 uppercase hex digits, so leading
		// zero bytes are kept.
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
		assertEquals(String.format("%032X", new BigInteger(1, digest)), Md5Util.md5(text));
	}

	@Test
	public void databaseStoresValuesEncodedAndReadsThemBack() throws Exception {
		OfferWallTest.freshStore();
		Context ctx = RuntimeEnvironment.getApplication();
		Offer offer = new Offer();
		offer.setId("com.x");
		offer.setName("X");
		offer.setScore("25");
		ArrayList<Offer> list = new ArrayList<Offer>();
		list.add(offer);
		OffersDatabase.insertOrUpdateAds(ctx, list, -2);
		SQLiteDatabase db = OffersDatabase.getInstance(ctx).openDatabase();
		Cursor c = db.rawQuery("select remarks, styleTitle from AdInfoMore", null);
		c.moveToFirst();
		// The id is not stored in plain text; the name is stored encrypted under the database name
		// as key.
		assertNotEquals("com.x", c.getString(0));
		assertEquals("X", AesCipher.getInstance().decrypt("offers_winad.db", c.getString(1)));
		c.close();
		db.close();
		// An inserted ad counts as downloaded only once its status is set.
		assertNull(OffersDatabase.findDownloadedAd(ctx, "com.x"));
		OffersDatabase.updateAdStatus(ctx, "com.x", "DOWNLOADED");
		Offer stored = OffersDatabase.findDownloadedAd(ctx, "com.x");
		assertEquals("X", stored.getName());
		assertEquals("25", stored.getScore());
		assertEquals("DOWNLOADED", stored.getStatus());
	}
}
