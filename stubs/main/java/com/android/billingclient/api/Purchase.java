/*
 * Stand-in for the Google Play Billing library, which the registry does not serve. It answers
 * unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productType;
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    /** productType is "subs" or "inapp". */
    public Purchase(String productType, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    String getProductType() {
        return productType;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
