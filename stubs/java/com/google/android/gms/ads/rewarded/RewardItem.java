/* Stand-in for the AdMob SDK (com.google.android.gms.ads.rewarded): the reward a user earned. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
