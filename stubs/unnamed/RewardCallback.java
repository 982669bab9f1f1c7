// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener.
package unnamed;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface RewardCallback {
    void onReward(RewardItem rewardItem);
}
