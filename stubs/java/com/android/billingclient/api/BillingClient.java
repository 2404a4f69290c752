/**
 * Stand-in for Play Billing Library 2.x's BillingClient (not the real library).
 * It ANSWERS UNPAID: unless test code set paid, launchBillingFlow makes no purchase; it reports
 * onPurchasesUpdated(USER_CANCELED, or ITEM_UNAVAILABLE when the product is not in the catalogue,
 * null) on the main looper, as the store does. Nothing public makes anything paid.
 * The store's state is package-private statics that only test code in this package
 * (com.android.billingclient.api) sets:
 *   paid           the user pays: a flow for a catalogued product then buys it (a new owned
 *                  purchase {"productId", "purchaseToken"}) and reports (OK, [that purchase]).
 *   catalogue      sku -> SkuDetails JSON ({"productId": sku, "type": "inapp"|"subs", ...});
 *                  querySkuDetailsAsync answers the asked skus found there with the asked type.
 *   ownedPurchases owned, unconsumed purchases; a purchase counts under the type its sku has in
 *                  the catalogue. queryPurchases(type) answers them; consumeAsync removes one by
 *                  purchase token (ITEM_NOT_OWNED for an unknown token).
 * startConnection answers onBillingSetupFinished(OK); every listener is called on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    static final Map<String, String> catalogue = new LinkedHashMap<>();
    static final List<Purchase> ownedPurchases = new ArrayList<>();
    static boolean paid;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = details(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            SkuDetails details = details(purchase.getSku());
            if (details != null && details.getType().equals(skuType)) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    /** Buys only when test code set paid. Returns OK when the product exists (the flow "opened"). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean known = details(params.skuDetails.getSku()) != null;
        final List<Purchase> bought = known && paid ? buy(params.skuDetails.getSku()) : null;
        final BillingResult result = bought != null ? new BillingResult(BillingResponseCode.OK, "")
                : known ? new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase made")
                : new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, bought);
            }
        });
        return known ? new BillingResult(BillingResponseCode.OK, "") : result;
    }

    private static List<Purchase> buy(String sku) {
        try {
            Purchase purchase = new Purchase(new JSONObject().put("productId", sku)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString(), "");
            ownedPurchases.add(purchase);
            return Collections.singletonList(purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Iterator<Purchase> it = ownedPurchases.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(token)) {
                it.remove();
                code = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "Item not owned");
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }

    private static SkuDetails details(String sku) {
        String json = catalogue.get(sku);
        try {
            return json == null ? null : new SkuDetails(json);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad catalogue entry for " + sku, e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {

        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled");
            }
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
