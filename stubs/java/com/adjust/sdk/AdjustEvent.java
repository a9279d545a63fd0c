/* Stand-in for the Adjust SDK (com.adjust.sdk): an event to track (its token and revenue), which Adjust.trackEvent records. */
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
