/*
 * Maps each generic analytics event of AnalyticsEventId to the event name sent to Firebase
 * Analytics, and each getter returns its matching field. The values are plain instance fields, not
 * constants, so each instance carries its own copy and code in the same package can change a name
 * before it is read.
 */
package com.belsalix.xsdk.firebase;

import com.belsalix.xsdk.AnalyticsEventId;

/**
 * Firebase event names returned by AnalyticsAdapter.getEventIdList. Where Firebase defines an event
 * (FirebaseAnalytics.Event) its name is used.
 */
public class GoogleAnalyticsEventId implements AnalyticsEventId {
    String appOpen = "app_open";
    String adClick = "ad_click";
    /**
     * The generic ad view is reported as the ad impression event.
     */
    String adView = "ad_impression";
    /**
     * The generic name of a field need not match its value: levelAchieved is sent as level_up.
     */
    String levelAchieved = "level_up";
    String addPaymentInfo = "add_payment_info";
    String addToCart = "add_to_cart";
    String addToWishList = "add_to_wishlist";
    /**
     * Completed registration is sent as sign_up, the Firebase name for creating an account.
     */
    String completeRegistration = "sign_up";
    String tutorialCompletion = "tutorial_complete";
    /**
     * Starting checkout is begin_checkout, so the generic initiated wording never reaches
     * Firebase.
     */
    String initiatedCheckout = "begin_checkout";
    String purchase = "purchase";
    String rate = "rate";
    String search = "search";
    /**
     * Spent credit is reported as spend_virtual_currency.
     */
    String spentCredit = "spend_virtual_currency";
    /**
     * Unlocking an achievement is unlock_achievement, with the verb first as Firebase writes it.
     */
    String achievementUnlocked = "unlock_achievement";
    /**
     * Viewing a single item and viewing a list are kept apart: contentView is view_item, and
     * listView below is view_item_list.
     */
    String contentView = "view_item";
    String travelBooking = "travel_booking";
    String share = "share";
    String invite = "invite";
    String login = "login";
    String reEngage = "re_engage";
    String update = "update";
    /**
     * Opening from a push notification is sent as notification_open.
     */
    String openedFromPushNotification = "notification_open";
    String locationChanged = "location_changed";
    String locationCoordinates = "location_coordinates";
    String orderId = "order_id";
    String customerSegment = "customer_segment";
    String listView = "view_item_list";
    String subscribe = "subscribe";
    String startTrial = "start_trial";

    /**
     * Each getter reads its field at call time, so a changed field value is what the caller gets,
     * and none of them compute or translate anything.
     */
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
