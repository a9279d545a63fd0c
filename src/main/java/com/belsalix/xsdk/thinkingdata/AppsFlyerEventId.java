/*
 * Holds the AppsFlyer event names as fixed strings and returns them through the AnalyticsEventId
 * getters, so callers of AppsFlyerAnalyticsAdapter.getEventIdList get the names without writing
 * them out. Each getter returns its field unchanged. The fields are package-private and set when
 * the object is built, so other classes in this package can reassign them.
 */
package com.belsalix.xsdk.thinkingdata;

import com.belsalix.xsdk.AnalyticsEventId;

public class AppsFlyerEventId implements AnalyticsEventId {
    /**
     * Each string is sent to AppsFlyer exactly as written, so changing its spelling, underscores
     * or casing changes the event name that is reported.
     */
    String levelAchieved = "af_level_achieved";
    String addPaymentInfo = "af_addPaymentInfo";
    String addToCart = "af_addToCart";
    String addToWishList = "af_addTo_wishlist";
    String completeRegistration = "af_complete_registration";
    String tutorialCompletion = "af_tutorialCompletion";
    String initiatedCheckout = "af_initiatedCheckout";
    /**
     * Same text as the literal that the adapter's purchase helpers pass to logEvent, so purchases
     * logged either way share one event name.
     */
    String purchase = "af_purchase";
    String rate = "af_rate";
    String search = "af_search";
    String spentCredit = "af_spentCredits";
    String achievementUnlocked = "af_achievementUnlocked";
    String contentView = "af_contentView";
    String travelBooking = "af_travelBooking";
    String share = "af_share";
    String invite = "af_invite";
    /**
     * Read through getLogin by the adapter's login method after it sets the customer user id.
     */
    String login = "af_login";
    String reEngage = "af_reEngage";
    String update = "af_update";
    String openedFromPushNotification = "af_openedFromPush_notification";
    String locationChanged = "af_locationChanged";
    String locationCoordinates = "af_locationCoordinates";
    String orderId = "af_orderId";
    String customerSegment = "af_customerSegment";
    String listView = "af_listView";
    String subscribe = "af_subscribe";
    String startTrial = "af_startTrial";
    String adClick = "af_adClick";
    String adView = "af_adView";
    /**
     * The only name here without the "af_" prefix.
     */
    String appOpen = "app_open";

    @Override
    public String getAppOpen() {
        return this.appOpen;
    }

    @Override
    public String getAdClick() {
        return this.adClick;
    }

    @Override
    public String getAdView() {
        return this.adView;
    }

    @Override
    public String getLevelAchieved() {
        return this.levelAchieved;
    }

    @Override
    public String getAddPaymentInfo() {
        return this.addPaymentInfo;
    }

    @Override
    public String getAddToCart() {
        return this.addToCart;
    }

    @Override
    public String getAddToWishList() {
        return this.addToWishList;
    }

    @Override
    public String getCompleteRegistration() {
        return this.completeRegistration;
    }

    @Override
    public String getTutorialCompletion() {
        return this.tutorialCompletion;
    }

    @Override
    public String getInitiatedCheckout() {
        return this.initiatedCheckout;
    }

    @Override
    public String getPurchase() {
        return this.purchase;
    }

    @Override
    public String getRate() {
        return this.rate;
    }

    @Override
    public String getSearch() {
        return this.search;
    }

    @Override
    public String getSpentCredit() {
        return this.spentCredit;
    }

    @Override
    public String getAchievementUnlocked() {
        return this.achievementUnlocked;
    }

    @Override
    public String getContentView() {
        return this.contentView;
    }

    @Override
    public String getTravelBooking() {
        return this.travelBooking;
    }

    @Override
    public String getShare() {
        return this.share;
    }

    @Override
    public String getInvite() {
        return this.invite;
    }

    /**
     * Called by the adapter's login to name the login event it sends.
     */
    @Override
    public String getLogin() {
        return this.login;
    }

    @Override
    public String getReEngage() {
        return this.reEngage;
    }

    @Override
    public String getUpdate() {
        return this.update;
    }

    @Override
    public String getOpenedFromPushNotification() {
        return this.openedFromPushNotification;
    }

    @Override
    public String getLocationChanged() {
        return this.locationChanged;
    }

    @Override
    public String getLocationCoordinates() {
        return this.locationCoordinates;
    }

    @Override
    public String getOrderId() {
        return this.orderId;
    }

    @Override
    public String getCustomerSegment() {
        return this.customerSegment;
    }

    @Override
    public String getListView() {
        return this.listView;
    }

    @Override
    public String getSubscribe() {
        return this.subscribe;
    }

    @Override
    public String getStartTrial() {
        return this.startTrial;
    }
}
