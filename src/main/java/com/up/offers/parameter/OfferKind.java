package com.up.offers.parameter;

/** The kinds of ads the server counts; the offer wall reports as OFFER. */
public enum OfferKind {
	OFFER(1);

	private final int code;

	OfferKind(int code) {
		this.code = code;
	}

	/**
	 * This is the number the server counts this kind by; OFFER is 1.
	 */
	public int getCode() {
		return code;
	}
}
