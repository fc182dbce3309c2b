/*
 * Translates Unity Ads show events into the two-outcome RewardAdCallback. A full completion
 * reports success, while a show failure or any other completion state, such as a skip, reports
 * failure. Start and click events are ignored.
 */
package app.ads;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityShowCallbackAdapter implements IUnityAdsShowListener {
    private RewardAdCallback callback;
    public UnityShowCallbackAdapter(RewardAdCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        callback.onShowFailed();
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {

    }

    @Override
    public void onUnityAdsShowClick(String placementId) {

    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        // Exactly one of the two callbacks runs for each completion event.
        if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
            callback.onShowCompleted();
        } else {
            callback.onShowFailed();
        }
    }
}
