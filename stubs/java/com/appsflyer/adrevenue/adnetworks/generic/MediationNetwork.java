/* Stand-in for the AppsFlyer ad-revenue connector (com.appsflyer.adrevenue): the mediation networks (only the one the app reports). */
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    googleadmob
}
