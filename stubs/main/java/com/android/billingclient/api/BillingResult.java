/*
 * Stand-in for the Google Play Billing library, which the registry does not serve. It answers
 * unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
