package com.up.offers;

interface OfferCallback {
  void onOfferReady(Offer offer);

  void onOfferResult(Offer offer, String result, String errorMessage);
}
