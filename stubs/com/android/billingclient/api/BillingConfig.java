// Stand-in for com.android.billingclient.api.BillingConfig of Play Billing: the Play Store country.
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return "BillingConfig{countryCode=" + countryCode + "}";
    }
}
