// Stand-in for com.android.billingclient.api.BillingConfigResponseListener of Play Billing.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
