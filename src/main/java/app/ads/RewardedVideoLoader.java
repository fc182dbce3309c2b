/*
 * Starts a rewarded-ad load and holds the state its callbacks share: the container to hide, the
 * activity to show on, the preference objects and the autoShow flag. Each loadRewardedAd call
 * stores the caller's mode, keys and listener. It then makes the container visible while loading
 * and hands those values to a new load callback.
 */
package app.ads;

import listeners.RewardListener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import config.AppConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedVideoLoader {
    RelativeLayout adContainer;
    private RewardListener callback;
    private String rewardKeys;
    private boolean imageMode;
    RewardedAd rewardedAd;
    Context context;
    Activity activity;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private String storyKey;
    private String placementId;
    boolean autoShow = true;

    public RewardedVideoLoader(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * keys is read in image mode and key in story mode.
     */
    public void loadRewardedAd(RewardListener callback, String keys, String key,String placementId, boolean imageMode,RelativeLayout adContainer) {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.callback = callback;
        
        this.rewardKeys = keys;
        this.storyKey = key;
        this.placementId = placementId;
        this.imageMode = imageMode;
        
        this.adContainer = adContainer;
        // The callbacks hide this container again when the load fails, when it succeeds, or when
        // the ad appears.
        adContainer.setVisibility(View.VISIBLE);
        
        RewardedAd.load(context, AppConfig.rewardedAdUnitId, adRequest,
                new RewardedLoadCallback(this, imageMode, keys, callback, key));
    }

    /**
     * The load callback reads this flag only when a load succeeds, so it must be set before that
     * happens. It defaults to true.
     */
    public void setAutoShow(boolean value) {
        autoShow = value;
    }
}
