/** Stand-in for Play Billing Library 2.x's ConsumeResponseListener (not the real library). */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
