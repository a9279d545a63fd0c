/*
 * AgentManger keeps one pay adapter in a single slot, so the last loaded adapter that implements
 * this interface wins.
 */
package com.belsalix.xsdk;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pay plugin. Results go through IAPWrapper.
 */
public interface InterfaceIAP {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void payForProduct(Hashtable<String, String> payInfo);

    /**
     * Each order comes back as one string map, and getOrderInfoByOrderNo returns a single such
     * map.
     */
    Vector<HashMap<String, String>> getOrderList(String userId);

    HashMap<String, String> getOrderInfoByOrderNo(String orderNo);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();

    boolean isSupportFunction(String functionName);
}
