/*
 * Loads one full-screen interstitial ad as soon as it is constructed and shows it on request from
 * the main thread. It picks between two configured ad unit IDs. The load callback stores the ad in
 * a shared field that showAd reads. That field stays null until a load succeeds and is cleared
 * again once the ad appears, so loadAd must run again before a later showAd can display anything.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import config.AppConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdLoader {
    private Context context;
    private boolean isPrimary;
    private InterstitialAd interstitialAd;
    private String adUnitId;
    public boolean adReady = false;

    /**
     * isPrimary selects the primary unit ID, otherwise the secondary one. Loading is asynchronous,
     * so the constructor returns before any ad has arrived.
     */
    public InterstitialAdLoader(Context context, boolean isPrimary,boolean isUserAdded) {
        this.context = context;
        this.isPrimary = isPrimary;
        adUnitId = AppConfig.primaryInterstitialAdUnitId;
        if(!isPrimary) {
            adUnitId = AppConfig.secondaryInterstitialAdUnitId;
        }
        loadAd();
    }

    public void showAd(Activity activity) {
        // Posting to the main looper lets showAd be called from any thread. The null check runs
        // when the runnable executes, so a call made before loading finishes shows nothing and is
        // not retried.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Both callbacks assign the shared field later, on completion. A failed load leaves it
        // null and nothing here reloads automatically.
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAdLoaded) {
                interstitialAd = interstitialAdLoaded;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Drop the reference so the same ad is not shown twice
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }
                });
            }
        });
    }
}
