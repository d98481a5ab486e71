package com.up.offers;

import com.up.offers.util.CipherHelper;

class ApiUrls {
    public static final String baseUrl;
    static {
        String encrypted = "qQGniBfFN9+kb9sZkZxoqH1ypgol31iCY3jtwKvNkvE=";
        String key = "requstadurlledia";
        baseUrl = CipherHelper.getInstance().decrypt(encrypted, key);
    }
}
