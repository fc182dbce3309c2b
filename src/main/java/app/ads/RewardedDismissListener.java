/*
 * Full-screen callback for a loaded rewarded ad. It reaches back through the load callback to its
 * loader to hide the ad container when the ad appears and to release the ad when the user
 * dismisses it.
 */
package app.ads;

import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class RewardedDismissListener  extends FullScreenContentCallback {
    final RewardedLoadCallback loadCallback;

    RewardedDismissListener(RewardedLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Once the ad is cleared, another loadRewardedAd call is needed before a new ad can be
        // shown.
        loadCallback.loader.rewardedAd = null;
        loadCallback.loader.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        loadCallback.loader.adContainer.setVisibility(View.GONE);
    }
}
