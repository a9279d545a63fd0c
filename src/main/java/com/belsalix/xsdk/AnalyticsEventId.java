/*
 * Maps a fixed set of common events, from app open to trial start, to the event names that one
 * analytics plugin uses. Instances come from InterfaceAnalytics.getEventIdList.
 */
package com.belsalix.xsdk;

/**
 * Event names of one analytics plugin, returned by InterfaceAnalytics.getEventIdList.
 */
public interface AnalyticsEventId {
    String getAppOpen();

    String getAdClick();

    String getAdView();

    String getLevelAchieved();

    String getAddPaymentInfo();

    String getAddToCart();

    String getAddToWishList();

    String getCompleteRegistration();

    String getTutorialCompletion();

    String getInitiatedCheckout();

    String getPurchase();

    String getRate();

    String getSearch();

    String getSpentCredit();

    String getAchievementUnlocked();

    String getContentView();

    String getTravelBooking();

    String getShare();

    String getInvite();

    String getLogin();

    String getReEngage();

    String getUpdate();

    String getOpenedFromPushNotification();

    String getLocationChanged();

    String getLocationCoordinates();

    /**
     * Like every getter here, getOrderId returns a name string, and no event data passes through
     * this interface.
     */
    String getOrderId();

    String getCustomerSegment();

    String getListView();

    String getSubscribe();

    String getStartTrial();
}
