/*
 * Receives the result of a rewarded-ad load and stores the ad on its loader. It attaches the
 * dismiss listener and shows the ad at once when the loader's autoShow flag is set. It also
 * carries the mode, keys and listener that the reward listener reads later.
 */
package app.ads;

import listeners.RewardListener;

import android.view.View;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class RewardedLoadCallback  extends RewardedAdLoadCallback {
    final RewardedVideoLoader loader;
    final boolean imageMode;
    final String rewardKeys;
    final RewardListener callback;
    final String storyKey;

    RewardedLoadCallback(RewardedVideoLoader loader, boolean imageMode, String rewardKeys,
                         RewardListener callback, String storyKey) {
        this.loader = loader;
        this.imageMode = imageMode;
        this.rewardKeys = rewardKeys;
        this.callback = callback;
        this.storyKey = storyKey;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        loader.rewardedAd = null;
        // The container made visible when loading started is hidden on both failure and success.
        loader.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAdLoaded) {
        loader.rewardedAd = rewardedAdLoaded;
        loader.rewardedAd.setFullScreenContentCallback(new RewardedDismissListener(this));

        loader.adContainer.setVisibility(View.GONE);
        // With autoShow off, the ad is only kept on the loader and this class never shows it.
        if (loader.autoShow && loader.rewardedAd != null) {
            loader.rewardedAd.show(loader.activity, new RewardedShowListener(this));
        }
    }
}
