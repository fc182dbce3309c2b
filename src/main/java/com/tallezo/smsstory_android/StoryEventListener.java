/*
 * Handles the callbacks handed to the message adapter once a story is loaded, and reaches GamePlay
 * through the StoryLoadListener. An image click either opens the image full screen or, for a
 * rewarded image, starts a rewarded ad whose listener opens it later. Choosing an answer stores
 * the reply text and moves GamePlay.chapterIndex. A later setInputEnabled(true) turns that answer
 * into chat messages and resumes the script with showNextMessage, while setInputEnabled(false)
 * hides the input row.
 */
package com.tallezo.smsstory_android;

import android.content.Context;
import android.view.View;

import app.ads.UnityShowCallbackAdapter;

import model.ChatMessage;

import com.unity3d.ads.UnityAds;

import listeners.GameCallback;

import java.util.regex.Pattern;

import config.AppConfig;

class StoryEventListener implements GameCallback {
    final StoryLoadListener loadListener;
    /**
     * Answer text waiting between onAnswerChosen and setInputEnabled(true); null means nothing is
     * waiting, and setInputEnabled(true) then does nothing.
     */
    String pendingMessage;

    StoryEventListener(StoryLoadListener listener) {
        loadListener = listener;
        pendingMessage = null;
    }

    @Override
public void onImageClick(String imagePath, int position, boolean rewarded) {
    loadListener.gamePlay.imageWidth = loadListener.screenWidth;
    loadListener.gamePlay.imageHeight = loadListener.screenHeight;
    loadListener.gamePlay.currentImagePath = imagePath;

    loadListener.gamePlay.adManager.configure(
            loadListener.gamePlay.bigImageListener,
            loadListener.gamePlay.currentImagePath,
            loadListener.gamePlay.story.title
    );

    loadListener.gamePlay.storyPrefs = loadListener.gamePlay.getSharedPreferences(
            "ImageVideoReward",
            Context.MODE_PRIVATE
    );

    // The path must contain AppConfig.basePath, or [1] throws. Example: root "/s" and path
    // "/s/a/b.jpg" give "/a/b.jpg".
    String imageKey = imagePath
            .split(Pattern.quote(AppConfig.basePath))[1];

    // A missing key counts as completed, so only an image stored as false takes the
    // rewardedVideoLoader path below.
    boolean completed = loadListener.gamePlay.storyPrefs
            .getBoolean(imageKey, true);

    // A rewarded image needs an ad first. A free image opens at once in the else branch, and the
    // input row stays hidden until BigImageCloseListener restores it.
    if (rewarded) {

        if (completed) {

            if (loadListener.gamePlay.bigImageListener == null) {
                loadListener.gamePlay.finish();
                return;
            }

            // Grants are turned back on here; the fallback path in showInterstitialAd turns them
            // off.
            loadListener.gamePlay.adManager.setGrantEnabled(true);
            loadListener.gamePlay.adManager.setImageVideoMode(true);
            loadListener.gamePlay.adManager.configure(
                    loadListener.gamePlay.bigImageListener,
                    loadListener.gamePlay.currentImagePath,
                    loadListener.gamePlay.story.title
            );

            // RewardedImageCallback handles the outcome: completion grants the reward through
            // adManager, and failure switches to rewardedVideoLoader.
            UnityAds.show(
                    loadListener.gamePlay,
                    AppConfig.unityRewardPlacement,
                    new UnityShowCallbackAdapter(new RewardedImageCallback(this))
            );

        } else {

            loadListener.gamePlay.rewardedVideoLoader.loadRewardedAd(
                    loadListener.gamePlay.bigImageListener,
                    loadListener.gamePlay.currentImagePath,
                    loadListener.gamePlay.story.title,
                    loadListener.gamePlay.story.title,
                    true,
                    loadListener.gamePlay.loadAdHolder
            );
        }

    } else {

        loadListener.gamePlay.bigImageHolder.setVisibility(View.VISIBLE);

        loadListener.gamePlay.imageLoader.loadResized(
                loadListener.gamePlay.bigImage,
                imagePath,
                loadListener.screenWidth,
                loadListener.screenHeight
        );

        loadListener.gamePlay.tapButton.setVisibility(View.INVISIBLE);
        loadListener.gamePlay.messageInput.setVisibility(View.INVISIBLE);
    }
}

