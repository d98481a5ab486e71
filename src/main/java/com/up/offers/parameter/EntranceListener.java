package com.up.offers.parameter;

/** Shows or hides the app's entrance to the offer wall. */
public interface EntranceListener {
	/**
	 * Hides the entrance; Entrancedisplay shows it again.
	 */
	void EntranceHide();

	void Entrancedisplay();
}
