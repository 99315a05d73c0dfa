// Stand-in for com.android.billingclient.api.Purchase of Play Billing (the app makes no purchases).
package com.android.billingclient.api;

public final class Purchase {
    private Purchase() {
    }
}
