/** Stand-in for Play Billing Library 2.x's BillingClientStateListener (not the real library). */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
