package com.android.billingclient.api;

import java.util.UUID;

/** Test code's hand on the billing stand-in's store: its products, owned purchases and a paying user. */
public class Store {
    /** A product of type BillingClient.SkuType.INAPP or SUBS. */
    public static void product(String sku, String type) {
        BillingClient.catalogue.put(sku, "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
    }

    /** From now on the user pays: billing flows buy the product. */
    public static void paid() {
        BillingClient.paid = true;
    }

    /** An owned, unconsumed purchase left from an earlier session. */
    public static void own(String sku) throws Exception {
        BillingClient.ownedPurchases.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\""
                + UUID.randomUUID() + "\"}", ""));
    }

    public static int owned() {
        return BillingClient.ownedPurchases.size();
    }
}
