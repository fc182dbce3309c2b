/*
 * Closes the game screen on a back-button tap by finishing the GamePlay that the given
 * StoryLoadListener holds.
 */
package com.tallezo.smsstory_android;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final StoryLoadListener loadListener;
    BackClickListener(StoryLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void onClick(View v) {
        loadListener.gamePlay.finish();
    }
}
