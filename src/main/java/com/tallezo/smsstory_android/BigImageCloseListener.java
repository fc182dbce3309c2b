/*
 * Closes the full-screen image when it is tapped. It hides the image holder and shows the tap
 * button and message input again, which opening the image had hidden.
 */
package com.tallezo.smsstory_android;

import android.view.View;

class BigImageCloseListener implements View.OnClickListener {
    final StoryLoadListener loadListener;
    BigImageCloseListener(StoryLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void onClick(View v) {

        loadListener.gamePlay.bigImageHolder.setVisibility(View.GONE);

        loadListener.gamePlay.tapButton.setVisibility(View.VISIBLE);
        loadListener.gamePlay.messageInput.setVisibility(View.VISIBLE);
    }
}
