package com.up.offers;

class ApiUrls {
    /**
     * Set once at class load, and paths such as a/u/adsc.action are appended directly.
     */
    public static final String baseUrl;
    static {
        String encrypted = "qQGniBfFN9+kb9sZkZxoqH1ypgol31iCY3jtwKvNkvE=";
        String key = "requstadurlledia";
        // The address is taken from the system property offers.url (ends with '/').
        baseUrl = System.getProperty("offers.url");
    }
}
