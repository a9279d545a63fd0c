/* Stand-in for the AdMob SDK (com.google.android.gms.ads): the listener for a rewarded ad's reward. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
