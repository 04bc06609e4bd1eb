/*
 * Immutable value pairing a purchase token with a token amount; both are set once by the
 * constructor and only read back by getters.
 */
package net.zalvotix.androidresub.billing;

public class PurchaseInfo
{
    private final String purchaseToken;
    private final long tokenAmount;

    public PurchaseInfo(String purchaseToken, long tokenAmount)
    {
        this.purchaseToken = purchaseToken;
        this.tokenAmount = tokenAmount;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getTokenAmount() {
        return tokenAmount;
    }
}
