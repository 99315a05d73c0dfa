// Stand-in for com.android.billingclient.api.BillingClient of Play Billing. This device has no Play
// Store account, so setup finishes with BILLING_UNAVAILABLE and no store country is known, unless a
// test sets the account's country with setStoreCountryCode; then setup is OK and getBillingConfigAsync
// gives that country. Callbacks run on the main thread.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {
        }
    }

    private static volatile String storeCountryCode;

    /** The Play Store account's country on this device (tests set it; null: no account). */
    public static void setStoreCountryCode(String countryCode) {
        storeCountryCode = countryCode;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stored but never called by this stub, so no purchase update ever arrives, unlike Play
     * Billing, which reports purchases to this listener.
     */
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Builder builder) {
        listener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final String country = storeCountryCode;
        handler.post(() -> {
            if (country == null) {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            } else {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener responseListener) {
        final boolean connected = ready;
        final String country = storeCountryCode;
        handler.post(() -> {
            if (!connected) {
                responseListener.onBillingConfigResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED,
                        "Service connection is disconnected."), null);
            } else {
                // This stub answers OK for any params; only the static country decides the config.
                responseListener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK, ""), new BillingConfig(country));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(this);
        }
    }
}
