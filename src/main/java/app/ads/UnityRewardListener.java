/*
 * Listens for Unity Ads show and initialization events. When a show of the configured rewarded
 * placement completes fully, it grants the reward by writing false to a preference flag.
 * imageVideoMode selects which grant runs: image mode needs configure for its keys and listener
 * plus a prior setGrantEnabled(true), while story mode needs configureStory for its key. Both
 * grant methods are public, so a caller can also grant directly without a show event. The
 * initialization callbacks and the other show events do nothing.
 */
package app.ads;

import listeners.RewardListener;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import config.AppConfig;

import java.util.regex.Pattern;

public class UnityRewardListener implements IUnityAdsShowListener, IUnityAdsInitializationListener {
    private RewardListener callback;
    private Context context;
    /**
     * Gates only the image-video grant and defaults to false, so no image reward is written until
     * it is enabled.
     */
    private boolean grantEnabled = false;
    private String rewardKeys;

    public void setImageVideoMode(boolean imageVideoMode) {
        this.imageVideoMode = imageVideoMode;
    }

    /**
     * Defaults to false, so without setImageVideoMode(true) a completed show grants the story
     * reward.
     */
    private boolean imageVideoMode = false;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public UnityRewardListener(Context mContext) {
        this.context = mContext;
    }

    /**
     * Supplies the keys and listener used by grantImageVideoReward, so it must be called before a
     * completed image-mode show arrives.
     */
    public void configure(RewardListener callback, String rewardKeys,String placementId) {
        this.callback = callback;
        this.rewardKeys = rewardKeys;
        this.placementId = placementId;
    }
    private String placementId;

    /**
     * Sets the story key and listener; grantStoryReward never calls this listener.
     */
    public void configureStory(String key, RewardListener callback) {
        this.storyKey = key;
        this.callback = callback;
    }
    private String storyKey;

    public void setGrantEnabled(boolean grantEnabled) {
        this.grantEnabled = grantEnabled;
    }

    public void grantImageVideoReward() {
        if (grantEnabled) {
            prefs = context.getSharedPreferences("ImageVideoReward", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // The second part of the separated keys names the reward flag
            String[] content = new String[2];
            if (rewardKeys.contains(AppConfig.rewardKeySeparator)) {
                content = rewardKeys.split(Pattern
                        .quote(AppConfig.rewardKeySeparator));
            }
            // As in the Google rewarded path, keys "x" + separator + "y" clear the flag "y".
            prefsEditor.putBoolean(content[1],false);
            prefsEditor.apply();
            prefsEditor.commit();
            callback.onRewardGranted(true);
        }
    }

    public void grantStoryReward() {
        prefs = context.getSharedPreferences("StoryModeVideoReward", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // For story key "s2" this clears "s2StoryVideoReward".
        prefsEditor.putBoolean(storyKey+"StoryVideoReward",false);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

    }

    @Override
    public void onUnityAdsShowStart(String placementId) {

    }

    @Override
    public void onUnityAdsShowClick(String placementId) {

    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        // Events for any other placement are ignored. Any state other than COMPLETED grants
        // nothing in either mode.
        if(placementId.equals(AppConfig.unityRewardedPlacementId)) {
            if (imageVideoMode) {
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    grantImageVideoReward();
                }
            } else {
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    grantStoryReward();
                }
            }
        }
    }

    @Override
    public void onInitializationComplete() {

    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

    }
}
