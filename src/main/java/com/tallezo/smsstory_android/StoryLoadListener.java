/*
 * Receives the load signal from GamePlay.loadStory and then wires up the chat screen. It restores
 * saved progress, creates the StoryEventListener that the adapter receives, attaches the back and
 * image-close listeners, builds the message adapter on the restored chatMessages, and sets up the
 * header and tap button. It also carries the screen size and language for the other listeners.
 */
package com.tallezo.smsstory_android;

import listeners.GameCallback;

import app.chat.MessageAdapter;

class StoryLoadListener implements GameCallback {
    final int screenWidth, screenHeight;
    final String language;
    final GamePlay gamePlay;
    StoryLoadListener(GamePlay activity, int width, int height, String storyLanguage) {
        gamePlay = activity;
        screenWidth = width;
        screenHeight = height;
        language = storyLanguage;
    }

    @Override
public void onLoaded(boolean loaded) {
    if(loaded){
        // restoreProgress must run before the adapter is built, since it replaces
        // gamePlay.chatMessages and videoWatched, which the adapter is given.
        gamePlay.restoreProgress();
        gamePlay.onMessageAdded();

        gamePlay.storyListener = new StoryEventListener(this);

        gamePlay.backButton.setOnClickListener(new BackClickListener(this));

        gamePlay.bigImage.setOnClickListener(new BigImageCloseListener(this));

        gamePlay.chatAdapter = new MessageAdapter(
                gamePlay,
                gamePlay.chatMessages,
                screenWidth,
                gamePlay.storyListener,
                gamePlay.videoWatched,
                gamePlay.soundListener,
                gamePlay.story.title,
                language,
                gamePlay.story.author
        );

        gamePlay.chatList.setAdapter(gamePlay.chatAdapter);
        gamePlay.chatList.smoothScrollToPosition(gamePlay.chatAdapter.getItemCount());

        gamePlay.showStoryHeader();
        gamePlay.setupTapButton();
    }
}
    @Override
    public void setInputEnabled(boolean confirmed) {

    }

    @Override
    public void onImageClick(String imagePath, int position, boolean rewarded) {

    }

    @Override
    public void onAnswerChosen(String answer, int advance, int jump) {

    }
}
