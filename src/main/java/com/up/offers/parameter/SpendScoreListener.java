package com.up.offers.parameter;

/** Told on the main thread whether a spend of points went through. */
public interface SpendScoreListener {
	/**
	 * Gets the error text of a failed spend; ConsumptionSuccess gets the points.
	 */
	void ConsumptionLose(String error);

	void ConsumptionSuccess(int points);
}
