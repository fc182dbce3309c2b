package listeners;

/**
 * Told when a rewarded ad has granted, or not, its reward.
 */
public interface RewardListener {
    void onRewardGranted(boolean granted);
}
