package com.up.offers;

import static org.junit.Assert.*;

import android.content.Context;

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
		// Clears the singleton so the next one is built for this test's context.
		PointsManager.instance = null;
	}

	@Test
	public void spendTellsTheListenerOfSuccessOrRefusal() throws Exception {
		OfferServer.setBalance(10);
		AdManager.init(ctx);
		OfferWallTest.waitFor(() -> AdManager.getPoints(ctx) == 10);
		SpendScoreListener listener = new SpendScoreListener() {
			public void ConsumptionLose(String error) {
				outcome = "lose " + error;
			}

			public void ConsumptionSuccess(int points) {
				outcome = "spent " + points;
			}
		};
		// 30 is more than the balance of 10: refused with "200001", and the server balance is
		// unchanged.
		AdManager.spendPoints(listener, ctx, 30);
		OfferWallTest.waitFor(() -> outcome.equals("lose 200001"));
		assertEquals(10, OfferServer.getBalance());
		AdManager.spendPoints(listener, ctx, 4);
		OfferWallTest.waitFor(() -> outcome.equals("spent 4"));
		// 10 - 4 = 6, both on the server and locally.
		assertEquals(6, OfferServer.getBalance());
		assertEquals(6, AdManager.getPoints(ctx));
	}
}