    @Override
    public void onAnswerChosen(String answer, int advance, int jump) {
        pendingMessage = answer;
        loadListener.gamePlay.skipIndex = GamePlay.chapterIndex + jump;
        GamePlay.chapterIndex = GamePlay.chapterIndex + advance;
        loadListener.gamePlay.onMessageAdded();
    }

    @Override
    public void onLoaded(boolean loaded) {

    }

    @Override
    public void setInputEnabled(boolean confirmed) {
        if (confirmed) {
            if (pendingMessage == null) return;

            String speaker = loadListener.gamePlay.chatMessages.get(
                    loadListener.gamePlay.chatMessages.size() - 1
            ).name;

            String text = loadListener.gamePlay.chatMessages.get(
                    loadListener.gamePlay.chatMessages.size() - 1
            ).text;

            String color = loadListener.gamePlay.chatMessages.get(
                    loadListener.gamePlay.chatMessages.size() - 1
            ).color;

            String type = loadListener.gamePlay.chatMessages.get(
                    loadListener.gamePlay.chatMessages.size() - 1
            ).align;

            loadListener.gamePlay.chatMessages.remove(
                    loadListener.gamePlay.chatMessages.size() - 1
            );

            // Rebuilding without a question keeps the answered message in saves, because
            // saveProgress and restoreProgress drop a trailing message that still has a question.
            ChatMessage replaced = new ChatMessage(
                    speaker, color, text, type, null, -1);

            loadListener.gamePlay.chatMessages.add(replaced);

            // chapterIndex, already moved by onAnswerChosen, must be below storyMessages.size()
            // here.
            String nextSpeaker =
                    loadListener.gamePlay.storyMessages.get(
                            GamePlay.chapterIndex).name;

            ChatMessage playerReply = new ChatMessage(
                    "Me",
                    "#1bab2c",
                    pendingMessage,
                    "r",
                    null,
                    -1
            );

            loadListener.gamePlay.chatMessages.add(playerReply);

            loadListener.gamePlay.tapButton.setVisibility(View.VISIBLE);
            loadListener.gamePlay.messageInput.setVisibility(View.VISIBLE);

            // If the next entry ends a chapter, the overlay and interstitial come up now, with
            // that entry's text on the confirm button.
            if (nextSpeaker.equals("$")) {

                loadListener.gamePlay.currentChapter++;

                loadListener.gamePlay.confirmChapterButton.setText(
                        loadListener.gamePlay.storyMessages.get(
                                GamePlay.chapterIndex).text
                );

                loadListener.gamePlay.showInterstitialAd();

                loadListener.gamePlay.overlayHolder.setVisibility(View.VISIBLE);
                loadListener.gamePlay.bottomHolder.setVisibility(View.GONE);
            }

            if (loadListener.gamePlay.currentChapter >
                    loadListener.gamePlay.totalChapters) {

                loadListener.gamePlay.currentChapter =
                        loadListener.gamePlay.totalChapters;

                loadListener.gamePlay.tapButton.setText("FINISHED");

                loadListener.gamePlay.tutorialStage++;
            }

            loadListener.gamePlay.chatAdapter.notifyItemInserted(
                    loadListener.gamePlay.chatMessages.size() - 1);

            // notifyDataSetChanged also redraws the replaced message, which the single insert
            // notice does not cover.
            loadListener.gamePlay.chatAdapter.notifyDataSetChanged();

            loadListener.gamePlay.chatList.smoothScrollToPosition(
                    loadListener.gamePlay.chatAdapter.getItemCount());

            // pendingMessage is cleared before showNextMessage, so a repeated true call adds
            // nothing.
            pendingMessage = null;

            loadListener.gamePlay.showNextMessage();

        } else {
            loadListener.gamePlay.tapButton.setVisibility(View.GONE);
            loadListener.gamePlay.messageInput.setVisibility(View.GONE);
        }
    }
}
