/* Stand-in for Play Billing (com.android.billingclient.api): a purchase delivered by a purchase flow. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final List<String> products;
    private final long purchaseTime;
    private final int purchaseState;
    private final String purchaseToken;
    private final int quantity;
    private final boolean acknowledged;

    Purchase(String orderId, String packageName, List<String> products, long purchaseTime,
            int purchaseState, String purchaseToken, int quantity, boolean acknowledged) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = new ArrayList<String>(products);
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.quantity = quantity;
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return new ArrayList<String>(products);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        // Play Billing's toString prints the purchase's original JSON instead of these fields.
        return "Purchase{orderId=" + orderId + ", products=" + products + ", purchaseToken=" + purchaseToken
                + ", purchaseState=" + purchaseState + ", quantity=" + quantity + ", acknowledged=" + acknowledged + "}";
    }

    /**
     * Only PURCHASED is defined here; Play Billing's PurchaseState also has UNSPECIFIED_STATE (0)
     * and PENDING (2).
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
