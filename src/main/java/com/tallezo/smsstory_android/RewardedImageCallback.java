/*
 * Handles the outcome of the Unity rewarded ad shown for a locked image.
 */
package com.tallezo.smsstory_android;

import app.ads.RewardAdCallback;

class RewardedImageCallback implements RewardAdCallback {
    final StoryEventListener eventListener;

    RewardedImageCallback(StoryEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void onShowFailed() {
        // If the Unity ad cannot show, a rewarded ad is loaded through rewardedVideoLoader with
        // the same image listener and path, passing the story title for both title arguments.
        eventListener.loadListener.gamePlay.rewardedVideoLoader.loadRewardedAd(
                eventListener.loadListener.gamePlay.bigImageListener,
                eventListener.loadListener.gamePlay.currentImagePath,
                eventListener.loadListener.gamePlay.story.title,
                eventListener.loadListener.gamePlay.story.title,
                true,
                eventListener.loadListener.gamePlay.loadAdHolder
        );
    }

    @Override
    public void onShowCompleted() {
        // On completion the reward is granted through adManager, which onImageClick configured
        // with bigImageListener and the image path before the show.
        eventListener.loadListener.gamePlay.adManager.grantImageVideoReward();
    }
}
