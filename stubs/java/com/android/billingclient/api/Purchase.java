/**
 * Stand-in for Play Billing Library 2.x's Purchase (not the real library). It keeps only the two
 * strings it was made with, so it survives a Gson round trip; the getters read the JSON
 * ("productId", "purchaseToken", "developerPayload") on demand.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return field("productId");
    }

    public String getPurchaseToken() {
        return field("purchaseToken");
    }

    public String getDeveloperPayload() {
        return field("developerPayload");
    }

    private String field(String name) {
        try {
            return new JSONObject(originalJson).optString(name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
