// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener.
package unnamed;

public interface RewardCallback {
    void onReward(mn rewardItem);
}
