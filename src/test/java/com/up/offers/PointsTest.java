package com.up.offers;

import static org.junit.Assert.*;

import android.content.Context;

import com.gardetia.Common.DanceData;
import com.gardetia.Common.PointsManager;
import com.up.offers.parameter.SpendScoreListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	Context ctx = RuntimeEnvironment.getApplication();
	String outcome = "";

	@Before
	public void setUp() throws Exception {
		OfferServer.start();
		PointsManager.instance = null;
	}

	@Test
	public void pointsManagerBuysAStageWithTheServersPoints() throws Exception {
		OfferServer.setBalance(30);
		PointsManager points = PointsManager.getInstance(ctx);
		OfferWallTest.waitFor(() -> AdManager.getPoints(ctx) == 30);
		assertEquals("积分", AdManager.getCurrencyName(ctx));
		points.purchaseItem(2, null, 30);
		OfferWallTest.waitFor(() -> OfferServer.getBalance() == 0 && AdManager.getPoints(ctx) == 0);
		assertTrue((DanceData.getFeeIndex(ctx) & 4) != 0);
	}

	@Test
	public void spendTellsTheListenerOfSuccessOrRefusal() throws Exception {
		OfferServer.setBalance(10);
		AdManager.init(ctx);
		SpendScoreListener listener = new SpendScoreListener() {
			public void ConsumptionLose(String error) {
				outcome = "lose " + error;
			}

			public void ConsumptionSuccess(int points) {
				outcome = "spent " + points;
			}
		};
		AdManager.spendPoints(listener, ctx, 30);
		OfferWallTest.waitFor(() -> outcome.equals("lose 200001"));
		assertEquals(10, OfferServer.getBalance());
		AdManager.spendPoints(listener, ctx, 4);
		OfferWallTest.waitFor(() -> outcome.equals("spent 4"));
		assertEquals(6, OfferServer.getBalance());
		assertEquals(6, AdManager.getPoints(ctx));
	}

	@Test
	public void scoreAnswerParsesToBalanceOrRefusal() {
		assertEquals(12, AdManager.parseScore("{\"a\":\"100000\",\"b\":\"ok\",\"c\":\"12\"}", 1));
		assertEquals(-1, AdManager.parseScore("{\"a\":\"200001\",\"b\":\"积分不足\"}", 2));
		assertEquals(-1, AdManager.parseScore("", 1));
	}
}
