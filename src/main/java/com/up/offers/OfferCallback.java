/*
 * Callback for sign-in outcomes. Success receives the offer, and failure also receives an error
 * code and a message.
 */
package com.up.offers;

interface OfferCallback {
  void onSignInSuccess(Offer offer);

  void onSignInFailure(Offer offer, String errorCode, String errorMessage);
}
