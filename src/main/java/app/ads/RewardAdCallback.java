package app.ads;

/**
 * The two outcomes of a shown ad that UnityShowCallbackAdapter reports.
 */
public interface RewardAdCallback {
    void onShowFailed();

    void onShowCompleted();
}
